// Stand-in for Minecraft's Lighting (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.platform;

/** Shader light directions for GUI entity and item drawing. */
public final class Lighting {
    public static void setupForEntityInInventory() {
    }

    public static void setupFor3DItems() {
    }
}
