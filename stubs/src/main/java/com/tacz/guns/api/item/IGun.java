// Stand-in for TACZ's IGun (TACZ isn't available here): only the members FracturePoint uses.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A gun item: its gun id and magazine, kept on the stack. */
public interface IGun {
    ResourceLocation getGunId(ItemStack gun);

    int getCurrentAmmoCount(ItemStack gun);

    void setCurrentAmmoCount(ItemStack gun, int count);

    /** Whether the gun is fed from its own dummy ammo instead of the inventory. */
    boolean useDummyAmmo(ItemStack gun);

    int getDummyAmmoAmount(ItemStack gun);
}
