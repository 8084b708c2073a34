package com.brarira.fracturepoint.client.gui;

import com.brarira.fracturepoint.workstation.WorkstationMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The window of every workstation but the bench: the input grid, the output, a progress arrow
 * between them and, for a kind with fuel, a flame over the fuel slot. Drawn in flat colours, with
 * the slots where WorkstationMenu puts them.
 */
public class WorkstationScreen extends AbstractContainerScreen<WorkstationMenu> {

    private static final int PANEL = 0xFFC6C6C6, WELL = 0xFF8B8B8B, TRACK = 0xFF6E6E6E;
    private static final int DONE = 0xFFFFFFFF, FLAME = 0xFFFF9A1E;
    /** The arrow runs from right of the third input column to the output. */
    private static final int ARROW_X = 92, ARROW_Y = 42, ARROW_W = 24;
    /** The flame sits between the first input row and the fuel slot. */
    private static final int FLAME_X = 49, FLAME_Y = 36, FLAME_SIZE = 14;

    public WorkstationScreen(WorkstationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        graphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        // Edit-tab slots are inactive here, so only the station and inventory get wells.
        for (Slot slot : menu.slots) {
            if (slot.isActive()) graphics.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, WELL);
        }
        graphics.fill(x + ARROW_X, y + ARROW_Y - 2, x + ARROW_X + ARROW_W, y + ARROW_Y + 2, TRACK);
        graphics.fill(x + ARROW_X, y + ARROW_Y - 2, x + ARROW_X + menu.getProgressScaled(ARROW_W), y + ARROW_Y + 2, DONE);
        if (menu.getKind().hasFuel()) {
            // The flame burns down from the top as the fuel runs out.
            int left = menu.getBurnScaled(FLAME_SIZE);
            graphics.fill(x + FLAME_X, y + FLAME_Y + FLAME_SIZE - left, x + FLAME_X + FLAME_SIZE, y + FLAME_Y + FLAME_SIZE, FLAME);
        }
    }
}
