package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.brarira.fracturepoint.item.FsbShieldItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * First-person handling of a carried shield: draws it in place of the off-hand, cants a drawn gun beside it,
 * hides covered hands, scales recoil and adjusts movement while braced.
 */
@EventBusSubscriber(modid = "fracturepoint", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ShieldView {

	/* Off-hand offsets at idle and at full aim */
	private static final float IDLE_X = 0.45F;
	private static final float IDLE_Y = -0.03F;
	private static final float IDLE_Z = 0.62F;
	private static final float AIM_X = 0.345F;
	private static final float AIM_Y = 0.0F;
	private static final float AIM_Z = 0.42F;
	private static final float WINDOW = 30.75F;
	private static final float CANT_IDLE = 20F;
	private static final float CANT_AIM = 28F;
	private static final float PIVOT_X = 0.18F;
	private static final float PIVOT_Y = -0.15F;
	private static final float PIVOT_Z = -0.4F;
	/** Recoil scales while carrying a shield. */
	public static final float RECOIL_PITCH = 1.6F;
	public static final float RECOIL_YAW = 2.0F;
	/** Recoil scales while crouched and aiming with a shield. */
	public static final float RESTED_PITCH = 0.75F;
	public static final float RESTED_YAW = 1.5F;
	/* Off-hand offsets while braced, and the movement input multiplier applied when braced. */
	private static final float BRACE_X = 0.03F;
	private static final float BRACE_Y = 0F;
	private static final float BRACE_Z = 0.40F;
	private static final float BRACE_WALK = 2.25F;

	/**
	 * Per-frame state shared between cant() and onRenderHand. cant() sets gunDrawn and aim, and
	 * the off-hand render consumes them, so cant() must run earlier in the same frame.
	 */
	private static float brace;
	private static long braceNanos;
	private static float aim;
	private static boolean gunDrawn;

	private ShieldView() {}

	private static boolean carrying() {
		final LocalPlayer player = Minecraft.getInstance().player;
		return player != null && !FsbShieldItem.carried(player).isEmpty();
	}

	/** Cants the drawn gun around a pivot while a shield is carried, less when aimed. Records the aim progress
	 * for the shield drawn this frame and pushes a pose the caller must pop; returns false and pushes nothing
	 * when no shield is carried. */
	public static boolean cant(final PoseStack poseStack, final float aimProgress) {
		final LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || FsbShieldItem.carried(player).isEmpty()) return false;
		aim = Mth.clamp(aimProgress, 0F, 1F);
		gunDrawn = true;
		final float notAim = 1F - aim;
		// The pivot shrinks to the origin as aim reaches 1, so a fully aimed gun cants in place.
		final float px = PIVOT_X * notAim;
		final float py = PIVOT_Y * notAim;
		final float pz = PIVOT_Z * notAim;
		poseStack.pushPose();
		/* Follow the reaching arm's lift when it is the main arm. */
		final float lift = GearMotion.reachArm(player) == player.getMainArm()
				? GearMotion.reach(player, Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true)) : 0F;
		poseStack.translate(0F, -0.22F * lift, 0.05F * lift);
		poseStack.mulPose(Axis.XP.rotationDegrees(-14F * lift));
		// Translate, rotate, translate back: the roll turns about the pivot rather than the
		// origin.
		poseStack.translate(px, py, pz);
		// The cant is 20 degrees at aim 0, 24 at aim 0.5 and 28 at aim 1, rolled away from the
		// shield side.
		poseStack.mulPose(Axis.ZP.rotationDegrees(-FsbShieldItem.side(player) * Mth.lerp(aim, CANT_IDLE, CANT_AIM)));
		poseStack.translate(-px, -py, -pz);
		// The pose pushed above stays open; the caller pops it.
		return true;
	}

	/** Whether the given hand should be hidden: the arm that is reaching, or the hand on the shield's side. */
	public static boolean hideHand(final boolean leftHand) {
		final LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) return false;
		/* The reaching arm is hidden while it reaches. */
		if (GearMotion.reach(player, Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true)) > 0F
				&& leftHand == (GearMotion.reachArm(player) == HumanoidArm.LEFT)) return true;
		if (FsbShieldItem.carried(player).isEmpty()) return false;
		return leftHand == FsbShieldItem.side(player) > 0F;
	}

	/** Recoil multiplier: 1 without a shield, {@code rested} when crouched and mostly aimed, else {@code shielded}. */
	public static float recoil(final float shielded, final float rested) {
		if (!carrying()) return 1F;
		// More than half aimed while crouching uses the rested scale.
		return Minecraft.getInstance().player.isCrouching() && aim > 0.5F ? rested : shielded;
	}

	/** Eases the brace factor toward the braced state using wall-clock time, then smooths it. */
	private static float braceAnim(final LocalPlayer player) {
		final long now = System.nanoTime();
		// On the first call braceNanos is 0, so dt is 0. dt is capped at 0.1 s, so after a stall
		// the step is at most 1.2, clamped to 1.
		final float dt = braceNanos == 0 ? 0F : Math.min(0.1F, (now - braceNanos) / 1_000_000_000F);
		braceNanos = now;
		// At 60 fps dt is about 0.0167, so each frame closes about 20% of the remaining gap.
		brace += ((FsbShieldItem.braced(player) ? 1F : 0F) - brace) * Math.min(1F, dt * 12F);
		// Smoothstep 3b² - 2b³: b 0.25 gives about 0.156, b 0.5 gives 0.5, and the ends stay at 0
		// and 1.
		return brace * brace * (3F - 2F * brace);
	}

	/** 0..1..0 across an off-hand swing, used to push the shield out as a bash. */
	public static float bash(final LivingEntity entity, final float partialTick) {
		// sin(progress * π) is 0 at the start and end of the swing and 1 at its midpoint.
		return entity.swinging && entity.swingingArm == InteractionHand.OFF_HAND
				? Mth.sin(entity.getAttackAnim(partialTick) * (float) Math.PI) : 0F;
	}

	@SubscribeEvent
	public static void onMovementInput(final MovementInputUpdateEvent event) {
		/* Not while riding. */
		if (!FsbShieldItem.braced(event.getEntity()) || event.getEntity().isPassenger()) return;
		/* Scales movement input while braced. */
		event.getInput().leftImpulse *= BRACE_WALK;
		event.getInput().forwardImpulse *= BRACE_WALK;
	}

	/**
	 * Lowest priority and receiveCanceled make this run after other listeners, even when they
	 * cancelled the event.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void onRenderHand(final RenderHandEvent event) {
		// The main-hand event only draws the reaching arm and never reaches the shield code below.
		if (event.getHand() == InteractionHand.MAIN_HAND) {
			/* Draw the reaching arm; hide an empty main hand while it is the one reaching. */
			GearMotion.renderReach(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
					event.getPartialTick());
			final LocalPlayer self = Minecraft.getInstance().player;
			if (self != null && self.getMainHandItem().isEmpty() && GearMotion.reachArm(self) == self.getMainArm()
					&& GearMotion.reach(self, event.getPartialTick()) > 0F) event.setCanceled(true);
			return;
		}
		if (event.getHand() != InteractionHand.OFF_HAND) return;

		// gunDrawn is cleared before any early return so a flag from this frame cannot carry into
		// the next.
		final boolean gun = gunDrawn;
		gunDrawn = false;
		final LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) return;
		final ItemStack shield = FsbShieldItem.carried(player);
		if (shield.isEmpty()) return;
		// Cancels the vanilla off-hand draw; the shield is drawn in its place.
		event.setCanceled(true);

		/* Aim only counts when cant() ran for a drawn gun this frame. */
		final float aimed = gun ? aim : 0F;
		final float bracing = braceAnim(player);
		final float punch = bash(player, event.getPartialTick());
		final float s = FsbShieldItem.side(player);
		final PoseStack poseStack = event.getPoseStack();
		poseStack.pushPose();

		final float partial = event.getPartialTick();
		final float equip = event.getEquipProgress();
		final float sprint = GearMotion.sprint(player, partial) * (1F - aimed);
		final float jolt = GearMotion.jolt(player, partial);
		final float nudge = GearMotion.nudge(player, partial);
		// While equipping, the shield stays at least as low as the equip progress.
		final float down = Math.max(equip, 1F - GearMotion.raise(player, partial));
		final float walk = player.walkDist + (player.walkDist - player.walkDistO) * partial;
		// Aiming or bracing cuts the view bob by up to 60%.
		final float bob = Mth.lerp(partial, player.oBob, player.bob) * (1F - 0.6F * Math.max(aimed, bracing));
		final float sx = Mth.sin(walk * (float) Math.PI) * bob * 0.05F;
		final float sy = -Math.abs(Mth.cos(walk * (float) Math.PI)) * bob * 0.04F;
		final float breath = Mth.sin((player.tickCount + partial) * 0.07F) * 0.006F * (1F - aimed);

		/* Blend idle, aimed and braced offsets, then add sprint, walking sway, breathing and bash. */
		poseStack.translate(-s * (Mth.lerp(bracing, Mth.lerp(aimed, IDLE_X, AIM_X), BRACE_X) + 0.12F * sprint) + sx,
				Mth.lerp(bracing, Mth.lerp(aimed, IDLE_Y, AIM_Y), BRACE_Y)
						- 0.60F * down - 0.16F * sprint + sy + breath,
				-Mth.lerp(bracing, Mth.lerp(aimed, IDLE_Z, AIM_Z), BRACE_Z) + 0.07F * jolt - 0.38F * punch);
		// The scale follows the offsets, so they are in view units, not scaled ones.
		final float scale = 0.72F;
		poseStack.scale(scale, scale, scale);
		/* Sprint yaw, lowering and bash pitch, and a roll from walking, nudge and a quick jolt wobble. */
		final float roll = Mth.sin((player.tickCount + partial) * 2.2F) * jolt;
		poseStack.mulPose(Axis.YP.rotationDegrees(s * 22F * sprint));
		poseStack.mulPose(Axis.XP.rotationDegrees(-40F * down - 8F * sprint + 7F * jolt - 12F * punch));
		poseStack.mulPose(Axis.ZP.rotationDegrees(s * (Mth.sin(walk * (float) Math.PI) * bob * 3F + 5F * nudge + 2.5F * roll)));
		/* Turn the model to face the view and drop it to the hand. */
		poseStack.mulPose(Axis.YP.rotationDegrees(-90F));
		// The drop comes after the turn so it moves along the turned model's Y axis.
		poseStack.translate(0F, -1.921875F, 0F);

		FsbShieldRenderer.draw(shield, poseStack, event.getMultiBufferSource(), event.getPackedLight(),
				OverlayTexture.NO_OVERLAY);
		poseStack.popPose();
	}
}
