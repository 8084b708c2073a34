// Stand-in for Minecraft's MobEffects (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * The vanilla effects the mod's defaults name (the respirator's blocked list), registered under
 * minecraft:<name>. Poison and wither hurt as in the game; the others only exist as effects.
 */
public final class MobEffects {
    public static final Holder<MobEffect> POISON = register("poison", new Damaging(0x87A363, 25, false));
    public static final Holder<MobEffect> WITHER = register("wither", new Damaging(0x736156, 40, true));
    public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }

    /** 1 damage every (interval >> amplifier) ticks; poison never takes the last half heart. */
    private static final class Damaging extends MobEffect {
        private final int interval;
        private final boolean wither;

        Damaging(int color, int interval, boolean wither) {
            super(MobEffectCategory.HARMFUL, color);
            this.interval = interval;
            this.wither = wither;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (wither) entity.hurt(entity.damageSources().wither(), 1);
            else if (entity.getHealth() > 1) entity.hurt(entity.damageSources().magic(), 1);
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    }
}
