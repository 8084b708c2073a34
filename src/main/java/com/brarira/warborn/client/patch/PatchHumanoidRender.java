/*
 * Draws each patch attached to the entity's head and chest armor as a textured square, placed
 * relative to a model part chosen by slot. For every patch id it checks the client cache,
 * requesting a missing texture and skipping that id for now. It then sums three position and scale
 * sources: the catalog entry, the fixed armor-type table and the live client deltas. Nothing is
 * drawn until a non-empty catalog has arrived.
 */
package com.brarira.warborn.client.patch;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.brarira.warborn.common.item.WBArmorItem;
import com.brarira.warborn.common.network.PatchCatalogPacket;
import com.brarira.warborn.common.patch.PatchAttachment;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Shared patch quad rendering for {@link HumanoidModel} and armor stand models.
 */
public final class PatchHumanoidRender {

    private PatchHumanoidRender() {}

    public static <M extends LivingEntity> void renderPatches(
            HumanoidModel<M> model,
            M entity,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight) {
        if (!PatchClientData.isCatalogReady()) {
            return;
        }
        renderSlot(model, entity, EquipmentSlot.HEAD, poseStack, buffer, packedLight);
        renderSlot(model, entity, EquipmentSlot.CHEST, poseStack, buffer, packedLight);
    }

    private static <M extends LivingEntity> void renderSlot(
            HumanoidModel<M> model,
            M entity,
            EquipmentSlot slot,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight) {
        ItemStack armorStack = entity.m_6844_(slot);
        if (armorStack.m_41619_() || PatchAttachment.isEmpty(armorStack)) {
            return;
        }

        // index counts every patch id, skipped ones included, so a patch's depth step follows its
        // place in the attached list.
        int index = 0;
        for (String patchId : PatchAttachment.getPatchIds(armorStack)) {
            if (!PatchClientData.hasTexture(patchId)) {
                // While a texture is missing, this only requests it. The patch appears once a
                // later pass finds the texture registered.
                PatchClientData.requestTexture(patchId);
                index++;
                continue;
            }

            PatchCatalogPacket.PatchEntry def = PatchClientData.getDefinition(patchId);
            if (def == null) {
                index++;
                continue;
            }
            // A patch is drawn only in the slot its catalog entry names. A chest patch on a helmet
            // is skipped, not moved.
            if (slot == EquipmentSlot.HEAD && !"head".equals(def.slot())) {
                index++;
                continue;
            }
            if (slot == EquipmentSlot.CHEST && !"chest".equals(def.slot())) {
                index++;
                continue;
            }

            ResourceLocation texture = PatchClientData.getTexture(patchId);
            if (texture == null) {
                index++;
                continue;
            }

            // Armor that is not a WBArmorItem uses an empty type, which gets ZERO offsets and an
            // unstored live set.
            String armorType = armorStack.m_41720_() instanceof WBArmorItem wb ? wb.getArmorType() : "";
            String slotName = slot == EquipmentSlot.HEAD ? "head" : "chest";
            PatchArmorTypeAdjustments.Offset armorOffset =
                    PatchArmorTypeAdjustments.get(armorType, slot);
            PatchAdjustClientState.LiveAdjust live =
                    PatchAdjustClientState.getLive(armorType, slotName);

            poseStack.m_85836_();
            // Head patches use f_102808_ and chest patches use f_102810_, through m_104299_,
            // before any offset is applied.
            if (slot == EquipmentSlot.HEAD) {
                model.f_102808_.m_104299_(poseStack);
            } else {
                model.f_102810_.m_104299_(poseStack);
            }

            float ox = def.offsetX() + armorOffset.x() + live.dx;
            float oy = def.offsetY() + armorOffset.y() + live.dy;
            // Each later patch moves 0.002 further along z, so patches at the same spot sit at
            // slightly different depths. Example: catalog z 0.05, frontline armor 0.030, no live
            // delta, third patch (index 2) gives 0.05 + 0.030 + 0.004 = 0.084.
            float oz = def.offsetZ() + armorOffset.z() + live.dz + (index * 0.002f);
            poseStack.m_252880_(ox, oy, oz);

            // Rotations follow the translation in rotX, rotY, rotZ order, and zero angles are
            // skipped. The order matters because rotations do not commute.
            if (def.rotX() != 0.0f) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(def.rotX()));
            }
            if (def.rotY() != 0.0f) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(def.rotY()));
            }
            if (def.rotZ() != 0.0f) {
                poseStack.m_252781_(Axis.f_252403_.m_252977_(def.rotZ()));
            }

            // Scale is summed, not multiplied, and applied on all three axes. A catalog scale of
            // 0.25 with frontline -0.030 and live ds 0.01 gives 0.23, so the square is 0.23 units
            // wide.
            float scale = def.scale() + armorOffset.scale() + live.dscale;
            poseStack.m_85841_(scale, scale, scale);

            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
            renderQuad(poseStack, consumer, packedLight);

            poseStack.m_85849_();
            index++;
        }
    }

    /**
     * Emits a square of side 1 centred on the origin in the z=0 plane, with corners (-0.5,-0.5),
     * (0.5,-0.5), (0.5,0.5), (-0.5,0.5). Each vertex gets 255 in all four m_6122_ channels, 0/1
     * values for m_7421_ that match its corner, the given light and the vector (0,0,1).
     */
    private static void renderQuad(PoseStack poseStack, VertexConsumer consumer, int packedLight) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        PoseStack.Pose last = poseStack.m_85850_();
        float half = 0.5f;
        float nx = 0.0f;
        float ny = 0.0f;
        float nz = 1.0f;

        consumer.m_252986_(pose, -half, -half, 0).m_6122_(255, 255, 255, 255).m_7421_(0, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(last.m_252943_(), nx, ny, nz)
                .m_5752_();
        consumer.m_252986_(pose, half, -half, 0).m_6122_(255, 255, 255, 255).m_7421_(1, 0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(last.m_252943_(), nx, ny, nz)
                .m_5752_();
        consumer.m_252986_(pose, half, half, 0).m_6122_(255, 255, 255, 255).m_7421_(1, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(last.m_252943_(), nx, ny, nz)
                .m_5752_();
        consumer.m_252986_(pose, -half, half, 0).m_6122_(255, 255, 255, 255).m_7421_(0, 1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(last.m_252943_(), nx, ny, nz)
                .m_5752_();
    }
}
