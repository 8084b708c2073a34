package com.brarira.fracturepoint.init;

import com.brarira.fracturepoint.FracturePoint;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Fracture Point sounds. Each id must have an entry in assets/fracturepoint/sounds.json. */
public final class FPSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister
            .create(BuiltInRegistries.SOUND_EVENT, "fracturepoint");

    public static final DeferredHolder<SoundEvent, SoundEvent> PLATE_HIT = sound("plate_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARMOR_BREAK = sound("armor_break");
    public static final DeferredHolder<SoundEvent, SoundEvent> PLATE_REMOVE = sound("plate_remove");

    /**
     * A vision mode's toggle sound when its pack names none. The id keeps the older version's
     * name, because FracturePackLoader defaults to it.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> NVG_TOGGLE = sound("item.armor.warborn_nvg_toggle");

    private FPSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(FracturePoint.id(name)));
    }
}
