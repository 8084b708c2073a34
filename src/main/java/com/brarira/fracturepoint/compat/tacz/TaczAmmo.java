/*
 * Counts and removes a gun's ammunition across every storage GearStorage.ammoSources returns for
 * the player, treating loose rounds and ammo boxes alike. count and extract walk the storages and
 * slots in the same order with the same matching test, so what has reports is what extract can
 * find.
 */
package com.brarira.fracturepoint.compat.tacz;

import com.brarira.fracturepoint.gear.GearStorage;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TaczAmmo {

    private TaczAmmo() {
    }

    /**
     * Loose rounds add their stack size and boxes add their stored ammo count; slots matching
     * neither add nothing.
     */
    public static int count(Player player, ItemStack gun) {
        int total = 0;
        for (GearStorage storage : GearStorage.ammoSources(player)) {
            for (int i = 0; i < storage.getSlots(); i++) {
                ItemStack stack = storage.getStackInSlot(i);
                if (stack.getItem() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, stack)) {
                    total += stack.getCount();
                } else if (stack.getItem() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gun, stack)) {
                    total += box.getAmmoCount(stack);
                }
            }
        }
        return total;
    }

    public static boolean has(Player player, ItemStack gun) {
        return count(player, gun) > 0;
    }

    public static int extract(Player player, ItemStack gun, int needed) {
        int taken = 0;
        for (GearStorage storage : GearStorage.ammoSources(player)) {
            for (int i = 0; i < storage.getSlots(); i++) {
                // Checked before each slot, so a request of zero or less returns 0 without
                // touching anything.
                if (taken >= needed) {
                    return taken;
                }
                ItemStack stack = storage.getStackInSlot(i);
                if (stack.getItem() instanceof IAmmo ammo && ammo.isAmmoOfGun(gun, stack)) {
                    // Asks only for what is still missing; the returned stack's count is what
                    // actually came out, which is less when the slot holds fewer rounds.
                    taken += storage.extractItem(i, needed - taken, false).getCount();
                } else if (stack.getItem() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gun, stack)) {
                    int inBox = box.getAmmoCount(stack);
                    // Example: needing 30 after taking 20 loose rounds, a box holding 50 gives
                    // min(50, 10) = 10 and keeps 40.
                    int take = Math.min(inBox, needed - taken);
                    if (take > 0) {
                        ItemStack updated = stack.copy();
                        box.setAmmoCount(updated, inBox - take);
                        if (inBox - take <= 0) {
                            // An emptied box loses its ammo type as well as its count.
                            box.setAmmoId(updated, DefaultAssets.EMPTY_AMMO_ID);
                        }
                        // The edited copy takes effect only once it is written back into the slot.
                        storage.setStackInSlot(i, updated);
                        taken += take;
                    }
                }
            }
        }
        // Falls short of needed when the sources hold too little.
        return taken;
    }
}
