// Stand-in for NeoForge's RegisterGuiLayersEvent (NeoForge isn't available here): places HUD layers in GuiLayerManager.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

/** The time to add HUD layers relative to others (later in the list draws on top). */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(index(other), id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(index(other) + 1, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(GuiLayerManager.LAYERS.size(), id, layer);
    }

    private static int index(ResourceLocation id) {
        List<GuiLayerManager.NamedLayer> layers = GuiLayerManager.LAYERS;
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name().equals(id)) return i;
        }
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    private static void insert(int at, ResourceLocation id, LayeredDraw.Layer layer) {
        if (GuiLayerManager.LAYERS.stream().anyMatch(l -> l.name().equals(id))) {
            throw new IllegalArgumentException("GUI layer registered twice: " + id);
        }
        GuiLayerManager.LAYERS.add(at, new GuiLayerManager.NamedLayer(id, layer));
    }
}
