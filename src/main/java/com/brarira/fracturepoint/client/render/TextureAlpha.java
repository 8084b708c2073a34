package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** A texture's alpha at a UV point, read once from the resource manager and kept. */
final class TextureAlpha {
    private static final int CACHE_LIMIT = 256;
    private static final Map<ResourceLocation, Optional<Alpha>> ALPHAS = new ConcurrentHashMap<>();

    private TextureAlpha() {}

    /** A texture's size and its alpha bytes, row by row. */
    record Alpha(int width, int height, byte[] alpha) {}

    /**
     * Alpha 0..1 of the texel under (u, v), both 0..1 and clamped into the image. A texture that
     * can't be read counts as opaque, as PatchPlacement treats it.
     */
    static float at(ResourceLocation texture, float u, float v) {
        // Dropped whole past the limit rather than evicting single entries.
        if (ALPHAS.size() > CACHE_LIMIT && !ALPHAS.containsKey(texture)) {
            ALPHAS.clear();
        }
        Alpha a = ALPHAS.computeIfAbsent(texture, TextureAlpha::read).orElse(null);
        if (a == null) {
            return 1f;
        }
        int x = Math.min(a.width - 1, Math.max(0, (int) Math.floor(u * a.width)));
        int y = Math.min(a.height - 1, Math.max(0, (int) Math.floor(v * a.height)));
        return (a.alpha[y * a.width + x] & 0xFF) / 255f;
    }

    /** The texture's alpha channel, read from the resource manager; empty when it can't be read. */
    static Optional<Alpha> read(ResourceLocation texture) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(texture);
             NativeImage image = NativeImage.read(in)) {
            int width = image.getWidth();
            int height = image.getHeight();
            byte[] alpha = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The top byte of the packed ABGR pixel holds alpha.
                    alpha[y * width + x] = (byte) (image.getPixelRGBA(x, y) >>> 24);
                }
            }
            return Optional.of(new Alpha(width, height, alpha));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
