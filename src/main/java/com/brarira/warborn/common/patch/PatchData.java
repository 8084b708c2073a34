/*
 * Holds one fully resolved patch: id, texture file name, slot, profile, transform numbers, and a
 * texture hash that stays empty when no texture loaded.
 */
package com.brarira.warborn.common.patch;

/**
 * Patch definition from {@code patches.json}.
 */
public record PatchData(
        String id,
        String texture,
        String slot,
        String profile,
        float offsetX,
        float offsetY,
        float offsetZ,
        float scale,
        float rotX,
        float rotY,
        float rotZ,
        String textureHash
) {
    public boolean isHeadSlot() {
        return "head".equals(slot);
    }
}
