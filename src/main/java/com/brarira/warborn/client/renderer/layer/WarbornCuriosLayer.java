/*
 * Render layer for Curios items on humanoid entities. For each visible curio that isSupportedCurio
 * accepts, it draws the item through a renderer taken from WarbornCuriosRendererCache, using the
 * model from m_117386_. Backpacks are drawn only from the "backpack" or "back" slots. WBArmorItem
 * pieces are drawn only when their armor type names a uniform or shoulderpads.
 */
package com.brarira.warborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.warborn.common.item.BackpackItem;
import com.brarira.warborn.common.item.WBArmorItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public class WarbornCuriosLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    public WarbornCuriosLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    /**
     * If the entity has no curios inventory, the ifPresent body never runs and nothing is drawn.
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> {
            // The predicate narrows the search to backpacks and qualifying armor. The checks
            // inside the loop then decide, slot by slot, what actually gets drawn.
            for (SlotResult slotResult : handler.findCurios(WarbornCuriosLayer::isSupportedCurio)) {
                // Curios in slots whose slot context is not visible are skipped, even when they
                // are supported.
                if (!slotResult.slotContext().visible()) {
                    continue;
                }

                ItemStack stack = slotResult.stack();
                String slotId = slotResult.slotContext().identifier();

                if (stack.m_41720_() instanceof BackpackItem backpack) {
                    // A backpack found in any other slot is skipped without drawing.
                    if (!"backpack".equals(slotId) && !"back".equals(slotId)) {
                        continue;
                    }
                    WarbornCuriosRendererCache.renderBackpack(
                            WarbornCuriosRendererCache.getBackpackRenderer(backpack),
                            backpack,
                            entity,
                            stack,
                            m_117386_(),
                            poseStack,
                            bufferSource,
                            packedLight
                    );
                    // The continue keeps a backpack stack out of the armor branch below.
                    continue;
                }

                if (stack.m_41720_() instanceof WBArmorItem armor) {
                    String armorType = armor.getArmorType();
                    // This repeats the type test in isSupportedCurio. It matches substrings and is
                    // case-sensitive, so "desert_uniform" passes but "Uniform" does not.
                    if (!armorType.contains("uniform") && !armorType.contains("shoulderpads")) {
                        continue;
                    }
                    WarbornCuriosRendererCache.renderArmor(
                            WarbornCuriosRendererCache.getArmorRenderer(armor),
                            armor,
                            entity,
                            stack,
                            m_117386_(),
                            poseStack,
                            bufferSource,
                            packedLight
                    );
                }
            }
        });
    }

    /**
     * Any change to which armor types qualify must be made both here and in the loop, or items
     * will be selected and then skipped.
     */
    private static boolean isSupportedCurio(ItemStack stack) {
        if (stack.m_41720_() instanceof BackpackItem) {
            return true;
        }
        if (stack.m_41720_() instanceof WBArmorItem armor) {
            String armorType = armor.getArmorType();
            return armorType.contains("uniform") || armorType.contains("shoulderpads");
        }
        return false;
    }
}
