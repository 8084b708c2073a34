package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.brarira.fracturepoint.FracturePoint;

import net.minecraft.Util;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Short damage feedback for the plates: a full-screen flash plus a jolt of the
 * first-person camera. Strength scales both the flash and the kick.
 */
@EventBusSubscriber(modid = "fracturepoint", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class PlateHitFeedback {

    private static final ResourceLocation TEXTURE = FracturePoint.id("textures/gui/plate_hit.png");
    private static final long FLASH_MS = 420;
    private static final long KICK_MS = 260;
    /** Peak kick at unit strength, in degrees. */
    private static final float KICK_DEGREES = 2.2F;

    /**
     * -1 means no hit yet, which remaining treats as finished. A new hit restarts both the flash
     * and kick timers.
     */
    private static long hitAt = -1;
    private static boolean front;
    private static float strength;
    private static boolean broke;
    private static float rollSign = 1.0F;

    private PlateHitFeedback() {}

    /** Register a plate hit. */
    public static void hit(boolean frontPlate, float hitStrength, boolean plateBroke) {
        hitAt = Util.getMillis();
        front = frontPlate;
        strength = Mth.clamp(hitStrength, 0.0F, 1.0F);
        broke = plateBroke;
        // Roll direction taken from the hit time's parity so jolts vary.
        rollSign = (hitAt & 1L) == 0L ? 1.0F : -1.0F;
    }

    /** 1 right after a hit, easing to 0 over the given duration. */
    private static float remaining(long duration) {
        if (hitAt < 0) return 0.0F;
        long dt = Util.getMillis() - hitAt;
        if (dt >= duration) return 0.0F;
        // For example, 130 ms into the 260 ms kick, t = 0.5 and the result is 0.25.
        float t = 1.0F - (float) dt / (float) duration;
        return t * t; // ease out
    }

    /** Flash overlay; skipped when the GUI is hidden. */
    public static final LayeredDraw.Layer OVERLAY = (g, delta) -> {
        int w = g.guiWidth();
        int h = g.guiHeight();
        float t = remaining(FLASH_MS);
        if (t <= 0.0F || Minecraft.getInstance().options.hideGui) return;

        // Broken plates peak at a fixed 0.75. Other hits peak between 0.35 and 0.7 by strength,
        // e.g. 0.525 at strength 0.5.
        float alpha = t * (broke ? 0.75F : 0.35F + 0.35F * strength);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Broken plates flash a hot red-orange; regular impacts a neutral cold flash.
        if (broke) {
            g.setColor(0.85F, 0.2F, 0.15F, alpha);
        } else {
            g.setColor(0.8F, 0.82F, 0.85F, alpha);
        }
        g.blit(TEXTURE, 0, 0, 0.0F, 0.0F, w, h, w, h);
        // Reset the tint so later layers are not drawn in the flash colour.
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    };

    /** The camera kick, added onto the view angles and scaled by the damage tilt option. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float t = remaining(KICK_MS);
        if (t <= 0.0F) return;
        Minecraft mc = Minecraft.getInstance();
        // Only first person gets the kick; other camera views are left alone.
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) return;

        // At t = 1 and tilt option 1, this is 2.2 degrees at full strength and 0.88 at zero. A
        // tilt option of 0 removes the kick.
        float kick = t * KICK_DEGREES * (0.4F + 0.6F * strength)
                * mc.options.damageTiltStrength().get().floatValue();
        // Front hits tip the view up; back hits tip it down at 0.7 of the force.
        event.setPitch(event.getPitch() + (front ? -kick : kick * 0.7F));
        event.setRoll(event.getRoll() + rollSign * kick * 0.5F);
    }
}
