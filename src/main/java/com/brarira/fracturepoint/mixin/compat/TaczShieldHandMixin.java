package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.client.render.ShieldView;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips drawing an arm on TACZ's first-person gun when {@link ShieldView#hideHand} hides it: the
 * hand on the shield's side, or the arm reaching for gear.
 */
@Mixin(targets = "com.tacz.guns.client.event.FirstPersonRenderGunEvent", remap = false)
public abstract class TaczShieldHandMixin {

    @Inject(method = "renderHand", at = @At("HEAD"), cancellable = true, remap = false)
    private static void fracturepoint$hideHand(PoseStack poseStack, MultiBufferSource buffers, int light, boolean left,
                                               CallbackInfo ci) {
        if (ShieldView.hideHand(left)) {
            ci.cancel();
        }
    }
}
