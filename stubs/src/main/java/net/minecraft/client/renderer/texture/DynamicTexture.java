// Stand-in for Minecraft's DynamicTexture (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import org.jetbrains.annotations.Nullable;

/** A texture made from an image in memory; upload counts the uploads (there is no GPU). */
public class DynamicTexture extends AbstractTexture {
    private @Nullable NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public @Nullable NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploads++;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        super.close();
    }
}
