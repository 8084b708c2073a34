package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.compat.tacz.TaczAmmo;
import com.tacz.guns.client.gui.overlay.GunHudOverlay;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the pouch ammo to the HUD's cached inventory ammo count after
 * {@code handleInventoryAmmo} has computed it. Applied only on TACZ below 1.2.0;
 * {@link TaczHudMixin} covers newer versions.
 */
@Mixin(value = GunHudOverlay.class, remap = false)
public class TaczHudLegacyMixin {

    @Inject(method = "handleInventoryAmmo", at = @At("RETURN"), remap = false)
    private static void fracturepoint$countPouchAmmo(ItemStack currentGunItem, Inventory inventory, CallbackInfo ci) {
        // This runs at RETURN because handleInventoryAmmo sets the cache first; adding before that
        // would be overwritten. An empty pouch leaves the cache untouched.
        int pouch = TaczAmmo.count(inventory.player, currentGunItem);
        if (pouch > 0) {
            TaczHudAccessor.setCacheInventoryAmmoCount(
                    TaczHudAccessor.getCacheInventoryAmmoCount() + pouch);
        }
    }
}
