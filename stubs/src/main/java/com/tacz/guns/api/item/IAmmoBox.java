// Stand-in for TACZ's IAmmoBox (TACZ isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.tacz.guns.api.item;

import com.tacz.guns.api.TimelessAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A box holding a count of one ammo. */
public interface IAmmoBox {
    ResourceLocation getAmmoId(ItemStack box);

    void setAmmoId(ItemStack box, ResourceLocation ammoId);

    int getAmmoCount(ItemStack box);

    void setAmmoCount(ItemStack box, int count);

    /** Whether the box holds the ammo the gun's data names. */
    default boolean isAmmoBoxOfGun(ItemStack gun, ItemStack box) {
        return gun.getItem() instanceof IGun iGun && TimelessAPI.getCommonGunIndex(iGun.getGunId(gun))
                .map(index -> index.getGunData().getAmmoId().equals(getAmmoId(box))).orElse(false);
    }
}
