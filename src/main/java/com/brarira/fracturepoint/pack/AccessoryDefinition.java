package com.brarira.fracturepoint.pack;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A wearable attachment loaded from pack data, with an optional lamp.
 */
public record AccessoryDefinition(

        ItemInfo info,
        String kind,
        ResourceLocation model,
        ResourceLocation texture,

        String mountBone,
        float[] itemOffset,
        String tiltBone,
        float tiltLimit,
        @Nullable Lamp lamp

) {

    /**
     * The id always comes from the item info, so it matches the registry name stored there.
     */
    public ResourceLocation registryName() {
        return info.registryName();
    }

    /**
     * A light source on a bone: {@code at} is its position and {@code dir}
     * the direction it points.
     */
    public record Lamp(String bone, float[] at, float[] dir) {
    }

    public @Nullable Lamp lamp() {
        return lamp;
    }
}
