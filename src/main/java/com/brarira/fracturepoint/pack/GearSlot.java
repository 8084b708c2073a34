package com.brarira.fracturepoint.pack;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;

/**
 * Where a piece sits on the player. {@code NONE} means the piece has no
 * equipment slot of its own.
 */
public enum GearSlot {

    HEAD    (ArmorItem.Type.HELMET),
    CHEST   (ArmorItem.Type.CHESTPLATE),
    LEGS    (ArmorItem.Type.LEGGINGS),
    FEET    (ArmorItem.Type.BOOTS),
    /**
     * NONE still needs an armor type for the item, but equipmentSlot reports no slot.
     */
    NONE    (ArmorItem.Type.CHESTPLATE);

    public final ArmorItem.Type armorType;

    GearSlot(ArmorItem.Type armorType) {
        this.armorType = armorType;
    }

    /** The equipment slot, or null for {@code NONE}. */
    public EquipmentSlot equipmentSlot() {
        // Callers must handle null, because NONE pieces have no equipment slot.
        return this == NONE ? null : armorType.getSlot();
    }
}
