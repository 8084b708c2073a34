/*
 * Brightens the light map by remapping each colour channel of its 16×16 pixels from 0–255 onto
 * lift–255. The lift comes from VisionLightFloor.floorLevel(). The edit runs at the point where
 * the texture is uploaded, so the changed pixels are the ones the GPU receives.
 */
package com.brarira.warborn.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.brarira.warborn.client.shader.VisionLightFloor;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lifts the light texture's minimum brightness to the current vision floor
 * right before the texture is uploaded.
 */
@Mixin(value = LightTexture.class, priority = 1500)
public abstract class LightTextureVisionFloorMixin {

    @Shadow @Final private NativeImage lightPixels;

    @Inject(
            method = "updateLightTexture",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/DynamicTexture;upload()V")
    )
    private void fracturepoint$liftForGoggles(float partialTick, CallbackInfo ci) {
        // A floor at or below zero leaves the light map exactly as it was computed.
        float floor = VisionLightFloor.floorLevel();
        if (floor <= 0.0f) return;
        int lift = (int) (floor * 255.0f);
        // Small floors can truncate to a lift of 0, for example 0.003 × 255 = 0.765 → 0, which
        // would change nothing.
        if (lift <= 0) return;
        // With a floor of 0.5, lift is 127 and scale is 128/255. A channel of 0 becomes 127, and a
        // channel of 255 becomes about 255.
        float scale = (255.0f - lift) / 255.0f;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // NativeImage stores pixels as ABGR
                int pixel = lightPixels.getPixelRGBA(x, y);
                int red = lift + (int) ((pixel & 0xFF) * scale);
                int green = lift + (int) (((pixel >> 8) & 0xFF) * scale);
                int blue = lift + (int) (((pixel >> 16) & 0xFF) * scale);
                // Alpha is kept from the original pixel, and only the three colour bytes are
                // replaced.
                lightPixels.setPixelRGBA(x, y, (pixel & 0xFF000000) | (blue << 16) | (green << 8) | red);
            }
        }
    }
}
