// Stand-in for Minecraft's LightTexture (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * The light map: a 16x16 texture of brightness per (block light, sky light) level, and the
 * packing of those two levels into one int (block << 4 | sky << 20).
 */
public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
    // Field names are the ones LightTextureMixin shadows and targets.
    private final DynamicTexture lightTexture;
    private final NativeImage lightPixels;

    public LightTexture() {
        lightPixels = new NativeImage(16, 16, false);
        lightTexture = new DynamicTexture(lightPixels);
    }

    /** Fills the map (x = block level, y = sky level) with the brighter level's grey, then uploads it. */
    public void updateLightTexture(float partialTick) {
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                // A level of 15 is full white; lower levels fall off faster than linearly.
                float f = Math.max(block, sky) / 15f;
                int grey = (int) (255 * f / (4 - 3 * f));
                lightPixels.setPixelRGBA(block, sky, 0xFF000000 | grey << 16 | grey << 8 | grey);
            }
        }
        lightTexture.upload();
    }
}
