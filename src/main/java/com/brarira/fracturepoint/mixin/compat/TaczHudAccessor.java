package com.brarira.fracturepoint.mixin.compat;

import com.tacz.guns.client.gui.overlay.GunHudOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and writes the cached inventory ammo count of TACZ's gun HUD, which
 * {@link TaczHudLegacyMixin} adds the pouch ammo to. Applied only on TACZ below 1.2.0.
 */
@Mixin(value = GunHudOverlay.class, remap = false)
public interface TaczHudAccessor {

    /**
     * Mixin replaces the bodies of static accessors when it applies the mixin; these bodies do the
     * same work for a GunHudOverlay whose field can be reached directly.
     */
    @Accessor("cacheInventoryAmmoCount")
    static int getCacheInventoryAmmoCount() {
        return GunHudOverlay.cacheInventoryAmmoCount;
    }

    @Accessor("cacheInventoryAmmoCount")
    static void setCacheInventoryAmmoCount(int count) {
        GunHudOverlay.cacheInventoryAmmoCount = count;
    }
}
