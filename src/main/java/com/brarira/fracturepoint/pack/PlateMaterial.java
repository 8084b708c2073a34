/*
 * Describes a plate material whose speed modifier scales with weight unless overridden, and whose
 * display name is tinted with its color.
 */
package com.brarira.fracturepoint.pack;

import com.brarira.fracturepoint.config.FPConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

public record PlateMaterial(ResourceLocation id, String displayName, String translationKey, int color,
                            float durability, float weight, float speedOverride, float wear) {

    /**
     * NaN means no override. For example, weight 2 with a configured 0.01 per kg gives -0.02.
     */
    public float speedModifier() {
        return Float.isNaN(speedOverride) ? (float) (-weight * FPConfig.plateSpeedPerKg()) : speedOverride;
    }

    public Component name() {
        Component base = translationKey.isBlank() ? Component.literal(displayName) : Component.translatable(translationKey);
        return base.copy().withStyle(style -> style.withColor(TextColor.fromRgb(color)));
    }
}
