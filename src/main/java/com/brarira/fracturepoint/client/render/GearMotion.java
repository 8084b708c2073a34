package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.fracturepoint.gear.BulletHoles;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.item.FsbShieldItem;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side motion for the gear: an arm reach when the helmet lamp is
 * switched, a raise as the shield is brought up, a jolt when the shield
 * takes a new hole, a nudge when the shield light switches, and a
 * sprint blend.
 *
 * Everything is derived each tick from the items a player wears and
 * carries, so no network packet is needed.
 */
public final class GearMotion {
    /** Length of the lamp reach, in ticks. */
    private static final float REACH = 13f;

    /** Ticks for the shield to raise into view. */
    private static final float RAISE = 9f;

    /** Length of the jolt when the shield takes a hit, in ticks. */
    private static final float JOLT = 7f;

    /** Length of the nudge when the shield light switches, in ticks. */
    private static final float NUDGE = 8f;

    private GearMotion() {}

    private static final class State {
        boolean seen;
        boolean helmetLight;
        boolean shieldLight;
        boolean carrying;

        /** Hole-stamp count last tick; a rise is a fresh hit. */
        int holes;

        /**
         * Start ticks default to -1000, so every curve reads as long finished: at tickCount 0 the
         * elapsed time is already 1000 ticks, far past any length.
         */
        int reach = -1000;
        int raise = -1000;
        int jolt = -1000;
        int nudge = -1000;

        /** 0..1 sprint blend and its value last tick for interpolation. */
        float sprint;
        float sprintO;
    }

    /**
     * Keys are held weakly, so players the level no longer references drop out without explicit
     * removal.
     */
    private static final Map<Player, State> STATES = new WeakHashMap<>();

    public static void tick() {
        net.minecraft.client.multiplayer.ClientLevel level =
                Minecraft.getInstance().level;
        // With no level loaded all records are dropped, so the next world starts with every player
        // unseen.
        if (level == null) {
            STATES.clear();
            return;
        }

        for (Player player : level.players()) {
            State state = STATES.computeIfAbsent(player, p -> new State());

            ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
            boolean hasLamp = !helmet.isEmpty() && HelmetAccessories.lampSlot(helmet) != null;
            boolean helmetOn = hasLamp && HelmetAccessories.lightOn(helmet);
            ItemStack shield = FsbShieldItem.carried(player);
            boolean carrying = !shield.isEmpty();
            boolean shieldOn = carrying && FsbShieldItem.lightOn(shield);
            int holes = carrying ? BulletHoles.read(shield).size() : 0;

            // The first tick a player is seen only records a baseline, so gear already worn or
            // carried on arrival plays no motion.
            if (state.seen) {
                // Needs the lamp fitted now; taking the lamp off does not start a reach.
                if (hasLamp && helmetOn != state.helmetLight) {
                    state.reach = player.tickCount;
                    // only the local player gets the first-person lamp rig
                    if (player == Minecraft.getInstance().player) startLampRig(player);
                }
                // Raise starts on the tick a shield is first carried, not on every tick it stays
                // carried.
                if (carrying && !state.carrying) state.raise = player.tickCount;
                // Needs the shield carried on both ticks, so picking up an already lit shield
                // gives a raise and no nudge.
                if (carrying && state.carrying && shieldOn != state.shieldLight) {
                    state.nudge = player.tickCount;
                }
                // Only a rise in the hole count jolts; a lower count does not.
                if (carrying && state.carrying && holes > state.holes) {
                    state.jolt = player.tickCount;
                }
            }
            state.seen = true;
            state.helmetLight = helmetOn;
            state.shieldLight = shieldOn;
            state.carrying = carrying;
            state.holes = holes;

            // Kept before the update so sprint() can interpolate between the two values.
            state.sprintO = state.sprint;
            // Blend toward 1 while sprinting and not crouching.
            float want = player.isSprinting() && !player.isCrouching() ? 1f : 0f;
            // Steps of 0.2 per tick: a full blend from 0 to 1 takes 5 ticks.
            state.sprint = Mth.approach(state.sprint, want, 0.2f);
        }
    }

    /**
     * Ticks since start, plus the partial tick for smooth motion between ticks; start comes from
     * the same entity's tickCount.
     */
    private static float elapsed(LivingEntity entity, int start, float partial) {
        return entity.tickCount - start + partial;
    }

    private static State state(LivingEntity entity) {
        // Non-players get null, as does a player not yet seen by tick().
        return entity instanceof Player player ? STATES.get(player) : null;
    }

    /**
     * 0..1 for the shield raising into view, eased so it settles rather
     * than landing flat.
     */
    public static float raise(LivingEntity entity, float partial) {
        State state = state(entity);
        // Without a record the shield counts as fully raised.
        if (state == null) return 1f;
        float t = Mth.clamp(elapsed(entity, state.raise, partial) / RAISE, 0f, 1f);
        // Ease-out cubic: t = 0.5 gives 1 - 0.125 = 0.875.
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    /** A one-shot 0..1..0 curve: quick rise, slower fall. */
    private static float knock(float elapsed, float length) {
        float t = elapsed / length;
        // Zero outside the window, including before the start.
        if (t <= 0f || t >= 1f) return 0f;
        // Linear rise over the first 18%, then a squared fall. For JOLT = 7 the peak is at 1.26
        // ticks; at t = 0.59 the fall term is 0.5, giving 0.25.
        return t < 0.18f ? t / 0.18f : (1f - (t - 0.18f) / 0.82f) * (1f - (t - 0.18f) / 0.82f);
    }

    /** The shield jolt on the last hit it took. */
    public static float jolt(LivingEntity entity, float partial) {
        State state = state(entity);
        return state == null ? 0f : knock(elapsed(entity, state.jolt, partial), JOLT);
    }

    /** The nudge after the shield light was last switched. */
    public static float nudge(LivingEntity entity, float partial) {
        State state = state(entity);
        return state == null ? 0f : knock(elapsed(entity, state.nudge, partial), NUDGE);
    }

    /** 0..1 sprint blend, interpolated between ticks. */
    public static float sprint(LivingEntity entity, float partial) {
        State state = state(entity);
        return state == null ? 0f : Mth.lerp(partial, state.sprintO, state.sprint);
    }

    /** 0..1 for the reach arc: the arm rises, holds, then lowers. */
    public static float reach(LivingEntity entity, float partial) {
        State state = state(entity);
        if (state == null) return 0f;
        float t = elapsed(entity, state.reach, partial) / REACH;
        if (t <= 0f || t >= 1f) return 0f;
        // Rises over the first 30%, holds to 55%, lowers over the last 45%. With REACH = 13: up by
        // 3.9 ticks, held to 7.15, down by 13. At t = 0.15, rise is 0.5 and smoothstep keeps it
        // 0.5.
        float rise = t < 0.30f ? t / 0.30f
                : t < 0.55f ? 1f
                        : 1f - (t - 0.55f) / 0.45f;
        return rise * rise * (3f - 2f * rise); // smoothstep: eased in and out
    }

    /** Which arm reaches: the main arm while a shield is carried, the
     *   other arm otherwise.
     */
    public static HumanoidArm reachArm(LivingEntity entity) {
        // Read on every call, so the arm follows the shield if it is picked up or dropped
        // mid-reach.
        return FsbShieldItem.carried(entity).isEmpty()
                ? entity.getMainArm().getOpposite()
                : entity.getMainArm();
    }

    /**
     * Blends the reaching arm toward the reach pose.
     */
    public static void poseReach(LivingEntity entity, HumanoidModel<?> model, float partial) {
        // At s = 1 the arm takes the target pose fully; at 0.5 it sits halfway from the pose the
        // model already has.
        float s = reach(entity, partial);
        // Outside a reach the model pose is left untouched.
        if (s <= 0f) return;

        boolean leftArm = reachArm(entity) == HumanoidArm.LEFT;
        net.minecraft.client.model.geom.ModelPart arm = leftArm ? model.leftArm : model.rightArm;
        // Mirrors the sideways tilt between left and right arm.
        float side = leftArm ? 1f : -1f;
        // Raise the arm, following the head's pitch and yaw.
        arm.xRot = Mth.lerp(s, arm.xRot, -2.9f + model.head.xRot * 0.5f);
        arm.yRot = Mth.lerp(s, arm.yRot, model.head.yRot * 0.6f);
        arm.zRot = Mth.lerp(s, arm.zRot, side * 0.20f);

        // Keep the sleeve in step with the reaching arm.
        if (model instanceof net.minecraft.client.model.PlayerModel<?> player) {
            (leftArm ? player.leftSleeve : player.rightSleeve).copyFrom(arm);
        }
    }

    /* Rig item drawn in first person while the lamp reach plays. */
    private static final net.minecraft.resources.ResourceLocation LAMP_HAND =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("packengine",
                    "fracturepoint_lamp_hand");

    private static net.minecraft.world.item.ItemStack lampRig =
            net.minecraft.world.item.ItemStack.EMPTY;
    private static int lampStart = -1000;

    private static void startLampRig(Player player) {
        net.minecraft.world.item.Item rigged =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(LAMP_HAND);
        // Cleared first so a failed start leaves no earlier rig playing.
        lampRig = net.minecraft.world.item.ItemStack.EMPTY;
        // An id that is not registered resolves to the registry default, which fails this check,
        // and no rig is drawn.
        if (!(rigged instanceof com.brarira.packengine.common.item.PackEngineItem)) return;

        net.minecraft.world.item.ItemStack rig =
                com.brarira.packengine.client.PackEngineRig.stack(rigged,
                        "fracturepoint_lamp");
        // The clip side is chosen once, at the start of the reach.
        boolean right = reachArm(player) == net.minecraft.world.entity.HumanoidArm.RIGHT;
        // If the clip cannot play, lampRig stays empty and nothing is drawn.
        if (!com.brarira.packengine.client.PackEngineRig.play(rig,
                right ? "lamp_right" : "lamp_left", 0)) return;
        lampRig = rig;
        // Same clock that elapsed() reads in renderReach.
        lampStart = player.tickCount;
    }

    /**
     * Draws the lamp rig in first person until the reach ends.
     */
    public static void renderReach(PoseStack poseStack, MultiBufferSource buffers,
            int light, float partial) {
        net.minecraft.client.Minecraft minecraft =
                net.minecraft.client.Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || lampRig.isEmpty()) return;
        // Once the reach length has passed the rig is released, so it draws only during the reach.
        if (elapsed(player, lampStart, partial) >= REACH) {
            lampRig = net.minecraft.world.item.ItemStack.EMPTY;
            return;
        }
        // An invisible player draws no rig, but the timer still runs out.
        if (player.isInvisible()) return;

        // Push and pop leave the caller's pose stack as it was.
        poseStack.pushPose();
        poseStack.translate(0.56f, -0.52f, -0.72f);
        minecraft.getItemRenderer().renderStatic(player, lampRig,
                net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                false, poseStack, buffers, player.level(), light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                player.getId());
        poseStack.popPose();
    }

}
