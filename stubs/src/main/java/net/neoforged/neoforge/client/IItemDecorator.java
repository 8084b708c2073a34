// Stand-in for NeoForge's IItemDecorator (NeoForge isn't available here): draws over an item's icon in a slot.
package net.neoforged.neoforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** Draws extra marks (bars, counts) over an item drawn at x, y. */
@FunctionalInterface
public interface IItemDecorator {
    /** Returns whether the render state needs resetting afterwards. */
    boolean render(GuiGraphics graphics, Font font, ItemStack stack, int xOffset, int yOffset);
}
