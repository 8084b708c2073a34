// Stand-in for Minecraft's MobEffect (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** A status effect type. Subclasses act through {@link #applyEffectTick}. */
public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }

    /** Runs on the ticks {@link #shouldApplyEffectTickThisTick} picks; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    /** Whether to act this tick, given the remaining duration (the entity's tickCount if infinite). */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }
}
