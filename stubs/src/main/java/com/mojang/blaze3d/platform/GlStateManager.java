// Stand-in for Minecraft's GlStateManager (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.platform;

/** Low-level GL state; there is no GL context here, so binding does nothing. */
public final class GlStateManager {
    public static void _bindTexture(int texture) {
    }

    /** Blend source factors. */
    public enum SourceFactor {
        ONE, SRC_ALPHA
    }

    /** Blend destination factors. */
    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA
    }
}
