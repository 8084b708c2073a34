/*
 * Gives the player a 16x16 paint canvas for a patch held in a given hand, plus a palette of an
 * erase slot and one swatch per dye colour. Clicks and drags on a swatch pick the colour index,
 * and on the canvas they write it into a private copy of the pixel array. Save sends the whole
 * array with the hand to the server and closes the screen. Clear resets the copy to index 0.
 * Layout positions are computed in init, and render and the mouse handlers both depend on them.
 */
package com.brarira.fracturepoint.client.gui;

import com.brarira.fracturepoint.item.PatchItem;
import com.brarira.fracturepoint.network.FPNetwork;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;

/**
 * Pixel-painting screen for a Camo Patch. Edits a local copy of the 16x16
 * colour-index canvas and, on save, sends it to the server to apply.
 */
public class PatchEditorScreen extends Screen {

    private static final int CELL = 9;
    private static final int GRID = 16 * CELL;

    private final InteractionHand hand;
    private final byte[] pixels;
    private int selected = 1; // 0 = erase, else a palette colour

    private int gridX;
    private int gridY;

    private PatchEditorScreen(InteractionHand hand, byte[] pixels) {
        super(Component.translatable("gui.fracturepoint.patch_editor"));
        this.hand = hand;
        // The clone keeps the caller's array untouched by painting, so only a save carries the
        // edits out.
        this.pixels = pixels.clone();
    }

    /** Open the editor for the given hand with the patch's current pixels. */
    public static void open(InteractionHand hand, byte[] pixels) {
        Minecraft.getInstance().setScreen(new PatchEditorScreen(hand, pixels));
    }

    @Override
    protected void init() {
        // The -30 shifts the grid left to leave room on the right for the two-column palette,
        // which starts 10 px past the grid, and for the buttons 50 px past it.
        gridX = width / 2 - GRID / 2 - 30;
        gridY = height / 2 - GRID / 2;
        int bx = gridX + GRID + 50;
        // Both buttons sit flush with the grid's bottom edge: save at GRID-44 and clear at
        // GRID-20, each 20 px tall, with a 4 px gap between them.
        addRenderableWidget(Button.builder(Component.translatable("gui.fracturepoint.patch_editor.save"),
                        b -> save())
                .bounds(bx, gridY + GRID - 44, 70, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.fracturepoint.patch_editor.clear"),
                        b -> Arrays.fill(pixels, (byte) 0))
                .bounds(bx, gridY + GRID - 20, 70, 20).build());
    }

    private void save() {
        FPNetwork.sendToServer(new FPNetwork.PaintPatch(hand, pixels));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, gridY - 16, 0xFFFFFF);

        // Canvas (with a "nothing" backdrop behind erased/transparent pixels so
        // it reads as empty rather than painted colour).
        g.fill(gridX - 1, gridY - 1, gridX + GRID + 1, gridY + GRID + 1, 0xFF000000);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int idx = pixels[y * 16 + x];
                int color = PatchItem.paletteColor(idx);
                // A palette colour of 0 gets a checkerboard instead. For example, cell (3,2) has
                // an odd coordinate sum, so it uses the darker shade.
                if (color == 0) color = ((x + y & 1) == 0) ? 0xFF3A3A3A : 0xFF2A2A2A;
                g.fill(gridX + x * CELL, gridY + y * CELL,
                        gridX + (x + 1) * CELL, gridY + (y + 1) * CELL, color);
            }
        }

        // Palette: erase + one swatch per dye in a 2-column grid.
        int px = gridX + GRID + 10;
        // The inclusive bound gives one more swatch than there are dyes, because index 0 is the
        // erase slot.
        for (int i = 0; i <= DyeColor.values().length; i++) {
            int col = i % 2, row = i / 2;
            int sx = px + col * 14, sy = gridY + row * 14;
            int swatch = i == 0 ? 0xFF808080 : PatchItem.paletteColor(i);
            // The white square is 2 px larger on every side, so the selected swatch shows a frame.
            if (i == selected) g.fill(sx - 2, sy - 2, sx + 14, sy + 14, 0xFFFFFFFF);
            g.fill(sx, sy, sx + 12, sy + 12, swatch);
            if (i == 0) g.drawString(font, "x", sx + 3, sy + 2, 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // palette pick
        int px = gridX + GRID + 10;
        for (int i = 0; i <= DyeColor.values().length; i++) {
            int col = i % 2, row = i / 2;
            int sx = px + col * 14, sy = gridY + row * 14;
            // Swatches are 12 px on a 14 px pitch, so a click in the 2 px gap misses every swatch.
            // paint then rejects it because it lies right of the grid, and the click passes to
            // super.
            if (mx >= sx && mx < sx + 12 && my >= sy && my < sy + 12) {
                selected = i;
                return true;
            }
        }
        if (paint(mx, my, button)) return true;
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (paint(mx, my, button)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    private boolean paint(double mx, double my, int button) {
        // Math.floor matters left of or above the grid. With mx 4 px left of gridX, the cast of
        // -0.44 would be 0 and paint column 0, while floor gives -1 and the click is rejected.
        int x = (int) Math.floor((mx - gridX) / CELL);
        int y = (int) Math.floor((my - gridY) / CELL);
        if (x < 0 || y < 0 || x >= 16 || y >= 16) return false;
        // Right-drag (or right-click) erases; otherwise apply the selected colour.
        pixels[y * 16 + x] = (byte) (button == 1 ? 0 : selected);
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the editor is open.
        return false;
    }
}
