// Stand-in for TACZ's ClientAmmoCount (TACZ isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.util.AmmoInventory;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/** The reserve ammo the HUD shows for the held gun. */
public final class ClientAmmoCount {
    /** The gun's dummy ammo when it uses that, else the matching ammo in the inventory. */
    public static int get(LocalPlayer player, ItemStack weapon, IGun iGun) {
        return iGun.useDummyAmmo(weapon) ? iGun.getDummyAmmoAmount(weapon) : AmmoInventory.count(player.getInventory(), weapon);
    }
}
