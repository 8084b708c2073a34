// Stand-in for Minecraft's ItemInHandRenderer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * First-person hands: for each hand (main, then off) posts RenderHandEvent and, unless it was
 * cancelled, draws the held item at that hand's side of the view.
 */
public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                     LocalPlayer player, int light) {
        float pitch = player.getViewXRot(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            float swing = player.swingingArm == hand ? player.getAttackAnim(partialTick) : 0;
            // Equip progress is fixed at 0, unlike Minecraft, which passes the hand's lerped equip
            // height.
            RenderHandEvent event = NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, light,
                    partialTick, pitch, swing, 0, stack));
            // Empty hands draw nothing, where Minecraft draws the bare arm for an empty main hand.
            if (event.isCanceled() || stack.isEmpty()) continue;
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
            boolean right = arm == HumanoidArm.RIGHT;
            poseStack.pushPose();
            // Only the resting offset is applied; Minecraft also applies the swing and equip
            // transforms here.
            poseStack.translate(right ? 0.56f : -0.56f, -0.52f, -0.72f);
            ItemRenderer items = minecraft.getItemRenderer();
            items.renderStatic(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    !right, poseStack, buffers, player.level(), light, OverlayTexture.NO_OVERLAY, player.getId());
            poseStack.popPose();
        }
    }
}
