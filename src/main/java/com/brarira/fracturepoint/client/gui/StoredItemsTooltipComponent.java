/*
 * Lays the stacks out row by row in 18 px bordered cells, with each item and its decorations drawn
 * one pixel in. getWidth and getHeight use the same column count and row rounding as renderImage,
 * so the reserved space matches the drawn grid.
 */
package com.brarira.fracturepoint.client.gui;

import com.brarira.fracturepoint.gear.GearTooltips;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;

/** Draws a StoredItemsTooltip: its items in rows of its columns, an empty slot for an empty stack. */
public class StoredItemsTooltipComponent implements ClientTooltipComponent {
    private static final int CELL = 18;
    private static final int BORDER = 0xFF5A5A5A;
    private static final int SLOT = 0xFF2B2B2B;

    private final List<ItemStack> items;
    private final int columns;

    public StoredItemsTooltipComponent(GearTooltips.StoredItemsTooltip tooltip) {
        this.items = tooltip.items();
        // Raised to at least one so rows() and the index math never divide by zero.
        this.columns = Math.max(1, tooltip.columns());
    }

    private int rows() {
        // Rounds up: 10 items in 4 columns give 13 / 4 = 3 rows, and no items give none.
        return (items.size() + columns - 1) / columns;
    }

    @Override
    public int getHeight() {
        // Two pixels under the grid keep it off the tooltip's edge.
        return rows() * CELL + 2;
    }

    @Override
    public int getWidth(Font font) {
        return columns * CELL;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        for (int i = 0; i < items.size(); i++) {
            // With 4 columns, item 6 sits in column 2, row 1, so 36 px right and 18 px down.
            int cx = x + i % columns * CELL;
            int cy = y + i / columns * CELL;
            graphics.fill(cx, cy, cx + CELL, cy + CELL, BORDER);
            graphics.fill(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, SLOT);
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                graphics.renderItem(stack, cx + 1, cy + 1);
                graphics.renderItemDecorations(font, stack, cx + 1, cy + 1);
            }
        }
    }
}
