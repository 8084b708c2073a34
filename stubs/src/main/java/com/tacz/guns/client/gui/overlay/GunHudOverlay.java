// Stand-in for TACZ's GunHudOverlay (TACZ isn't available here): the members FracturePoint's mixins name, plain working behaviour.
package com.tacz.guns.client.gui.overlay;

import com.tacz.guns.util.AmmoInventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The gun HUD's reserve-ammo count (public here so the accessor's stand-in body can reach it). */
public final class GunHudOverlay {
    public static int cacheInventoryAmmoCount;

    /** Recounts the held gun's ammo in the inventory into the cache. */
    public static void handleInventoryAmmo(ItemStack currentGunItem, Inventory inventory) {
        cacheInventoryAmmoCount = AmmoInventory.count(inventory, currentGunItem);
    }
}
