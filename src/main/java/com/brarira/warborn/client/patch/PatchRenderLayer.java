/*
 * Adds patch drawing to player rendering by forwarding each layer render call to the static
 * PatchHumanoidRender.renderPatches, along with the value of m_117386_(). The layer holds no state
 * of its own, so what gets drawn is decided entirely in that static method.
 */
package com.brarira.warborn.client.patch;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Player render layer that passes patch drawing to PatchHumanoidRender, together with the parent
 * renderer's model.
 */
public class PatchRenderLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public PatchRenderLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent
    ) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTicks,
                        float ageInTicks, float netHeadYaw, float headPitch) {

        // The limb swing, partial tick, age and head angle arguments are dropped here, so
        // renderPatches gets none of this call's animation values.
        PatchHumanoidRender.renderPatches(
                this.m_117386_(),
                player,
                poseStack,
                buffer,
                packedLight
        );
    }
}
