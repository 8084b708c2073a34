package com.brarira.fracturepoint.plate;

import com.brarira.fracturepoint.pack.PackContent;
import com.brarira.fracturepoint.pack.PlateMaterial;
import com.brarira.fracturepoint.pack.PlateTier;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * One plate riding on a plate carrier: its tier, its material, its current and maximum durability,
 * and the plate item's id — the handle the item stack is rebuilt from on removal. Stored on the
 * carrier's item as part of the {@code PlateData} compound in the stack's custom data.
 */
public record PlateData(
        ResourceLocation tier,
        ResourceLocation material,
        float durability,
        float maxDurability,
        ResourceLocation item) {

    public PlateTier tierDefinition() {
        return PackContent.tier(tier);
    }

    public PlateMaterial materialDefinition() {
        return PackContent.material(material);
    }

    public boolean isBroken() {
        return durability <= 0f;
    }

    /** Fraction of durability remaining, in 0..1. */
    public float integrity() {
        // A maximum of 0 or less gives integrity 0 instead of dividing by zero.
        return maxDurability <= 0f ? 0f : durability / maxDurability;
    }

    /** A copy with durability clamped to {@code [0, maxDurability]}. */
    public PlateData withDurability(float value) {
        // With maxDurability 100, a value of -5 stores 0 and a value of 120 stores 100.
        return new PlateData(tier, material, Math.max(0f, Math.min(value, maxDurability)), maxDurability, item);
    }

    /**
     * Fraction of {@code damage} this plate stops. A broken plate or an unknown tier reduces
     * nothing; below 5% integrity the plate keeps only a fifth of its tier's protection.
     */
    public float reduction(float damage) {
        PlateTier definition = tierDefinition();
        if (definition == null || isBroken()) return 0f;
        float protection = definition.protectionAgainst(damage);
        // Protection 0.6 at 4% integrity becomes 0.6 × 0.2 = 0.12. At exactly 5% the full 0.6
        // applies.
        return integrity() >= 0.05f ? protection : protection * 0.2f;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Tier", tier.toString());
        tag.putString("Material", material.toString());
        tag.putFloat("CurrentDurability", durability);
        tag.putFloat("MaxDurability", maxDurability);
        if (item != null) {
            tag.putString("Item", item.toString());
        }
        return tag;
    }

    public static PlateData load(CompoundTag tag) {
        ResourceLocation tier = legacyId(tag.getString("Tier"));
        ResourceLocation material = legacyId(tag.getString("Material"));

        // Plates saved without an item id are resolved from their tier/material to the matching
        // plate item.
        ResourceLocation item = tag.contains("Item") ? ResourceLocation.tryParse(tag.getString("Item")) : null;
        if (item == null) {
            item = PlateActions.itemFor(tier, material);
        }

        // A missing durability key reads as 0f, so such a plate loads as broken.
        return new PlateData(
                tier,
                material,
                tag.getFloat("CurrentDurability"),
                tag.getFloat("MaxDurability"),
                item);
    }

    /**
     * Re-parses a stored id, lowercased. Namespaced ids parse as they are; un-namespaced ones
     * (or unparsable ones) go into the {@code fracturepoint} namespace, and an empty id becomes
     * {@code level_iii}.
     */
    private static ResourceLocation legacyId(String raw) {
        // For example "LEVEL_IV" becomes fracturepoint:level_iv, and "Mod:Plate" becomes
        // mod:plate.
        String lower = raw.toLowerCase(Locale.ROOT);
        ResourceLocation parsed = lower.indexOf(':') >= 0 ? ResourceLocation.tryParse(lower) : null;
        return parsed != null
                ? parsed
                : ResourceLocation.fromNamespaceAndPath("fracturepoint", lower.isEmpty() ? "level_iii" : lower);
    }
}
