/*
 * While thermal rendering is active, wraps every entity renderer call. Entities with a heat
 * signature get a heat-tinted buffer source and full-bright light; others render unchanged. Living
 * entities always have a fixed heat value. Entities of an external corpse type fade out as they
 * age. That corpse type is looked up from the entity registry once and cached in static fields.
 */
package com.brarira.fracturepoint.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.fracturepoint.client.vision.ThermalRender;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    /**
     * Heat level passed to the buffer for any living entity and the starting heat of a fresh
     * corpse.
     */
    @Unique private static final float LIVING_HEAT_SIGNATURE = 0.85f;
    @Unique private static final ResourceLocation CORPSE_TYPE_ID = ResourceLocation.fromNamespaceAndPath("ragdollified", "corpse");
    /**
     * 24000 ticks is one in-game day.
     */
    @Unique private static final int CORPSE_COOLING_TICKS = 24000;

    @Unique private static EntityType<?> fracturepoint$corpseType;
    /**
     * A separate flag keeps the registry lookup to a single call even when it yields nothing
     * usable.
     */
    @Unique private static boolean fracturepoint$corpseTypeResolved;

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/EntityRenderer;render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"))
    private void fracturepoint$thermalLivingEntity(EntityRenderer<?> renderer, Entity entity, float rotationYaw,
                                                   float partialTicks, PoseStack poseStack, MultiBufferSource source,
                                                   int packedLight, Operation<Void> original) {
        if (ThermalRender.isRendering()) {
            float signature = fracturepoint$heatSignature(entity);
            // A zero signature keeps the original buffer and light.
            if (signature > 0) {
                source = ThermalRender.heatBuffer(source, signature);
                packedLight = ThermalRender.FULLBRIGHT;
            }
        }
        // The original render always runs, so hot entities are still drawn, only through the
        // swapped buffer and light.
        original.call(renderer, entity, rotationYaw, partialTicks, poseStack, source, packedLight);
    }

    // Living entities glow fully; corpses cool off linearly over CORPSE_COOLING_TICKS
    @Unique
    private static float fracturepoint$heatSignature(Entity entity) {
        // Living entities return before the corpse-type check.
        if (entity instanceof LivingEntity) return LIVING_HEAT_SIGNATURE;
        if (entity.getType() != fracturepoint$corpseType()) return 0f;
        float cooled = entity.tickCount / (float) CORPSE_COOLING_TICKS;
        // Example: tickCount 12000 gives cooled 0.5, so the heat is 0.85 × 0.5 = 0.425; from 24000
        // ticks on it is 0.
        return cooled >= 1f ? 0f : LIVING_HEAT_SIGNATURE * (1f - cooled);
    }

    @Unique
    private static EntityType<?> fracturepoint$corpseType() {
        if (!fracturepoint$corpseTypeResolved) {
            fracturepoint$corpseTypeResolved = true;
            fracturepoint$corpseType = BuiltInRegistries.ENTITY_TYPE.get(CORPSE_TYPE_ID);
        }
        return fracturepoint$corpseType;
    }
}
