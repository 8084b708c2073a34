package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.item.PatchItem;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The texture a patch stack shows: its registered one, or for a custom patch the paint on it. */
public final class PatchTextures {
    /** How many painted textures are kept before the least recently used is released. */
    private static final int MAX_CACHED = 256;

    private static final ResourceLocation BLANK = FracturePoint.id("textures/patch/blank.png");
    /** Keyed by the painted pixels; access-ordered so the least recently used goes first. */
    private static final Map<String, ResourceLocation> PAINTED = new java.util.LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ResourceLocation> eldest) {
            // An evicted texture is released from the texture manager, not only dropped from the
            // map.
            if (size() <= MAX_CACHED) return false;
            net.minecraft.client.Minecraft.getInstance().getTextureManager().release(eldest.getValue());
            return true;
        }
    };

    private PatchTextures() {}

    /** The texture to render, or null for anything that is not a patch. */
    public static ResourceLocation texture(ItemStack stack) {
        // Anything that is not a patch gets null.
        if (!(stack.getItem() instanceof PatchItem item)) return null;
        if (!item.definition().custom()) return item.definition().texture();
        if (!PatchItem.isPainted(stack) || !FPConfig.customPatches())
            // unpainted, or custom patches disabled: the definition's texture, else the blank
            return item.definition().texture() != null ? item.definition().texture() : BLANK;
        var pixels = PatchItem.pixels(stack);
        var key = java.util.Arrays.toString(pixels); // byte[] keys by identity in a HashMap
        var cached = PAINTED.get(key);
        if (cached != null) return cached;
        // The image is 16 by 16 and read at y * 16 + x, so pixels must hold at least 256 entries.
        var image = new NativeImage(16, 16, true);
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) {
                var argb = PatchItem.paletteColor(pixels[y * 16 + x]);
                // Red and blue are swapped; for example, 0xFF112233 becomes 0xFF332211.
                image.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb >> 16 & 0xFF) | ((argb & 0xFF) << 16)); // the image is ABGR
            }
        // Each registration yields a new location, so a painted design is uploaded once and then
        // reused through PAINTED.
        var location = Minecraft.getInstance().getTextureManager().register("fracturepoint_patch", new net.minecraft.client.renderer.texture.DynamicTexture(image));
        PAINTED.put(key, location);
        return location;
    }
}
