package com.brarira.fracturepoint.pack;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The mod-side gear a pack definition carries under {@code "fracturepoint"}:
 * the expanded type, worn mounts, the optic and plate systems, the storage
 * rig, patches, accessories, the respirator, and the recipe and tags.
 */
public record GearSpec(

        GearCategory category,
        List<String> curios,
        ArmorDefinition.Toggle toggle,
        ArmorDefinition.GoggleMount goggles,
        ArmorDefinition.Plates plates,
        ArmorDefinition.Storage storage,
        ArmorDefinition.Overlay overlay,
        List<ArmorDefinition.PatchSlot> patchSlots,
        ArmorDefinition.Respirator respirator,
        List<ArmorDefinition.AccessorySlot> accessories,
        List<ResourceLocation> tags,
        JsonObject recipe

) {
}
