/*
 * Holds the gear menu key mapping, bound to B by default in the mod's own controls category;
 * ClientSetup registers it and ClientEvents polls it.
 */
package com.brarira.fracturepoint.client;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class Keys {

    private static final String CATEGORY = "key.categories.fracturepoint";

    public static final KeyMapping GEAR_MENU = new KeyMapping(
            "key.fracturepoint.gear_menu",
            GLFW.GLFW_KEY_B,
            CATEGORY);

    private Keys() {}
}
