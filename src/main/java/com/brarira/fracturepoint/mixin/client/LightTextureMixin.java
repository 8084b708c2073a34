/*
 * Just before the light map is uploaded, raises every colour channel toward a minimum brightness
 * taken from VisionClient.lightFloor. Alpha is kept. Nothing changes while the floor is zero or
 * too small to reach one step of 255.
 */
package com.brarira.fracturepoint.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.brarira.fracturepoint.client.vision.VisionClient;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LightTexture.class, priority = 1500)
public abstract class LightTextureMixin {

    @Shadow @Final private NativeImage lightPixels;

    // Before upload, rescale every light-map channel into [lift, 255] so darkness never drops below the floor
    @Inject(method = "updateLightTexture", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/DynamicTexture;upload()V"))
    private void fracturepoint$liftForGoggles(float partialTick, CallbackInfo ci) {
        float floor = VisionClient.lightFloor();
        if (floor <= 0f) return;
        // Example: floor 0.2 gives lift 51 and scale 204/255 = 0.8, so channel 0 becomes 51, 100
        // becomes 131 and 255 stays 255; results never exceed 255.
        int lift = (int) (floor * 255f);
        if (lift <= 0) return;
        float scale = (255f - lift) / 255f;
        // Covers the full 16×16 light map.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int pixel = lightPixels.getPixelRGBA(x, y);
                int red = lift + (int) ((pixel & 255) * scale);
                int green = lift + (int) ((pixel >> 8 & 255) * scale);
                int blue = lift + (int) ((pixel >> 16 & 255) * scale);
                // Channels are packed back in the order they were read, with red in the low byte
                // and blue in bits 16–23.
                lightPixels.setPixelRGBA(x, y, (pixel & 0xFF000000) | (blue << 16) | (green << 8) | red);
            }
        }
    }
}
