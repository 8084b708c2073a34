package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.brarira.fracturepoint.gear.ShieldGuard;
import com.brarira.fracturepoint.item.FsbShieldItem;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the carried shield on the player model, held in front of the body on the off-hand side.
 * Offsets are given in blocks and divided by the player model's 0.9375 scale.
 */
public class ShieldLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	/**
	 * Player model scale: offsets in blocks are divided by it, so 0.50 forward becomes about 0.533
	 * model units.
	 */
	private static final float UNIT = 0.9375F;
	private static final float ORIGIN = 1.501F;
	private static final float GRIP = 0.75F;

	public ShieldLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void render(final PoseStack poseStack, final MultiBufferSource buffers, final int light,
			final AbstractClientPlayer player, final float limbSwing, final float limbSwingAmount,
			final float partialTick, final float ageInTicks, final float netHeadYaw, final float headPitch) {
		final ItemStack shield = FsbShieldItem.carried(player);
		// Nothing is drawn for an empty stack, or for an invisible or sleeping player; pose() also
		// skips sleeping players, so the arm and the plate agree.
		if (shield.isEmpty() || player.isInvisible() || player.isSleeping()) return;

		poseStack.pushPose();
		// Flips Y and Z, so the offsets below are given in this flipped frame.
		poseStack.mulPose(Axis.XP.rotationDegrees(180));
		final float s = FsbShieldItem.side(player); /* sign of the off-hand side */
		/* Walking bob and idle breathing. */
		final float swing = Mth.cos(limbSwing * 0.6662F * 2) * limbSwingAmount * 0.025F;
		final float breath = Mth.sin(ageInTicks * 0.08F) * 0.006F;
		/* Raised guard versus lowered carry, plus sprint, jolt and nudge offsets. */
		final float down = 1F - GearMotion.raise(player, partialTick);
		final float sprint = GearMotion.sprint(player, partialTick);
		final float jolt = GearMotion.jolt(player, partialTick);
		final float nudge = GearMotion.nudge(player, partialTick);
		// Raised with no sprint, y is 0.24 plus bob; fully lowered (down 1) it is 0.24 - 0.45 =
		// -0.21.
		final float y = 0.23999998F + (swing + breath) - 0.45F * down - 0.08F * sprint;
		/* An off-hand swing pushes the plate out as a bash. */
		final float bash = ShieldView.bash(player, partialTick);
		/* Offsets in blocks, converted to the player model's scale. */
		poseStack.translate((ShieldGuard.aside(player) + s * (0.10F * down + 0.12F * sprint)) / UNIT,
				y / UNIT - ORIGIN, (0.50F - 0.30F * down - 0.16F * sprint - 0.07F * jolt + 0.45F * bash) / UNIT);
		/* Rotate about a pivot 0.8 above the plate. */
		poseStack.translate(0, 0.8F, 0);
		/* Yaw outward when sprinting, stride sway and roll, nudge press. */
		final float swingRoll = Mth.sin(limbSwing * 0.6662F) * limbSwingAmount;
		// Yaw, then pitch, then roll; reordering these changes the final pose.
		poseStack.mulPose(Axis.YP.rotationDegrees(s * (28F * sprint + 4F * swingRoll)));
		// A fully lowered shield tips 55 degrees; sprint adds 10 and jolt pulls back 9.
		poseStack.mulPose(Axis.XP.rotationDegrees(55F * down + 10F * sprint - 9F * jolt));
		poseStack.mulPose(Axis.ZP.rotationDegrees(s * (2.5F * swingRoll + 4F * nudge)));
		// Undoes the 0.8 lift so the rotations turn about that pivot; both values must stay equal.
		poseStack.translate(0, -0.8F, 0);
		// Scaling comes after the pivot, so the pivot and offsets above are unscaled.
		final float scale = 0.768F;
		poseStack.scale(scale, scale, scale);
		poseStack.mulPose(Axis.YP.rotationDegrees(90));
		// Overlay with zero whiteness keeps the entity's hurt tint but adds no white flash.
		FsbShieldRenderer.draw(shield, poseStack, buffers, light, LivingEntityRenderer.getOverlayCoords(player, 0F));
		poseStack.popPose();
	}

	/** Poses the arm holding the shield: forward across the body, on whichever side the shield is carried. */
	public static void pose(final LivingEntity entity, final EntityModel<?> model, final float partialTick) {
		if (!(model instanceof HumanoidModel<?> human) || entity.isSleeping()) return;
		// The reach pose is applied even when no shield is carried.
		GearMotion.poseReach(entity, human, partialTick);
		if (FsbShieldItem.carried(entity).isEmpty()) return;
		// A positive side means the shield is on the left arm.
		final boolean left = FsbShieldItem.side(entity) > 0F;
		final ModelPart limb = left ? human.leftArm : human.rightArm;
		/* Arm up for the raised guard, lower when carried down; crouching lowers it further. */
		final float down = 1F - GearMotion.raise(entity, partialTick);
		// Raised, standing, with no sprint or jolt, this gives -0.95 rad; fully lowered it gives
		// -0.20, and crouching adds 0.4 on top.
		limb.xRot = -0.95F + (human.crouching ? 0.4F : 0F) + 0.75F * down
				+ 0.30F * GearMotion.sprint(entity, partialTick) + 0.22F * GearMotion.jolt(entity, partialTick);
		limb.yRot = left ? 0.35F : -0.35F;
		limb.zRot = 0F;
		// Only PlayerModel has sleeves; the sleeve copies the arm so the outer layer follows it.
		if (model instanceof PlayerModel<?> full) (left ? full.leftSleeve : full.rightSleeve).copyFrom(limb);
	}
}
