/*
 * Draws a patch item as one flat textured square. renderByItem looks up the stack's texture
 * through PatchTextures and shifts and scales the pose for the display context. renderQuad then
 * writes four vertices into a plain buffer, or into a foil buffer for glinting stacks. pushPose
 * and popPose bracket every transform, so the caller's pose stack is left as it was. Stacks with
 * no texture draw nothing.
 */
package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Item renderer that draws a patch as one flat textured square, using the texture
 * {@link PatchTextures} gives the stack.
 */
public class PatchItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Takes both constructor arguments from the running client, so it can only be made once the
     * client instance exists.
     */
    public PatchItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                          PoseStack poseStack, MultiBufferSource buffer,
                          int combinedLight, int combinedOverlay) {

        // Anything that is not a patch has no texture: the quad below is skipped but the pose
        // setup still runs.
        ResourceLocation texture = PatchTextures.texture(stack);

        // Every translate and scale below is undone by the popPose at the end. No return sits
        // between the two, so the push and the pop always pair up.
        poseStack.pushPose();

        // GUI, GROUND and FIXED all take the same near-full-size layout. Every other context, such
        // as hands or the head, takes the half-size branch.
        boolean isGuiContext = transformType == ItemDisplayContext.GUI
                || transformType == ItemDisplayContext.GROUND
                || transformType == ItemDisplayContext.FIXED;

        if (isGuiContext) {
            // The quad spans -0.5..0.5, so at scale 0.92 centred on 0.5 it covers 0.04..0.96 of
            // the item space. It also sits 0.08 forward on z.
            poseStack.translate(0.5f, 0.5f, 0.08f);
            poseStack.scale(0.92f, 0.92f, 0.92f);
        } else {
            // At scale 0.5 centred in the block, the quad covers 0.25..0.75 on x and y, at
            // mid-depth.
            poseStack.translate(0.5f, 0.5f, 0.5f);
            poseStack.scale(0.5f, 0.5f, 0.5f);
        }

        if (texture != null) {
            // The NoCull type keeps both faces of the single quad visible, so the patch does not
            // vanish when seen from behind.
            RenderType baseRenderType = RenderType.entityCutoutNoCull(texture);
            // Stacks with hasFoil get a foil buffer wrapped around the same base render type,
            // which adds the glint over the texture.
            VertexConsumer vc = stack.hasFoil()
                    ? ItemRenderer.getFoilBuffer(buffer, baseRenderType, true, true)
                    : buffer.getBuffer(baseRenderType);

            renderQuad(poseStack, vc, combinedLight);
        }

        poseStack.popPose();
    }

    /**
     * Writes four vertices from bottom-left, to bottom-right, to top-right, to top-left. V is 1 at
     * y = -s and 0 at y = +s, so the top row of the image lands at the top of the square. Every
     * vertex is opaque white with no overlay and the supplied light. Each normal is +Z, run
     * through the current pose so lighting follows the transforms.
     */
    private static void renderQuad(PoseStack poseStack, VertexConsumer vc, int light) {
        Matrix4f matrix = poseStack.last().pose();
        PoseStack.Pose pose = poseStack.last();
        // s is the half-width, so the quad is a 1x1 square centred on the pose origin at z = 0.
        float s = 0.5f;
        float nx = 0f, ny = 0f, nz = 1f;

        vc.addVertex(matrix, -s, -s, 0f)
                .setColor(255, 255, 255, 255)
                .setUv(0f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);

        vc.addVertex(matrix, s, -s, 0f)
                .setColor(255, 255, 255, 255)
                .setUv(1f, 1f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);

        vc.addVertex(matrix, s, s, 0f)
                .setColor(255, 255, 255, 255)
                .setUv(1f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);

        vc.addVertex(matrix, -s, s, 0f)
                .setColor(255, 255, 255, 255)
                .setUv(0f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
