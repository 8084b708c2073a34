// Stand-in for NeoForge's VanillaGuiLayers (NeoForge isn't available here): ids of the game's own HUD layers.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD layer ids, bottom to top. */
public final class VanillaGuiLayers {
    public static final ResourceLocation CAMERA_OVERLAYS = id("camera_overlays");
    public static final ResourceLocation CROSSHAIR = id("crosshair");
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation PLAYER_HEALTH = id("player_health");
    public static final ResourceLocation ARMOR_LEVEL = id("armor_level");
    public static final ResourceLocation FOOD_LEVEL = id("food_level");
    public static final ResourceLocation CHAT = id("chat");

    /** All of the above in drawing order. */
    public static final List<ResourceLocation> ALL =
            List.of(CAMERA_OVERLAYS, CROSSHAIR, HOTBAR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, CHAT);

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }
}
