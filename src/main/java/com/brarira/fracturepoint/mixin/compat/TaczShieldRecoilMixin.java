package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.client.render.ShieldView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Scales each shot's camera recoil in TACZ while a shield is carried: pitch by
 * {@link ShieldView#RECOIL_PITCH} and yaw by {@link ShieldView#RECOIL_YAW}, or by the rested
 * scales while crouched and mostly aimed (see {@link ShieldView#recoil}).
 */
@Mixin(targets = "com.tacz.guns.client.event.CameraSetupEvent", remap = false)
public abstract class TaczShieldRecoilMixin {

    // The two float arguments of kick are the pitch (ordinal 0) and the yaw (ordinal 1).
    @ModifyVariable(method = "kick", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private static float fracturepoint$shieldPitch(float pitch) {
        return pitch * ShieldView.recoil(ShieldView.RECOIL_PITCH, ShieldView.RESTED_PITCH);
    }

    @ModifyVariable(method = "kick", at = @At("HEAD"), argsOnly = true, ordinal = 1, remap = false)
    private static float fracturepoint$shieldYaw(float yaw) {
        return yaw * ShieldView.recoil(ShieldView.RECOIL_YAW, ShieldView.RESTED_YAW);
    }
}
