package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.client.render.ShieldView;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cants TACZ's first-person gun, arms included, beside a carried shield through
 * {@link ShieldView#cant}, which also records the aim for the shield drawn this frame.
 */
@Mixin(targets = "com.tacz.guns.client.event.FirstPersonRenderGunEvent", remap = false)
public abstract class TaczShieldCantMixin {

    /** Whether the pose pushed at HEAD is still open, so RETURN pops only what was pushed. */
    @Unique
    private static boolean fracturepoint$canted;

    @Inject(method = "renderGun", at = @At("HEAD"), remap = false)
    private static void fracturepoint$cant(PoseStack poseStack, MultiBufferSource buffers, int light, ItemStack gun,
                                           float aimingProgress, CallbackInfo ci) {
        fracturepoint$canted = ShieldView.cant(poseStack, aimingProgress);
    }

    @Inject(method = "renderGun", at = @At("RETURN"), remap = false)
    private static void fracturepoint$uncant(PoseStack poseStack, MultiBufferSource buffers, int light, ItemStack gun,
                                             float aimingProgress, CallbackInfo ci) {
        if (fracturepoint$canted) {
            fracturepoint$canted = false;
            poseStack.popPose();
        }
    }
}
