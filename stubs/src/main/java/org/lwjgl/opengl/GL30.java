// Stand-in for LWJGL's OpenGL bindings (no GL device here): GL 3.0's framebuffer members that FracturePoint uses, answering as a headless device would.
package org.lwjgl.opengl;

/** GL 3.0 framebuffers and mipmaps: names handed out, the read binding kept, the calls recorded. */
public final class GL30 {
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    public static final int GL_COLOR_ATTACHMENT0 = 0x8CE0;
    public static final int GL_FRAMEBUFFER = 0x8D40;

    /** The framebuffer bound for reading, which copies read from (0, the window's, at first). */
    static int read;

    private GL30() {
    }

    public static int glGenFramebuffers() {
        int framebuffer = GL11.name();
        GL11.call("glGenFramebuffers", framebuffer);
        return framebuffer;
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
        GL11.call("glBindFramebuffer", target, framebuffer);
        // GL_FRAMEBUFFER binds it for drawing and reading both; drawing isn't modelled, as nothing draws.
        read = framebuffer;
    }

    public static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        GL11.call("glFramebufferTexture2D", target, attachment, textarget, texture, level);
    }

    public static void glGenerateMipmap(int target) {
        GL11.call("glGenerateMipmap", target);
    }
}
