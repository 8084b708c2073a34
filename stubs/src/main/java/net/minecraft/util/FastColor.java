// Stand-in for Minecraft's FastColor (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.util;

/** Packed colour helpers. */
public final class FastColor {
    /** 0xAARRGGBB colours. */
    public static final class ARGB32 {
        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }

        /** Packs channels given from 0 to 1. */
        public static int colorFromFloat(float alpha, float red, float green, float blue) {
            return color(Math.round(alpha * 255f), Math.round(red * 255f), Math.round(green * 255f), Math.round(blue * 255f));
        }
    }
}
