// Stand-in for TACZ's first-person gun drawing (TACZ isn't available here): the methods the shield mixins target, plain.
package com.tacz.guns.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/** Draws a held gun in first person instead of the vanilla main hand: the gun, then both arms holding it. */
@EventBusSubscriber(modid = "tacz", value = Dist.CLIENT)
public final class FirstPersonRenderGunEvent {
    /** 0 at the hip, 1 fully aimed; eases toward whether the gun is being used (aimed). */
    private static float aim;

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (event.getHand() != InteractionHand.MAIN_HAND || player == null || !(event.getItemStack().getItem() instanceof IGun)) return;
        event.setCanceled(true);
        aim += ((player.isUsingItem() ? 1F : 0F) - aim) * 0.3F;
        renderGun(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), event.getItemStack(), aim);
    }

    /** Draws the gun, moved from the right hip to the middle of the view as it is aimed, and the arms on it. */
    public static void renderGun(PoseStack poseStack, MultiBufferSource buffers, int light, ItemStack gun, float aimingProgress) {
        Minecraft mc = Minecraft.getInstance();
        poseStack.pushPose();
        poseStack.translate(Mth.lerp(aimingProgress, 0.45F, 0F), Mth.lerp(aimingProgress, -0.5F, -0.3F), -0.7F);
        mc.getItemRenderer().renderStatic(gun, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, light, OverlayTexture.NO_OVERLAY,
                poseStack, buffers, mc.level, 0);
        renderHand(poseStack, buffers, light, false);
        renderHand(poseStack, buffers, light, true);
        poseStack.popPose();
    }

    /** Draws one of the local player's arms where it holds the gun: the right on the grip, the left under the barrel. */
    public static void renderHand(PoseStack poseStack, MultiBufferSource buffers, int light, boolean left) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player) instanceof PlayerRenderer renderer)) return;
        ModelPart arm = left ? renderer.getModel().leftArm : renderer.getModel().rightArm;
        poseStack.pushPose();
        poseStack.translate(left ? -0.2F : 0.05F, -0.15F, left ? -0.35F : 0.1F);
        arm.render(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(player.getSkin().texture())), light, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
