/*
 * Describes a plate tier that picks one of three protection values by damage band, with its name
 * tinted by its color.
 */
package com.brarira.fracturepoint.pack;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

public record PlateTier(ResourceLocation id, String displayName, String translationKey, int color,
                        float lowerThreshold, float upperThreshold, float fullProtection, float partialProtection,
                        float minimalProtection) {

    /**
     * Both bounds are exclusive on the upper side. With thresholds 5 and 10, damage 4 gets full
     * protection, 7 gets partial, and 10 or more gets minimal.
     */
    public float protectionAgainst(float damage) {
        if (damage < lowerThreshold) return fullProtection;
        if (damage < upperThreshold) return partialProtection;
        return minimalProtection;
    }

    public Component name() {
        Component base = translationKey.isBlank() ? Component.literal(displayName) : Component.translatable(translationKey);
        return base.copy().withStyle(style -> style.withColor(TextColor.fromRgb(color)));
    }
}
