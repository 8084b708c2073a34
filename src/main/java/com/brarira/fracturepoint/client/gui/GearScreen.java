package com.brarira.fracturepoint.client.gui;

import com.brarira.fracturepoint.gear.GearMenu;
import com.brarira.fracturepoint.network.FPNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The storage window over a worn piece: the menu's visible rows of nine, locked cells shaded,
 * the player's inventory below. The mouse wheel scrolls the rows, and the server is told the new
 * row so its slot views follow.
 */
public class GearScreen extends AbstractContainerScreen<GearMenu> {
    private static final int PANEL = 0xFFC6C6C6;
    private static final int SLOT = 0xFF8B8B8B;
    private static final int LOCKED = 0xFF555555;
    private static final int THUMB = 0xFFF0F0F0;

    public GearScreen(GearMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The menu puts the inventory 13 px under the rows and the hotbar 58 px under that, so the
        // window is a chest's of the same row count.
        imageHeight = 114 + menu.visibleRows() * 18;
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        int rows = menu.visibleRows();
        graphics.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < GearMenu.COLUMNS; c++) {
                // Cells past the unlocked count have no slot; they show as dark squares.
                boolean open = menu.isUnlocked((menu.scrollRow() + r) * GearMenu.COLUMNS + c);
                cell(graphics, x + 8 + c * 18, y + 18 + r * 18, open ? SLOT : LOCKED);
            }
        }
        int inv = y + 18 + rows * 18 + 13;
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 3; r++) {
                cell(graphics, x + 8 + c * 18, inv + r * 18, SLOT);
            }
            cell(graphics, x + 8 + c * 18, inv + 58, SLOT);
        }

        int max = menu.maxScrollRow();
        if (max > 0) {
            // A bar in the right margin: the thumb's length is the visible share of all rows.
            int top = y + 18;
            int track = rows * 18 - 2;
            int thumb = Math.max(4, track * rows / (rows + max));
            int at = top + (track - thumb) * menu.scrollRow() / max;
            graphics.fill(x + 171, top, x + 174, top + track, SLOT);
            graphics.fill(x + 171, at, x + 174, at + thumb, THUMB);
        }
    }

    /** An 18 px slot square around the 16 px item at (x, y). */
    private static void cell(GuiGraphics graphics, int x, int y, int color) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, color);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0 || menu.maxScrollRow() == 0) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        int before = menu.scrollRow();
        // One row per notch; setScrollRow clamps at both ends.
        menu.setScrollRow(before - (int) Math.signum(scrollY));
        if (menu.scrollRow() != before) {
            // Scrolled here at once so the slots show the new row; the server's menu follows and
            // sends its contents back.
            FPNetwork.sendToServer(new FPNetwork.ScrollStorage(menu.scrollRow()));
        }
        return true;
    }
}
