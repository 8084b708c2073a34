// Stand-in for LWJGL's OpenGL bindings (no GL device here): GL 1.1's members that FracturePoint uses, answering as a headless device would.
package org.lwjgl.opengl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * GL 1.1, and the headless device all the GL classes here share: it hands out object names, keeps
 * the enabled capabilities and records each call (the last 256), drawing nothing.
 */
public final class GL11 {
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_UNSIGNED_BYTE = 0x1401;
    public static final int GL_RGBA = 0x1908;
    public static final int GL_NEAREST = 0x2600;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_LINEAR_MIPMAP_LINEAR = 0x2703;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
    public static final int GL_TEXTURE_WRAP_S = 0x2802;
    public static final int GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_RGBA8 = 0x8058;

    private static final Set<Integer> ENABLED = new HashSet<>();
    private static final List<String> CALLS = new ArrayList<>();
    private static int names;

    private GL11() {
    }

    /** The calls made, oldest first, each as "name(arg, ...)". */
    public static List<String> calls() {
        return CALLS;
    }

    static void call(String name, Object... args) {
        if (CALLS.size() >= 256) CALLS.remove(0);
        CALLS.add(name + Arrays.toString(args).replace('[', '(').replace(']', ')'));
    }

    /** A new object name: GL never hands out 0, which means "none". */
    static int name() {
        return ++names;
    }

    public static void glEnable(int cap) {
        call("glEnable", cap);
        ENABLED.add(cap);
    }

    public static void glDisable(int cap) {
        call("glDisable", cap);
        ENABLED.remove(cap);
    }

    public static boolean glIsEnabled(int cap) {
        return ENABLED.contains(cap);
    }

    public static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
                                    int format, int type, @Nullable ByteBuffer pixels) {
        call("glTexImage2D", target, level, internalformat, width, height, border, format, type);
    }

    public static void glTexParameteri(int target, int pname, int param) {
        call("glTexParameteri", target, pname, param);
    }

    /** Copies from the bound read framebuffer (recorded last) into the bound texture. */
    public static void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) {
        call("glCopyTexSubImage2D", target, level, xoffset, yoffset, x, y, width, height, GL30.read);
    }
}
