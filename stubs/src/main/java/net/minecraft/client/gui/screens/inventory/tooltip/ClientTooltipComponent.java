// Stand-in for Minecraft's ClientTooltipComponent (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** A tooltip part drawn on the client (made from a TooltipComponent by the registered factory). */
public interface ClientTooltipComponent {
    int getHeight();

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {
    }
}
