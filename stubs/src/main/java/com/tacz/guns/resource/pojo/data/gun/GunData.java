// Stand-in for TACZ's GunData (TACZ isn't available here): the gun stats the stand-in's guns use.
package com.tacz.guns.resource.pojo.data.gun;

import net.minecraft.resources.ResourceLocation;

/** A gun's stats: its ammo, magazine size, spread (degrees) and camera recoil (degrees). */
public class GunData {
    private final ResourceLocation ammoId;
    private final int ammoAmount;
    private final float inaccuracy;
    private final float recoilPitch;
    private final float recoilYaw;

    public GunData(ResourceLocation ammoId, int ammoAmount, float inaccuracy, float recoilPitch, float recoilYaw) {
        this.ammoId = ammoId;
        this.ammoAmount = ammoAmount;
        this.inaccuracy = inaccuracy;
        this.recoilPitch = recoilPitch;
        this.recoilYaw = recoilYaw;
    }

    public ResourceLocation getAmmoId() {
        return ammoId;
    }

    public int getAmmoAmount() {
        return ammoAmount;
    }

    public float getInaccuracy() {
        return inaccuracy;
    }

    public float getRecoilPitch() {
        return recoilPitch;
    }

    public float getRecoilYaw() {
        return recoilYaw;
    }
}
