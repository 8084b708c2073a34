package com.brarira.fracturepoint.item;

import net.minecraft.world.item.Item;

/**
 * Raises storage gear to its tier when right-clicked onto it. GearInteractions fits it and
 * GearStorage reads the tier back from the fitted stack.
 */
public class BackpackUpgradeItem extends Item {

    private final int tier;

    public BackpackUpgradeItem(int tier) {
        super(new Properties());
        this.tier = tier;
    }

    public int tier() {
        return tier;
    }
}
