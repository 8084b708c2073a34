// Stand-in for TACZ's GunAnimationStateContext (TACZ isn't available here): the members FracturePoint's mixin names, plain working behaviour.
package com.tacz.guns.client.animation.statemachine;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.util.AmmoInventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/** What the gun's animation state machine asks about the local player's current gun. */
public class GunAnimationStateContext {
    private ItemStack currentGunItem = ItemStack.EMPTY;

    /** Whether a reload animation has ammo to load: the local player needs none or has some. */
    public boolean hasAmmoToConsume() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && (!IGunOperator.fromLivingEntity(player).needCheckAmmo()
                || AmmoInventory.count(player.getInventory(), currentGunItem) > 0);
    }
}
