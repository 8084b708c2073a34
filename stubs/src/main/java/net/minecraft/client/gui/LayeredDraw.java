// Stand-in for Minecraft's LayeredDraw (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

/** Holds the GUI layer type; the ordered layers themselves live in NeoForge's GuiLayerManager. */
public class LayeredDraw {
    /** One HUD layer, drawn each frame. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
