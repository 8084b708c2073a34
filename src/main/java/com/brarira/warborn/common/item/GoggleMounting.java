/*
 * Moves one goggles or battery item between an inventory stack and a goggle-capable helmet, from
 * either side of a click. mountFromSlot handles a carried helmet against a slot, and mountFromHand
 * handles a helmet in a slot against the cursor stack. Both mount by splitting one item off the
 * source, and both eject the battery before the goggles, one part per click. A true return means
 * something changed and a sound played. False leaves the stacks untouched, so the caller can let
 * normal handling run.
 */
package com.brarira.warborn.common.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Shared goggle/battery mount-interaction logic that doesn't touch client-only event classes.
 */
public final class GoggleMounting {

    private GoggleMounting() {}

    /** Carried helmet clicked on a slot: mounts goggles/battery from the slot, or with shift on an empty slot ejects battery first, then goggles. */
    public static boolean mountFromSlot(ItemStack helmet, Slot slot, Player player) {
        // Stacks that cannot hold goggles are rejected before anything else is read, so the caller
        // sees false and does nothing.
        if (!WBArmorItem.canHaveGoggles(helmet)) return false;
        ItemStack slotItem = slot.getItem();

        if (slotItem.isEmpty()) {
            if (!player.isShiftKeyDown()) return false; // shift required to eject
            if (WBArmorItem.hasInsertedBattery(helmet)) {
                // The stored battery goes into the empty slot before the helmet's copy is cleared.
                // A helmet holding both parts needs a second shift-click to release the goggles.
                slot.set(WBArmorItem.getInsertedBattery(helmet));
                WBArmorItem.setInsertedBattery(helmet, ItemStack.EMPTY);
                playRemoveSound(player);
                return true;
            }
            if (WBArmorItem.hasInsertedGoggles(helmet)) {
                slot.set(WBArmorItem.getInsertedGoggles(helmet));
                WBArmorItem.setInsertedGoggles(helmet, ItemStack.EMPTY);
                playRemoveSound(player);
                return true;
            }
            return false;
        }

        // A part is only mounted when its position on the helmet is currently empty.
        if (slotItem.getItem() instanceof GogglesItem && !WBArmorItem.hasInsertedGoggles(helmet)) {
            // split(1) takes one item off the slot's stack in place, so a slot holding 3 goggles
            // keeps 2.
            WBArmorItem.setInsertedGoggles(helmet, slotItem.split(1));
            playInsertSound(player);
            return true;
        }
        if (slotItem.getItem() instanceof NVGBatteryItem && !WBArmorItem.hasInsertedBattery(helmet)) {
            WBArmorItem.setInsertedBattery(helmet, slotItem.split(1));
            playInsertSound(player);
            return true;
        }
        return false;
    }

    /** Helmet in a slot clicked while carrying goggles/battery mounts them; with an empty cursor ejects battery first, then goggles. */
    public static boolean mountFromHand(ItemStack helmet, ItemStack carried, SlotAccess access, Player player) {
        if (!WBArmorItem.canHaveGoggles(helmet)) return false;

        // With an empty cursor, the removed part is written through the SlotAccess, which puts it
        // on the cursor.
        if (carried.isEmpty()) {
            // Empty hand ejects battery first, then goggles.
            if (WBArmorItem.hasInsertedBattery(helmet)) {
                access.set(WBArmorItem.getInsertedBattery(helmet));
                WBArmorItem.setInsertedBattery(helmet, ItemStack.EMPTY);
                playRemoveSound(player);
                return true;
            }
            if (WBArmorItem.hasInsertedGoggles(helmet)) {
                access.set(WBArmorItem.getInsertedGoggles(helmet));
                WBArmorItem.setInsertedGoggles(helmet, ItemStack.EMPTY);
                playRemoveSound(player);
                return true;
            }
            return false;
        }

        if (carried.getItem() instanceof GogglesItem && !WBArmorItem.hasInsertedGoggles(helmet)) {
            // The carried stack loses one item in place, so carrying 4 goggles leaves 3 on the
            // cursor.
            WBArmorItem.setInsertedGoggles(helmet, carried.split(1));
            playInsertSound(player);
            return true;
        }
        if (carried.getItem() instanceof NVGBatteryItem && !WBArmorItem.hasInsertedBattery(helmet)) {
            WBArmorItem.setInsertedBattery(helmet, carried.split(1));
            playInsertSound(player);
            return true;
        }
        return false;
    }

    private static void playInsertSound(Entity entity) {
        // Volume is fixed at 0.8, and pitch is 0.8 plus a random share of 0.4, so it varies from
        // 0.8 to just under 1.2.
        entity.playSound(SoundEvents.BUNDLE_INSERT, 0.8F, 0.8F + entity.level().getRandom().nextFloat() * 0.4F);
    }

    private static void playRemoveSound(Entity entity) {
        entity.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.8F, 0.8F + entity.level().getRandom().nextFloat() * 0.4F);
    }
}
