// Stand-in for LWJGL's OpenGL bindings (no GL device here): GL 3.3's timer members that FracturePoint uses, answering as a headless device would.
package org.lwjgl.opengl;

/** GL 3.3 timer queries, over GL15's queries. */
public final class GL33 {
    public static final int GL_TIME_ELAPSED = 0x88BF;

    private GL33() {
    }

    public static long glGetQueryObjecti64(int id, int pname) {
        return GL15.result(id, pname);
    }
}
