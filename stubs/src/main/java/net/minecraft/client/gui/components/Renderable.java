// Stand-in for Minecraft's Renderable (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something a screen draws each frame. */
public interface Renderable {
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
