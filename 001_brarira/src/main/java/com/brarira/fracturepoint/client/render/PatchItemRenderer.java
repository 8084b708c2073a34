package com.brarira.warborn.client.patch;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.warborn.common.patch.PatchItemHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Item renderer that draws a patch as one flat textured square, using the client-side texture for
 * the patch id stored on the stack.
 */
public class PatchItemRenderer extends BlockEntityWithoutLevelRenderer {

    public PatchItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType,
                          PoseStack poseStack, MultiBufferSource buffer,
                          int combinedLight, int combinedOverlay) {

        String patchId = PatchItemHelper.getPatchId(stack);

        // A texture is requested on every render while the stack names a patch. Until the texture
        // is available, the quad below is skipped but the pose setup still runs.
        if (patchId != null) {
            PatchClientData.requestTexture(patchId);
        }

        ResourceLocation texture = patchId != null
                ? PatchClientData.getTexture(patchId)
                : null;

        poseStack.m_85836_();

        // GUI, ground and item-frame contexts get a nearly full-size quad pushed only 0.08
        // forward. Every other context gets a half-size quad centred in the unit cube. The quad
        // spans -0.5 to 0.5, so a scale of 0.92 gives a width of 0.92 and a scale of 0.5 gives
        // 0.5.
        boolean isGuiContext = transformType == ItemDisplayContext.GUI
                || transformType == ItemDisplayContext.GROUND
                || transformType == ItemDisplayContext.FIXED;

        if (isGuiContext) {
            poseStack.m_252880_(0.5f, 0.5f, 0.08f);
            poseStack.m_85841_(0.92f, 0.92f, 0.92f);
        } else {
            poseStack.m_252880_(0.5f, 0.5f, 0.5f);
            poseStack.m_85841_(0.5f, 0.5f, 0.5f);
        }

        if (texture != null) {
            RenderType baseRenderType = RenderType.m_110458_(texture);
            // Foil stacks go through the glint-aware buffer. All other stacks use the plain buffer
            // for the same render type.
            VertexConsumer vc = stack.m_41790_()
                    ? ItemRenderer.m_115222_(buffer, baseRenderType, true, true)
                    : buffer.m_6299_(baseRenderType);

            renderQuad(poseStack, vc, combinedLight);
        }

        poseStack.m_85849_();
    }

    /**
     * Emits one square centred on the origin at z = 0 with its normal along +Z. The corners run
     * bottom-left, bottom-right, top-right, top-left. V is 1 at y = -s and 0 at y = +s, so the
     * texture's top row lands at the top edge.
     */
    private static void renderQuad(PoseStack poseStack, VertexConsumer vc, int light) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        PoseStack.Pose pose = poseStack.m_85850_();
        float s = 0.5f;
        float nx = 0f, ny = 0f, nz = 1f;

        vc.m_252986_(matrix, -s, -s, 0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0f, 1f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();

        vc.m_252986_(matrix, s, -s, 0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1f, 1f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();

        vc.m_252986_(matrix, s, s, 0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(1f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();

        vc.m_252986_(matrix, -s, s, 0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(0f, 0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
    }

    /**
     * Takes both constructor arguments from the running client, so it can only be called once the
     * client instance exists.
     */
    public static PatchItemRenderer create() {
        Minecraft mc = Minecraft.m_91087_();
        return new PatchItemRenderer(
                mc.m_167982_(),
                mc.m_167973_()
        );
    }
}
