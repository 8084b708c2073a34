// Stand-in for LWJGL's OpenGL bindings (no GL device here): GL 1.2's constants that FracturePoint uses.
package org.lwjgl.opengl;

/** GL 1.2. */
public final class GL12 {
    public static final int GL_CLAMP_TO_EDGE = 0x812F;
    public static final int GL_TEXTURE_MAX_LEVEL = 0x813D;

    private GL12() {
    }
}
