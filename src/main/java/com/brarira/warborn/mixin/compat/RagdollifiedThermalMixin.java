/*
 * Gives ragdolls a thermal look by rewriting the arguments of the two ragdoll render methods on
 * entry. While the ragdoll's heat signature is above zero, the buffer source is swapped for
 * ThermalRenderState's thermal buffers and the packed light can be raised to full bright. The
 * signature shrinks linearly with the ragdoll's age and is computed separately for each rewrite.
 */
package com.brarira.warborn.mixin.compat;

import com.llamalad7.mixinextras.sugar.Local;
import com.brarira.ragdollified.client.ClientRagdoll;
import com.brarira.warborn.client.shader.ThermalRenderState;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Renders ragdolls with a thermal heat signature that fades out linearly as they age. */
@Mixin(targets = "com.brarira.ragdollified.client.ClientRagdollRenderer", remap = false)
public abstract class RagdollifiedThermalMixin {

    /**
     * This is the age at which the signature reaches zero. At 6000 ticks the signature is still
     * three quarters of SIGNATURE.
     */
    @Unique private static final int RAGDOLL_COOLING_TICKS = 24000;

    @ModifyVariable(
            method = {"renderPlayerRagdoll", "renderMobRagdoll"},
            at = @At("HEAD"),
            argsOnly = true
    )
    private static MultiBufferSource fracturepoint$thermalRagdollBuffer(MultiBufferSource buffer,
                                                                        @Local(argsOnly = true) ClientRagdoll ragdoll) {
        float signature = fracturepoint$heatSignature(ragdoll);
        // A fully cooled ragdoll keeps its original buffer source and renders normally.
        return signature > 0.0f ? ThermalRenderState.thermalBuffers(buffer, signature) : buffer;
    }

    @ModifyVariable(
            method = {"renderPlayerRagdoll", "renderMobRagdoll"},
            at = @At("HEAD"),
            argsOnly = true
    )
    private static int fracturepoint$thermalRagdollLight(int packedLight,
                                                         @Local(argsOnly = true) ClientRagdoll ragdoll) {
        // Full brightness requires thermal rendering to be active as well as a positive signature.
        // Otherwise the ragdoll's own light value is kept.
        return ThermalRenderState.shouldRenderThermal() && fracturepoint$heatSignature(ragdoll) > 0.0f
                ? LightTexture.FULL_BRIGHT : packedLight;
    }

    @Unique
    private static float fracturepoint$heatSignature(ClientRagdoll ragdoll) {
        // Casting the constant forces float division, so cooled runs from 0 at spawn to 1 at
        // RAGDOLL_COOLING_TICKS.
        float cooled = ragdoll.getTicksExisted() / (float) RAGDOLL_COOLING_TICKS;
        if (cooled >= 1.0f) return 0.0f;
        return ThermalRenderState.SIGNATURE * (1.0f - cooled);
    }
}
