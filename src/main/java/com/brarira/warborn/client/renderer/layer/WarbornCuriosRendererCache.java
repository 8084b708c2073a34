/*
 * Keeps one renderer per Item, built on first request and reused for every later frame. The two
 * render methods run the same three steps in order: m_102872_ on the parent model with the
 * renderer, prepForRender with the CHEST slot, then m_7695_. m_7695_ writes into a buffer chosen
 * from the renderer's texture for that item.
 */
package com.brarira.warborn.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.warborn.client.renderer.armor.WarbornBackpackRenderer;
import com.brarira.warborn.client.renderer.armor.WarbornGenericArmorRenderer;
import com.brarira.warborn.common.item.BackpackItem;
import com.brarira.warborn.common.item.WBArmorItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class WarbornCuriosRendererCache {
    /**
     * Entries are never removed, so each map grows by at most one renderer per distinct Item
     * instance passed in.
     */
    private static final Map<Item, WarbornGenericArmorRenderer> ARMOR_RENDERERS = new ConcurrentHashMap<>();
    private static final Map<Item, WarbornBackpackRenderer> BACKPACK_RENDERERS = new ConcurrentHashMap<>();

    private WarbornCuriosRendererCache() {
    }

    public static WarbornGenericArmorRenderer getArmorRenderer(WBArmorItem item) {
        // On a ConcurrentHashMap, computeIfAbsent runs the constructor at most once per key, even
        // if two threads ask at the same time.
        return ARMOR_RENDERERS.computeIfAbsent(item, ignored -> new WarbornGenericArmorRenderer(item));
    }

    public static WarbornBackpackRenderer getBackpackRenderer(BackpackItem item) {
        return BACKPACK_RENDERERS.computeIfAbsent(item, ignored -> new WarbornBackpackRenderer(item));
    }

    public static void renderArmor(WarbornGenericArmorRenderer renderer, WBArmorItem item, LivingEntity entity, ItemStack stack, HumanoidModel<?> parentModel, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The parent model step runs before prepForRender and drawing. The renderer is passed to
        // prepForRender twice, as its own argument and again as the last one.
        parentModel.m_102872_(renderer);
        // The slot is always CHEST, whichever curio slot the stack came from.
        renderer.prepForRender(entity, stack, EquipmentSlot.CHEST, renderer);
        renderer.m_7695_(poseStack, bufferSource.m_6299_(RenderType.m_110431_(renderer.getTextureLocation(item))), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public static void renderBackpack(WarbornBackpackRenderer renderer, BackpackItem item, LivingEntity entity, ItemStack stack, HumanoidModel<?> parentModel, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        parentModel.m_102872_(renderer);
        renderer.prepForRender(entity, stack, EquipmentSlot.CHEST, renderer);
        renderer.m_7695_(poseStack, bufferSource.m_6299_(RenderType.m_110431_(renderer.getTextureLocation(item))), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
