// Stand-in for Minecraft's TextureUtil (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.platform;

/** Hands out texture ids; without GL they are just increasing numbers. */
public final class TextureUtil {
    private static int next = 1;

    public static int generateTextureId() {
        return next++;
    }
}
