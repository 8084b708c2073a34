/*
 * Strips the configured effects from an entity on every tick it carries this effect.
 */
package com.brarira.fracturepoint.effect;

import com.brarira.fracturepoint.config.FPConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class CureEffect extends MobEffect {

    public CureEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // The list is read again each tick, so config changes apply at once; ids that fail to
        // parse or name no registered effect are skipped.
        for (String id : FPConfig.CURE_CANCELED_EFFECTS.get()) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            if (location == null) {
                continue;
            }
            BuiltInRegistries.MOB_EFFECT.getHolder(location).ifPresent(effect -> {
                if (entity.hasEffect(effect)) {
                    entity.removeEffect(effect);
                }
            });
        }
        // Returning true keeps the effect active.
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs on every tick, whatever the duration or amplifier.
        return true;
    }
}
