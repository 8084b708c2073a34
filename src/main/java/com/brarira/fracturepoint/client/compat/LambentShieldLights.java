package com.brarira.fracturepoint.client.compat;

import com.brarira.fracturepoint.gear.ShieldGuard;
import com.brarira.fracturepoint.item.FsbShieldItem;
import com.brarira.lambent.api.Beam;
import com.brarira.lambent.api.Glow;
import com.brarira.lambent.api.Lens;
import com.brarira.lambent.api.LightFrame;
import com.brarira.lambent.client.LambentClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Lit shields on Lambent's scene: your own lit shield is a forward spotlight (first- and third-person)
 * plus lens and glow optics; others' lit shields get beams, limited to the nearest few.
 */
public final class LambentShieldLights {

    private static final float DEG = Mth.DEG_TO_RAD;
    private static final Vector3f WHITE = new Vector3f(1, 0.97f, 0.90f);
    private static final Beam BEAM = new Beam(50f, 48f * DEG, 0f, 3f, 16f * DEG, 32f * DEG, 0.2f, 0.03f, 5f);
    // Minimum darkness factor used for the beam's brightness.
    private static final float DAY = 0.08f;
    private static final float FADE_IN = 0.05f;
    private static final float LENS = 0.04f;   // size of the lens glow
    private static final float LENS_GLOW = 1.0f;
    private static final float LENS_DAY = 0.20f;
    private static final float STREAK = 0.6f;
    private static final float PITCH = 0.35f;  // share of the look pitch applied to the beam
    private static final int OTHERS = 3;       // nearest lit shields beamed besides your own
    private static final double REACH = 48.0;  // others' sweep range for lights (blocks, squared in test)
    /**
     * Reused every frame to avoid allocation; it is cleared at the end of collect, and the early
     * return only happens while it is still empty.
     */
    private static final List<Player> NEAR = new ArrayList<>();

    private LambentShieldLights() {}

    public static void register() {
        LambentClient.register(26, LambentShieldLights::collect);
    }

    /** Whether the player carries a shield with its light switched on. */
    private static boolean lit(Player p) {
        ItemStack shield = FsbShieldItem.carried(p);
        return !shield.isEmpty() && FsbShieldItem.lightOn(shield);
    }

    private static void collect(LightFrame frame) {
        Minecraft mc = frame.minecraft();
        ClientLevel level = frame.level();
        LocalPlayer self = mc.player;
        if (level == null || self == null) return;
        boolean first = mc.getCameraEntity() == self && mc.options.getCameraType().isFirstPerson();
        if (!self.isSpectator() && lit(self)) beam(frame, self, first, true);

        // Other players' lit shields: beams only, the nearest few within reach of the camera.
        Vec3 eye = frame.eye();
        for (Player p : level.players()) {
            if (p != self && !p.isSpectator() && p.distanceToSqr(eye) < REACH * REACH && lit(p)) NEAR.add(p);
        }
        if (NEAR.isEmpty()) return;
        // Nearest first, so the budget of OTHERS goes to the closest lit shields.
        NEAR.sort(Comparator.comparingDouble(p -> p.distanceToSqr(eye)));
        int budget = OTHERS;
        for (Player p : NEAR) {
            if (budget == 0) break;
            // Only beams actually submitted use up the budget, so a nearer player skipped for
            // brightness or view lets the next one in.
            if (beam(frame, p, false, false)) budget--;
        }
        NEAR.clear();
    }

    // Lamp position relative to the camera and beam direction: yaw from the head, pitch scaled down.
    private static void aim(Player p, float pt, Vec3 eye, Vector3f orig, Vector3f dir) {
        float yaw = Mth.rotLerp(pt, p.yHeadRotO, p.yHeadRot);
        Vec3 fwd = Vec3.directionFromRotation(0.0f, yaw);
        Vec3 left = ShieldGuard.left(fwd);
        Vec3 lamp = p.getPosition(pt).add(fwd.scale(ShieldGuard.AHEAD + ShieldGuard.LAMP_OUT * ShieldGuard.PIXEL)).add(left.scale(ShieldGuard.aside(p)))
            .add(0, ShieldGuard.base(p) + ShieldGuard.LAMP_Y * ShieldGuard.PIXEL, 0);
        orig.set((float) (lamp.x - eye.x), (float) (lamp.y - eye.y), (float) (lamp.z - eye.z));
        // Only a share of the pitch is used: looking 60° down aims the beam about 21° down.
        Vec3 look = Vec3.directionFromRotation(Mth.lerp(pt, p.xRotO, p.getXRot()) * PITCH, yaw);
        dir.set((float) look.x, (float) look.y, (float) look.z);
    }

    /** True when the light was actually submitted; callers count only these against their budget. */
    private static boolean beam(LightFrame frame, Player p, boolean first, boolean own) {
        float pt = frame.partialTick();
        Vec3 eye = frame.eye();
        Vector3f orig = new Vector3f(), dir = new Vector3f();
        aim(p, pt, eye, orig, dir);
        BlockPos block = BlockPos.containing(eye.x + orig.x, eye.y + orig.y, eye.z + orig.z);
        // A lamp point inside a solid block would bury the light, so the origin falls back to the
        // player's eye.
        if (frame.level().getBlockState(block).isSolidRender(frame.level(), block)) {
            Vec3 head = p.getEyePosition(pt);
            orig.set((float) (head.x - eye.x), (float) (head.y - eye.y), (float) (head.z - eye.z));
        }
        Vector3f amb = frame.ambient(new Vec3(eye.x + orig.x, eye.y + orig.y, eye.z + orig.z));
        float dark = Math.max(LightFrame.darkness(amb), frame.weather());
        // One key per player id, shared by the fade and the spotlight.
        int key = 0xC0000000 + p.getId();
        float fade = frame.fade(key, FADE_IN);

        // A negative dot product means the beam points back toward the camera, so the lens flare
        // is drawn only then, and never in your own first-person view.
        if (!first && dir.dot(orig) < 0f && frame.mayShow(orig.x, orig.y, orig.z, 0.5f))
            flare(frame, orig, dir, new Vector3f(WHITE).mul(LENS_GLOW * Math.max(dark, LENS_DAY) * fade));

        // Others' beams are skipped when it is too bright or when the beam is out of view.
        if (!own && dark < 0.02f) return false;
        // The view test is a sphere centred halfway along the beam with radius 1.2 times that
        // half-length, so it reaches past both the lamp and the beam's far end.
        float halfRange = BEAM.range() * 0.5f;
        if (!own && !frame.mayShow(orig.x + dir.x * halfRange, orig.y + dir.y * halfRange, orig.z + dir.z * halfRange, halfRange * 1.2f))
            return false;

        return frame.spot(key, BEAM, p, orig, dir, 1f,
            new Vector3f(WHITE).mul(BEAM.intensity() * Math.max(DAY, dark) * fade), amb, first ? 0f : 1f, true);
    }

    private static void flare(LightFrame frame, Vector3f orig, Vector3f dir, Vector3f color) {
        if (frame.lensRoom()) {
            // When dir is nearly vertical, a world-up vector would make the cross product
            // degenerate, so the x axis is used instead.
            Vector3f up = Math.abs(dir.y) > 0.99f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
            Vector3f r = new Vector3f(dir).cross(up).normalize();
            Vector3f u = new Vector3f(r).cross(dir).normalize();
            Vector3f[] corners = new Vector3f[8];
            // Bit 0 of i picks left or right (±0.072), bit 1 down or up (±0.02), and bit 2 pushes
            // the corner 0.02 behind the lamp or leaves it level.
            for (int i = 0; i < 8; i++) {
                corners[i] = new Vector3f(orig)
                    .add(new Vector3f(r).mul(((i & 1) == 0 ? -0.072f : 0.072f)))
                    .add(new Vector3f(u).mul(((i & 2) == 0 ? -0.02f : 0.02f)))
                    .add(new Vector3f(dir).mul(((i & 4) == 0 ? -0.02f : 0f)));
            }
            frame.lens(new Lens(corners, new Vector3f(color)));
        }
        if (frame.glowRoom()) frame.glow(new Glow(new Vector3f(orig), new Vector3f(dir),
            new Vector3f(color).mul(STREAK), LENS, STREAK, 0f));
    }
}
