// Stand-in for TACZ's IAmmo (TACZ isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.tacz.guns.api.item;

import com.tacz.guns.api.TimelessAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Loose rounds: a stack's count is its rounds. */
public interface IAmmo {
    ResourceLocation getAmmoId(ItemStack ammo);

    /** Whether the gun's data names this ammo. */
    default boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
        return gun.getItem() instanceof IGun iGun && TimelessAPI.getCommonGunIndex(iGun.getGunId(gun))
                .map(index -> index.getGunData().getAmmoId().equals(getAmmoId(ammo))).orElse(false);
    }
}
