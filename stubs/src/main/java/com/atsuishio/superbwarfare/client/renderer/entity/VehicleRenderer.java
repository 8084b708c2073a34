// Stand-in for Superb Warfare's VehicleRenderer (Superb Warfare isn't available here): the render method FracturePoint's mixin names, plain.
package com.atsuishio.superbwarfare.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;

/** Draws a vehicle as the top face of its bounding box with the vehicle's texture. */
public abstract class VehicleRenderer<T extends Entity> extends EntityRenderer<T> {
    protected VehicleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        float w = entity.getBbWidth() / 2;
        float h = entity.getBbHeight();
        PoseStack.Pose pose = poseStack.last();
        float[][] corners = {{-w, -w, 0, 0}, {-w, w, 0, 1}, {w, w, 1, 1}, {w, -w, 1, 0}};
        for (float[] c : corners) {
            buffer.addVertex(pose, c[0], h, c[1]).setColor(-1).setUv(c[2], c[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(0, 1, 0);
        }
    }
}
