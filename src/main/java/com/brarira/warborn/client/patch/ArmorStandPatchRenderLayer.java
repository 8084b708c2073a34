/*
 * Draws patch quads on armor stands: each call of the overridden layer method forwards the stand,
 * pose stack, buffer and light, plus the model that m_117386_ returns, to the shared humanoid
 * patch renderer.
 */
package com.brarira.warborn.client.patch;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmorStandArmorModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandPatchRenderLayer extends RenderLayer<ArmorStand, ArmorStandArmorModel> {

    public ArmorStandPatchRenderLayer(RenderLayerParent<ArmorStand, ArmorStandArmorModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        ArmorStand entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The limb, tick, yaw and pitch arguments go unused; placement comes only from the model
        // and the stored offsets.
        PatchHumanoidRender.renderPatches(this.m_117386_(), entity, poseStack, buffer, packedLight);
    }
}
