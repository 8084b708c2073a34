package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;

/**
 * Fades the screen through black and back, timed so the dark hold starts at
 * a scheduled toggle tick.
 */
public final class VisionFade {

    /** Fade phases in ticks: fade-in, hold, fade-out. */
    private static final int FADE_IN = 3;
    private static final int HOLD = 3;
    private static final int FADE_OUT = 3;

    /** Ticks until the fade starts, or -1 when none is pending. */
    private static int delay = -1;
    /** Ticks into the fade, or -1 when not running. */
    private static int elapsed = -1;

    private VisionFade() {}

    /**
     * Schedule a fade whose black-out lands at {@code toggleTick}, so the dark
     * hold covers the change.
     */
    public static void schedule(int toggleTick) {
        // Fade-in starts FADE_IN ticks early, e.g. toggleTick 10 gives delay 7. Values under 3
        // clamp to 0.
        delay = Math.max(0, toggleTick - FADE_IN);
        // Rescheduling cancels any fade already running.
        elapsed = -1;
    }

    /** Advance the fade by one client tick. */
    public static void tick() {
        if (delay >= 0) {
            // The tick on which delay reaches 0 starts the fade and leaves delay at -1.
            if (delay-- == 0) elapsed = 0;
            return;
        }
        if (elapsed < 0) return;
        // Runs 9 ticks in all, then stops.
        if (++elapsed >= FADE_IN + HOLD + FADE_OUT) {
            elapsed = -1;
        }
    }

    /** Fullscreen black at the current fade alpha. */
    public static final LayeredDraw.Layer OVERLAY = (g, delta) -> {
        int w = g.guiWidth();
        int h = g.guiHeight();
        if (elapsed < 0) return;

        // The partial tick smooths alpha between ticks; e.g. t = 1.5 gives 0.5 on the way in.
        float t = elapsed + delta.getGameTimeDeltaPartialTick(false);
        float alpha;
        if (t < FADE_IN) {
            alpha = t / FADE_IN;
        } else if (t < FADE_IN + HOLD) {
            alpha = 1.0F;
        } else {
            alpha = 1.0F - (t - FADE_IN - HOLD) / FADE_OUT;
        }
        int a = (int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255);
        if (a <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Alpha goes in the top byte, over black RGB.
        g.fill(0, 0, w, h, a << 24);
        RenderSystem.disableBlend();
    };
}
