package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.pack.AccessoryDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * World-space positions and directions of helmet lamp beams. While the level is drawn, the helmet
 * render measures where the lamp sits; beams are aimed from that measurement, or from the last one
 * taken relative to the head, or from a fixed guess.
 */
public final class HelmetBeams {
    /** The helmet's lit lamp: its slot, fitting, tilt, and a key naming that combination. */
    public record Lit(String slot, AccessoryDefinition fitted, float tilt, String key) {}

    /** Where a player's lamp was last measured in the world, and in which frame. */
    private record Seen(Vec3 at, Vector3f dir, int frame) {}

    /** How many frames a measurement stays usable. */
    private static final int FRESH = 3;
    /** Fallback lamp offset from the eye until one has been measured. */
    private static final float GUESS_SIDE = 0.14f, GUESS_UP = 0.3f, GUESS_AHEAD = 0.2f;

    /**
     * Keyed by entity id. Stale entries are pruned only every 200 frames in nextFrame.
     */
    private static final Map<Integer, Seen> SEEN = new HashMap<>();
    /** Last measured eye-to-lamp offset and lamp direction in the wearer's head frame, per {@link Lit#key()}. */
    private static final Map<String, Vector3f[]> LOCAL = new HashMap<>();
    private static boolean enabled;
    private static boolean inLevel;
    /**
     * Until enable supplies a check, no shadow pass is ever reported.
     */
    private static BooleanSupplier shadowPass = () -> false;
    private static int frame;

    private HelmetBeams() {}

    public static void enable(BooleanSupplier shadows) {
        enabled = true;
        shadowPass = shadows;
    }

    public static void level(boolean drawing) {
        inLevel = drawing;
    }

    /** Once per frame; every 200 frames drops stale measurements so the map cannot grow without bound. */
    public static void nextFrame() {
        frame++;
        // For example, at frame 400 entries stamped before frame 397 are removed.
        if (frame % 200 == 0) SEEN.values().removeIf(seen -> frame - seen.frame > FRESH);
    }

    /** The lit lamp of the player's helmet, or null. */
    @Nullable
    public static Lit lit(Player player) {
        return lit(player.getItemBySlot(EquipmentSlot.HEAD));
    }

    /** The helmet's lit lamp, or null when the light is off or no lamp is fitted. This is the only
     * place that builds the key. */
    @Nullable
    public static Lit lit(ItemStack helmet) {
        if (helmet.isEmpty() || !HelmetAccessories.lightOn(helmet)) return null;
        var slot = HelmetAccessories.lampSlot(helmet);
        var fitted = slot == null ? null : HelmetAccessories.fitted(helmet, slot);
        if (fitted == null) return null;
        // slot is non-null here, because fitted was only found through it.
        var tilt = HelmetAccessories.tilt(helmet, slot.id());
        return new Lit(
                slot.id(),
                fitted,
                tilt,
                BuiltInRegistries.ITEM.getKey(helmet.getItem()) + "|" + fitted.registryName() + "|" + tilt);
    }

    /**
     * A hook that measures the lamp from the bone's matrix, or null when beams are off, the level is
     * not being drawn, a shadow pass is running, the entity is not a player, or this slot does not
     * hold the helmet's lit lamp.
     */
    @Nullable
    public static Consumer<Matrix4f> capture(
            @Nullable LivingEntity entity, ItemStack helmet, String slot, AccessoryDefinition fitted) {
        var lamp = fitted.lamp();
        // The lamp is read before the other checks; a fitting without one never measures.
        if (!enabled || !inLevel || lamp == null || !(entity instanceof Player player) || shadowPass.getAsBoolean())
            return null;
        var lit = lit(helmet);
        // Only the slot that holds the lit lamp records a measurement, so one lamp feeds SEEN.
        if (lit == null || !lit.slot().equals(slot)) return null;
        return bone -> seen(player, lamp, lit.key(), bone);
    }

    /**
     * Records one measurement: the lamp's position and direction in world space, plus the
     * eye-to-lamp offset and lamp direction in the wearer's head frame (see {@link #aim}).
     */
    private static void seen(Player player, AccessoryDefinition.Lamp lamp, String key, Matrix4f bone) {
        // model view times the bone's transform gives the lamp in camera space; the camera
        // rotation turns that into a world offset from the camera
        var view = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(bone);
        // Lamp coordinates are in sixteenths with x negated, the same mirroring used for lens
        // positions.
        var at = view.transformPosition(
                -lamp.at()[0] / 16f, lamp.at()[1] / 16f, lamp.at()[2] / 16f, new Vector3f());
        var dir = view.transformDirection(-lamp.dir()[0], lamp.dir()[1], lamp.dir()[2], new Vector3f());
        var camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        var toWorld = toWorld(camera);
        toWorld.transformPosition(at);
        // After rotation the direction is normalized, so SEEN and LOCAL hold unit directions.
        toWorld.transformDirection(dir).normalize();
        var world = camera.getPosition().add(at.x, at.y, at.z);
        // This replaces the player's previous measurement and stamps it with the current frame.
        SEEN.put(player.getId(), new Seen(world, new Vector3f(dir), frame));
        // store it relative to the interpolated head rotation and eye position
        var partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // For a unit quaternion the conjugate is the inverse, so undo turns world vectors into the
        // head frame.
        var undo = head(Mth.rotLerp(partial, player.yHeadRotO, player.yHeadRot), player.getViewXRot(partial))
                .conjugate();
        var eye = player.getEyePosition(partial);
        var offset = undo.transform(
                new Vector3f((float) (world.x - eye.x), (float) (world.y - eye.y), (float) (world.z - eye.z)));
        LOCAL.put(key, new Vector3f[] {offset, undo.transform(new Vector3f(dir))});
    }

    /**
     * Where a player's lamp shines, relative to {@code eye}: the fresh world measurement when there
     * is one (never in first person), else the last head-relative measurement for this key, else a
     * fixed guess tilted by the lamp's tilt.
     */
    public static void aim(
            Player p, Lit lit, boolean firstPerson, Camera camera, Vec3 eye, float pt, Vector3f at, Vector3f dir) {
        // In first person the world measurement is never used, only the camera-based path below.
        var seen = firstPerson ? null : SEEN.get(p.getId());
        // A measurement stays usable for FRESH frames after it was taken; for example, one taken
        // at frame 10 is used through frame 13.
        if (seen != null && frame - seen.frame <= HelmetBeams.FRESH) {
            at.set((float) (seen.at.x - eye.x), (float) (seen.at.y - eye.y), (float) (seen.at.z - eye.z));
            dir.set(seen.dir);
            return;
        }
        // First person follows the camera's rotation and position rather than the player's
        // interpolated head.
        var head = firstPerson
                ? head(camera.getYRot(), camera.getXRot())
                : head(Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot), p.getViewXRot(pt));
        var mount = firstPerson ? camera.getPosition() : p.getEyePosition(pt);
        var measured = LOCAL.get(lit.key());
        var tilt = lit.tilt() * Mth.DEG_TO_RAD;
        var local = measured != null
                ? new Vector3f(measured[0])
                : new Vector3f(GUESS_SIDE, GUESS_UP, GUESS_AHEAD);
        var toward = measured != null
                ? new Vector3f(measured[1])
                : new Vector3f(0f, Mth.sin(tilt), Mth.cos(tilt));
        head.transform(local);
        head.transform(toward);
        // The result is relative to eye. In third person mount is the eye itself, so only the
        // rotated offset remains.
        at.set((float) (mount.x - eye.x), (float) (mount.y - eye.y), (float) (mount.z - eye.z))
                .add(local);
        dir.set(toward).normalize();
    }

    /** The head orientation for a yaw and pitch in degrees. */
    private static Quaternionf head(float yaw, float pitch) {
        // Yaw is negated and applied first, then pitch, with no roll.
        return new Quaternionf().rotationYXZ(-yaw * Mth.DEG_TO_RAD, pitch * Mth.DEG_TO_RAD, 0f);
    }

    /** Camera space to world space: the camera's rotation. */
    private static Matrix4f toWorld(Camera camera) {
        return new Matrix4f().rotation(camera.rotation());
    }

    /** Debug text describing the tracked measurements. */
    public static String describe(Player p) {
        var seen = SEEN.get(p.getId());
        var out = new StringBuilder(seen == null
                ? "not seen"
                : "seen at "
                        + seen.at.subtract(p.getEyePosition(1f))
                        + " dir "
                        + seen.dir);
        LOCAL.forEach((key, local) ->
                out.append(" | ").append(key).append(" offset ").append(local[0]).append(" dir ").append(local[1]));
        return out.toString();
    }
}
