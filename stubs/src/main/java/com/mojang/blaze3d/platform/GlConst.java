// Stand-in for Minecraft's GlConst (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.platform;

/** OpenGL constants. */
public final class GlConst {
    public static final int GL_DEPTH_BUFFER_BIT = 256;
    public static final int GL_COLOR_BUFFER_BIT = 16384;

    private GlConst() {}
}
