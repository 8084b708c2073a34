package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.client.vision.ThermalRender;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Extends {@link ThermalRender} to Ragdollified's ragdoll render: at the HEAD of
 * both render methods the buffer is swapped for a heat buffer and the light is
 * forced to full brightness while thermal view renders.
 */
@Mixin(targets = "com.brarira.ragdollified.client.ClientRagdollRenderer", remap = false)
public abstract class RagdollifiedThermalMixin {

    /** Heat level ragdolls show in thermal view. */
    @Unique
    private static final float RAGDOLL_HEAT_SIGNATURE = 0.85F;

    /**
     * The handlers are static to match the static target methods. HEAD means the whole ragdoll
     * draw goes into the returned buffer.
     */
    @ModifyVariable(method = {"renderPlayerBody", "renderMobRagdoll"}, at = @At("HEAD"), argsOnly = true)
    private static MultiBufferSource fracturepoint$thermalRagdollBuffer(MultiBufferSource bufferSource) {
        return ThermalRender.heatBuffer(bufferSource, RAGDOLL_HEAT_SIGNATURE);
    }

    /**
     * The int parameter is picked by type, so each target may take only one int argument, the
     * packed light.
     */
    @ModifyVariable(method = {"renderPlayerBody", "renderMobRagdoll"}, at = @At("HEAD"), argsOnly = true)
    private static int fracturepoint$thermalRagdollLight(int packedLight) {
        return ThermalRender.fullbrightWhenRendering(packedLight);
    }
}
