// Stand-in for Lambent's LightFrame (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.lambent.api;

import com.brarira.lambent.client.LambentClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** One frame's light collection: collectors add spotlights, lens flares and glows, positions relative to the eye. */
public final class LightFrame {
    /** The most lights of each kind one frame takes. */
    public static final int MAX_SPOTS = 16, MAX_LENSES = 32, MAX_GLOWS = 32;
    /** Lights farther than this from the eye aren't shown. */
    public static final float VIEW = 128;

    /** A spotlight as a collector asked for it. */
    public record Spot(int key, Beam beam, Player owner, Vector3f at, Vector3f dir, float scale, Vector3f color,
                       Vector3f ambient, float shadow, boolean volumetric) {}

    public final List<Spot> spots = new ArrayList<>();
    public final List<Lens> lenses = new ArrayList<>();
    public final List<Glow> glows = new ArrayList<>();
    private final Minecraft minecraft;
    private final Camera camera;
    private final float partialTick;

    public LightFrame(Minecraft minecraft, Camera camera, float partialTick) {
        this.minecraft = minecraft;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Minecraft minecraft() { return minecraft; }
    public ClientLevel level() { return minecraft.level; }
    public Camera camera() { return camera; }
    public Vec3 eye() { return camera.getPosition(); }
    public float partialTick() { return partialTick; }

    /** The light around a world point, from LambentClient.ambient. */
    public Vector3f ambient(Vec3 at) {
        return LambentClient.ambient.apply(at);
    }

    /** 1 in the dark, 0 in full light. */
    public static float darkness(Vector3f light) {
        return 1 - Math.max(0, Math.min(1, Math.max(light.x, Math.max(light.y, light.z))));
    }

    /** How much rain dims the scene, 0..1. */
    public float weather() {
        return level() == null ? 0 : level().getRainLevel(partialTick);
    }

    /** A light's fade-in, rising by {@code rate} a frame up to 1. */
    public float fade(int key, float rate) {
        return LambentClient.fade(key, rate);
    }

    /** Whether a sphere (eye-relative) is within view range. */
    public boolean mayShow(float x, float y, float z, float radius) {
        return Math.sqrt(x * x + y * y + z * z) - radius < VIEW;
    }

    public boolean spot(int key, Beam beam, Player owner, Vector3f at, Vector3f dir, float scale, Vector3f color,
                        Vector3f ambient, float shadow, boolean volumetric) {
        if (spots.size() >= MAX_SPOTS) return false;
        spots.add(new Spot(key, beam, owner, at, dir, scale, color, ambient, shadow, volumetric));
        return true;
    }

    public boolean lensRoom() { return lenses.size() < MAX_LENSES; }
    public void lens(Lens lens) { if (lensRoom()) lenses.add(lens); }
    public boolean glowRoom() { return glows.size() < MAX_GLOWS; }
    public void glow(Glow glow) { if (glowRoom()) glows.add(glow); }
}
