package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.common.armor.PackEngineArmorItem;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Draws pack armor worn in a Curios slot the way worn armor is drawn: through packengine's armor
 * renderer, following the wearer's model parts, with every armor hook applied.
 */
public class GearCurioRenderer implements ICurioRenderer {
    private final PackEngineArmorItem item;

    public GearCurioRenderer(PackEngineArmorItem item) {
        this.item = item;
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(
            ItemStack stack, SlotContext slotContext, PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffers, int light,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // A wearer without a humanoid model gets the armor bones at rest.
        HumanoidModel<?> parent = renderLayerParent.getModel() instanceof HumanoidModel<?> humanoid ? humanoid : null;
        PackEngineArmorRenderer.render(stack, slotContext.entity(), item.definition().renderAs(), parent,
                poseStack, buffers, light, stack.hasFoil());
    }
}
