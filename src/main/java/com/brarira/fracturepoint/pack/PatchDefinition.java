package com.brarira.fracturepoint.pack;

import net.minecraft.resources.ResourceLocation;

/** Patch item with its texture and glow options. */
public record PatchDefinition(ItemInfo info, ResourceLocation texture, boolean glow, boolean infrared, boolean custom) {
    /**
     * Same as the item's registry name, which keys the patch's model and tag entries.
     */
    public ResourceLocation registryName() {
        return info.registryName();
    }
}
