// Stand-in for Minecraft's PlayerRenderer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws a client player with its skin at 15/16 scale, showing the skin layers the player has turned
 * on; its first layer is the game's held-item layer (main and off hand at their arms).
 */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(slim), 0.5f);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                               float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                               float netHeadYaw, float headPitch) {
                boolean rightHanded = player.getMainArm() == HumanoidArm.RIGHT;
                drawHeld(player, rightHanded ? player.getMainHandItem() : player.getOffhandItem(), HumanoidArm.RIGHT, poseStack, buffers, light);
                drawHeld(player, rightHanded ? player.getOffhandItem() : player.getMainHandItem(), HumanoidArm.LEFT, poseStack, buffers, light);
            }
        });
    }

    /** The held-item layer's draw: the stack at the arm's hand, through the item renderer in that hand's third-person context. */
    private void drawHeld(AbstractClientPlayer player, ItemStack stack, HumanoidArm arm, PoseStack poseStack,
                          MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        boolean left = arm == HumanoidArm.LEFT;
        poseStack.pushPose();
        (left ? getModel().leftArm : getModel().rightArm).translateAndRotate(poseStack);
        // From the arm's frame to the fist, the item pointing forward, as the game's held-item layer places it.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90));
        poseStack.mulPose(Axis.YP.rotationDegrees(180));
        poseStack.translate((left ? -1 : 1) / 16f, 0.125f, -0.625f);
        ItemDisplayContext context = left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        Minecraft.getInstance().getItemRenderer().renderStatic(player, stack, context, left, poseStack, buffers,
                player.level(), light, OverlayTexture.NO_OVERLAY, player.getId() + context.ordinal());
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return player.getSkin().texture();
    }

    @Override
    protected void scale(AbstractClientPlayer player, PoseStack poseStack, float partialTick) {
        poseStack.scale(0.9375f, 0.9375f, 0.9375f);
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        // Set every frame, so a layer that hid a part for one frame doesn't keep it hidden.
        PlayerModel<AbstractClientPlayer> m = getModel();
        m.hat.visible = player.isModelPartShown(PlayerModelPart.HAT);
        m.jacket.visible = player.isModelPartShown(PlayerModelPart.JACKET);
        m.leftSleeve.visible = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        m.rightSleeve.visible = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        m.leftPants.visible = player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        m.rightPants.visible = player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
        if (NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this)).isCanceled()) return;
        super.render(player, entityYaw, partialTick, poseStack, buffers, light);
    }
}
