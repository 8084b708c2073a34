// Stand-in helper for TACZ (TACZ isn't available here): counts and takes a gun's ammo from a player inventory.
package com.tacz.guns.util;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** A gun's ammo in the main inventory: loose rounds and ammo boxes, in slot order. */
public final class AmmoInventory {
    public static int count(Inventory inventory, ItemStack gun) {
        int total = 0;
        for (ItemStack stack : inventory.items) {
            if (stack.getItem() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, stack)) total += stack.getCount();
            else if (stack.getItem() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gun, stack)) total += box.getAmmoCount(stack);
        }
        return total;
    }

    /** Takes up to {@code needed} rounds; returns how many were taken. An emptied box holds no ammo type. */
    public static int take(Inventory inventory, ItemStack gun, int needed) {
        int taken = 0;
        for (ItemStack stack : inventory.items) {
            if (taken >= needed) break;
            if (stack.getItem() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, stack)) {
                int n = Math.min(stack.getCount(), needed - taken);
                stack.shrink(n);
                taken += n;
            } else if (stack.getItem() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gun, stack)) {
                int n = Math.min(box.getAmmoCount(stack), needed - taken);
                box.setAmmoCount(stack, box.getAmmoCount(stack) - n);
                if (box.getAmmoCount(stack) <= 0) box.setAmmoId(stack, DefaultAssets.EMPTY_AMMO_ID);
                taken += n;
            }
        }
        if (taken > 0) inventory.setChanged();
        return taken;
    }
}
