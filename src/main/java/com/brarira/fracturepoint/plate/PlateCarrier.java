package com.brarira.fracturepoint.plate;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reading and writing the plates carried on a chest item, stored in the stack's
 * {@link StackData} tag.
 */
public final class PlateCarrier {
    /** Vanilla chestplates in this tag can carry plates. */
    public static final TagKey<Item> PLATE_COMPATIBLE =
            TagKey.create(Registries.ITEM, FracturePoint.id("plate_compatible"));

    /**
     * These keys live in saved chest stacks. Renaming them leaves already-stored plates
     * unreadable.
     */
    private static final String ROOT = "PlateData";
    private static final String FRONT = "FrontPlate";
    private static final String BACK = "BackPlate";

    private PlateCarrier() {}

    /** A plate position on a carrier. */
    public enum Side {
        FRONT,
        BACK;

        String key() {
            return this == FRONT ? PlateCarrier.FRONT : PlateCarrier.BACK;
        }
    }

    /** Whether {@code chest} can carry plates at all. */
    public static boolean isCarrier(ItemStack chest) {
        if (chest.isEmpty()) return false;
        ArmorDefinition gear = Gear.of(chest);
        // Pack-defined gear is a carrier exactly when it declares plates. The tag is not consulted
        // for it.
        if (gear != null) return gear.plates() != null;
        // A vanilla item needs all three: it is armor, it is a chestplate, and it carries the tag.
        return chest.getItem() instanceof ArmorItem armor
                && armor.getType() == ArmorItem.Type.CHESTPLATE
                && chest.is(PLATE_COMPATIBLE);
    }

    /** Whether {@code chest} has a plate position on {@code side}. */
    public static boolean hasSide(ItemStack chest, Side side) {
        if (!isCarrier(chest)) return false;
        ArmorDefinition gear = Gear.of(chest);
        if (gear == null) return true; // Tagged vanilla chestplates accept either side.
        ArmorDefinition.Plates plates = gear.plates();
        return side == Side.FRONT ? plates.front() : plates.back();
    }

    /** Whether {@code chest} accepts plates of {@code tier}. */
    public static boolean acceptsTier(ItemStack chest, ResourceLocation tier) {
        ArmorDefinition gear = Gear.of(chest);
        // Chest items without a pack definition take any tier. So does gear whose accepted list is
        // empty.
        if (gear == null) return true;
        ArmorDefinition.Plates plates = gear.plates();
        return plates == null || plates.acceptedTiers().isEmpty()
                || plates.acceptedTiers().contains(tier);
    }

    /** Reads the plate on {@code side}, or {@code null} if the position is empty. */
    public static PlateData get(ItemStack chest, Side side) {
        CompoundTag tag = StackData.tag(chest);
        // getCompound yields an empty compound for a missing key, so a carrier without a root
        // reads as empty here.
        if (tag == null || !tag.getCompound(ROOT).contains(side.key())) return null;
        return PlateData.load(tag.getCompound(ROOT).getCompound(side.key()));
    }

    /**
     * Whether {@code side} holds an intact plate. A broken plate frees its position, so the
     * carrier accepts a replacement there.
     */
    public static boolean hasIntact(ItemStack chest, Side side) {
        PlateData plate = get(chest, side);
        return plate != null && !plate.isBroken();
    }

    /** Writes (or clears, when {@code plate} is {@code null}) the plate on {@code side}. */
    public static void set(ItemStack chest, Side side, PlateData plate) {
        StackData.edit(chest, tag -> {
            // When the root is absent this is a fresh, detached compound, which is why it is put
            // back explicitly below.
            CompoundTag root = tag.getCompound(ROOT);
            if (plate == null) {
                root.remove(side.key());
            } else {
                root.put(side.key(), plate.save());
            }
            // Keep the root compound only while it still holds a position, so an emptied carrier
            // leaves no key.
            if (root.isEmpty()) {
                tag.remove(ROOT);
            } else {
                tag.put(ROOT, root);
            }
        });
    }

    /** A free side: carries the position and holds no intact plate, or {@code null} if none. */
    public static Side freeSide(ItemStack chest) {
        // Front is checked before back, so plates fill the front position first.
        for (Side side : Side.values()) {
            if (hasSide(chest, side) && !hasIntact(chest, side)) return side;
        }
        return null;
    }
}
