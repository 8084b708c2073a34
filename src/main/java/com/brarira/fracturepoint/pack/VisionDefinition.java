package com.brarira.fracturepoint.pack;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A goggle vision mode: its post effect, shader uniforms, light amplification and entity rendering.
 */
public record VisionDefinition(ResourceLocation id, String displayName, String translationKey, Kind kind,
                               ResourceLocation postEffect, Map<String, float[]> uniforms, boolean amplifyLight,
                               EntityRendering entityRendering, int color, ResourceLocation toggleSound) {

    public enum Kind { NIGHT_VISION, THERMAL, DIGITAL, CUSTOM }

    /** How this mode renders entities. */
    public enum EntityRendering { NONE, FULLBRIGHT, THERMAL }

    public Component name() {
        // A blank translation key shows displayName literally. Unlike plate names, the color is
        // not applied to this name.
        return translationKey.isBlank() ? Component.literal(displayName) : Component.translatable(translationKey);
    }
}
