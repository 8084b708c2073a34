package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.client.vision.ThermalRender;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Extends {@link ThermalRender} to Superb Warfare's vehicle renderer: at the HEAD
 * of {@code render} the buffer is swapped for a heat buffer and the light is
 * forced to full brightness while thermal view renders.
 */
@Mixin(targets = "com.atsuishio.superbwarfare.client.renderer.entity.VehicleRenderer", remap = false)
public abstract class SuperbWarfareVehicleThermalMixin {

    /** Heat level vehicles show in thermal view. */
    @Unique
    private static final float VEHICLE_HEAT_SIGNATURE = 0.75F;

    /**
     * This handler runs at HEAD, so everything render draws afterward goes into the swapped
     * buffer.
     */
    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true)
    private MultiBufferSource fracturepoint$thermalVehicleBuffer(MultiBufferSource bufferSource) {
        return ThermalRender.heatBuffer(bufferSource, VEHICLE_HEAT_SIGNATURE);
    }

    /**
     * The int parameter is picked by type, so render may take only one int argument, the packed
     * light.
     */
    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true)
    private int fracturepoint$thermalVehicleLight(int packedLight) {
        return ThermalRender.fullbrightWhenRendering(packedLight);
    }
}
