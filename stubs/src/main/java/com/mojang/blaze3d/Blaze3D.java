// Stand-in for Minecraft's Blaze3D (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d;

/** The render clock. */
public final class Blaze3D {
    /** Seconds on a monotonic clock. */
    public static double getTime() {
        return System.nanoTime() / 1.0E9;
    }
}
