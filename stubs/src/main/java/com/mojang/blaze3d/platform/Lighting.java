// Stand-in for Minecraft's Lighting (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.platform;

/** Shader light directions for GUI entity and item drawing; remembered as a mode name. */
public final class Lighting {
    private static String mode = "3d_items";

    private Lighting() {}

    public static void setupForEntityInInventory() {
        mode = "entity_in_inventory";
    }

    public static void setupFor3DItems() {
        mode = "3d_items";
    }

    public static String mode() {
        return mode;
    }
}
