// Stand-in for NeoForge's GuiLayerManager (NeoForge isn't available here): the ordered HUD layers, drawn by Gui.render.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * HUD layers bottom to top. It starts with the vanilla ids, which draw nothing here but the hot-bar's
 * items (the client draws its own HUD); RegisterGuiLayersEvent places mod layers among them.
 */
public final class GuiLayerManager {
    public static final List<NamedLayer> LAYERS = new ArrayList<>();

    static {
        VanillaGuiLayers.ALL.forEach(id -> LAYERS.add(new NamedLayer(id, id.equals(VanillaGuiLayers.HOTBAR)
                ? GuiLayerManager::hotbar : (graphics, delta) -> {
                })));
    }

    /** The nine hot-bar items along the bottom centre, each drawn as a GUI item. */
    private static void hotbar(GuiGraphics graphics, DeltaTracker delta) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        int x = graphics.guiWidth() / 2 - 90 + 2;
        for (int i = 0; i < 9; i++) graphics.renderItem(player.getInventory().getItem(i), x + i * 20, graphics.guiHeight() - 19);
    }

    /** Draws every layer in order. */
    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        for (NamedLayer layer : LAYERS) layer.layer().render(graphics, delta);
    }

    /** A layer and its id. */
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }
}
