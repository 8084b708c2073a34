package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.brarira.fracturepoint.FracturePoint;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Inside-distance fields of the reticle overlays' rims.
 *
 * <p>For each open pixel of an overlay, the field holds its approximate
 * distance to the nearest frame (opaque) pixel, stored as a small greyscale
 * texture that rises from black at the rim and saturates a short way in.
 */
public final class RimField {

    /**
     * Unreadable overlays are cached as empty, so the read and warning happen once per texture
     * until clear.
     */
    private static final Map<ResourceLocation, Optional<DynamicTexture>> FIELDS = new HashMap<>();
    private static DynamicTexture open;
    private static DynamicTexture noFrame;

    private RimField() {}

    /**
     * The field texture for {@code texture}. An overlay that cannot be read
     * reuses the flat full field instead of failing.
     */
    public static int id(ResourceLocation texture) {
        return FIELDS.computeIfAbsent(texture, RimField::build).orElseGet(RimField::open).getId();
    }

    /** A flat, fully-open field for an overlay with no readable rim. */
    public static int openId() {
        return open().getId();
    }

    /** A fully-shut field. */
    public static int noFrameId() {
        if (noFrame == null) {
            NativeImage image = new NativeImage(1, 1, false);
            image.setPixelRGBA(0, 0, 0);
            noFrame = new DynamicTexture(image);
        }
        return noFrame.getId();
    }

    private static DynamicTexture open() {
        if (open == null) {
            NativeImage image = new NativeImage(1, 1, false);
            image.setPixelRGBA(0, 0, 0xFFFFFFFF);
            open = new DynamicTexture(image);
        }
        return open;
    }

    /** Drop every field so the next use rebuilds. */
    public static void clear() {
        // Only per-overlay fields are closed; the shared open and noFrame textures are kept.
        FIELDS.values().forEach(f -> f.ifPresent(DynamicTexture::close));
        FIELDS.clear();
    }

    private static Optional<DynamicTexture> build(ResourceLocation texture) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(texture);
             NativeImage source = NativeImage.read(in)) {
            int width = source.getWidth();
            int height = source.getHeight();
            float[] distance = new float[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Alpha of 128 or more counts as frame.
                    boolean frame = source.getPixelRGBA(x, y) >>> 24 >= 128;
                    // Open pixels start far above any real distance so the passes overwrite them,
                    // and adding a step still stays finite. With no frame pixel at all they keep
                    // this value and map to full white.
                    distance[y * width + x] = frame ? 0 : 1.7014117E38F;
                }
            }
            chamfer(distance, width, height);

            // Scale distances up so the field saturates a short way in from the rim.
            NativeImage field = new NativeImage(width, height, false);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // 4 levels per pixel: 10 pixels in gives 40, and the field saturates at 255
                    // about 64 pixels from the rim.
                    int v = (int) Math.min(255, distance[y * width + x] * 4f);
                    // All three channels are equal, so channel order in the packed value does not
                    // matter.
                    field.setPixelRGBA(x, y, 0xFF000000 | v << 16 | v << 8 | v);
                }
            }
            DynamicTexture uploaded = new DynamicTexture(field);
            // Blur across the rim instead of stepping pixel-to-pixel.
            uploaded.setFilter(true, false);
            return Optional.of(uploaded);
        } catch (Exception e) {
            FracturePoint.LOGGER.warn("Could not read overlay {} to find its rim; its glass is drawn without one",
                    texture, e);
            return Optional.empty();
        }
    }

    /** Two-pass chamfer distance transform: distances, in pixels, to the nearest frame pixel. */
    private static void chamfer(float[] d, int w, int h) {
        // A diagonal step costs the square root of 2, so results approximate straight-line
        // distance.
        final float diagonal = 1.41421356f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                float v = d[i];
                if (v == 0) continue;
                // The forward pass reads left and upper neighbours, already updated in this scan
                // order. The backward pass mirrors it with right and lower ones, so distances
                // spread from every direction.
                if (x > 0) v = Math.min(v, d[i - 1] + 1);
                if (y > 0) {
                    v = Math.min(v, d[i - w] + 1);
                    if (x > 0) v = Math.min(v, d[i - w - 1] + diagonal);
                    if (x < w - 1) v = Math.min(v, d[i - w + 1] + diagonal);
                }
                d[i] = v;
            }
        }
        for (int y = h - 1; y >= 0; y--) {
            for (int x = w - 1; x >= 0; x--) {
                int i = y * w + x;
                float v = d[i];
                if (x < w - 1) v = Math.min(v, d[i + 1] + 1);
                if (y < h - 1) {
                    v = Math.min(v, d[i + w] + 1);
                    if (x < w - 1) v = Math.min(v, d[i + w + 1] + diagonal);
                    if (x > 0) v = Math.min(v, d[i + w - 1] + diagonal);
                }
                d[i] = v;
            }
        }
    }
}
