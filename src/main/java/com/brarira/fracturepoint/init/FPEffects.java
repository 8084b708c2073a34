package com.brarira.fracturepoint.init;

import com.brarira.fracturepoint.effect.CureEffect;
import com.brarira.fracturepoint.effect.PropitalEffect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Fracture Point effects. Nothing in the mod applies them; packs give them through item use. */
public final class FPEffects {

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister
            .create(BuiltInRegistries.MOB_EFFECT, "fracturepoint");

    /** Removes the effects listed in the common config's cure_canceled_effects while active. */
    public static final DeferredHolder<MobEffect, MobEffect> CURE = EFFECTS.register("cure", CureEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> PROPITAL = EFFECTS.register("propital", PropitalEffect::new);

    private FPEffects() {
    }
}
