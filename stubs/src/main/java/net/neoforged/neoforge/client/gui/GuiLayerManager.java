// Stand-in for NeoForge's GuiLayerManager (NeoForge isn't available here): the ordered HUD layers, drawn by Gui.render.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

/**
 * HUD layers bottom to top. It starts with the vanilla ids, which draw nothing here (the
 * client draws its own HUD); RegisterGuiLayersEvent places mod layers among them.
 */
public final class GuiLayerManager {
    public static final List<NamedLayer> LAYERS = new ArrayList<>();

    static {
        VanillaGuiLayers.ALL.forEach(id -> LAYERS.add(new NamedLayer(id, (graphics, delta) -> {
        })));
    }

    /** Draws every layer in order. */
    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        for (NamedLayer layer : LAYERS) layer.layer().render(graphics, delta);
    }

    /** A layer and its id. */
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }
}
