// Stand-in for LWJGL's OpenGL bindings (no GL device here): GL 1.3's constants that FracturePoint uses.
package org.lwjgl.opengl;

/** GL 1.3. */
public final class GL13 {
    public static final int GL_TEXTURE0 = 0x84C0;

    private GL13() {
    }
}
