// Stand-in for NeoForge's MobEffectEvent (NeoForge isn't available here): effect events posted by LivingEntity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.effect.MobEffectInstance;

/** An event about an effect on a living entity. */
public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Asked before an effect is added; DO_NOT_APPLY stops it, APPLY forces it, DEFAULT keeps the entity's own rule. */
    public static class Applicable extends MobEffectEvent {
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effectInstance) {
            super(entity, effectInstance);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        /** What the listeners decided. */
        public enum Result {
            APPLY, DEFAULT, DO_NOT_APPLY
        }
    }
}
