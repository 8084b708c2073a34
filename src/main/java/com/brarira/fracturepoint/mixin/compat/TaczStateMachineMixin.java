/*
 * Injects at the head of hasAmmoToConsume and cancels with true only when TaczAmmo.has reports
 * ammo for the gun; otherwise it returns without cancelling and TACZ's own check runs. The player
 * comes from the client Minecraft instance, the gun from the context's currentGunItem field.
 */
package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.compat.tacz.TaczAmmo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes TACZ's client animation state context report ammo to consume when the
 * local player's pouches hold matching ammo for the current gun.
 */
@Mixin(targets = "com.tacz.guns.client.animation.statemachine.GunAnimationStateContext", remap = false)
public abstract class TaczStateMachineMixin {

    @Shadow
    private ItemStack currentGunItem;

    @Inject(method = "hasAmmoToConsume", at = @At("HEAD"), cancellable = true, remap = false)
    private void fracturepoint$hasPouchAmmo(CallbackInfoReturnable<Boolean> cir) {
        // With no local player, as outside a world, the original check decides.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && currentGunItem != null && TaczAmmo.has(player, currentGunItem)) {
            cir.setReturnValue(true);
        }
    }
}
