/*
 * Opens a menu with Front and Back buttons that request removal of the plate on that side of the
 * chest-slot carrier. Each button is enabled only when PlateCarrier reports a plate there. A click
 * sends the side to the server and closes the screen.
 */
package com.brarira.fracturepoint.client.gui;

import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.plate.PlateCarrier;
import com.brarira.fracturepoint.plate.PlateData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Screen for pulling plates out of the worn carrier: one button per side,
 * enabled when a plate is seated there; clicking it asks the server to
 * remove that plate.
 */
public class PlateRemovalScreen extends Screen {

    public PlateRemovalScreen() {
        super(Component.translatable("gui.fracturepoint.plates"));
    }

    @Override
    protected void init() {
        // Subtracting 75 centres the 150 px wide buttons horizontally.
        int bx = width / 2 - 75;
        int by = height / 2;
        // The chest item is read each time init runs, so button states match the carrier as it was
        // when the screen was laid out.
        var chest = minecraft.player.getItemBySlot(EquipmentSlot.CHEST);
        addSide(chest, PlateCarrier.Side.FRONT, "gui.fracturepoint.plates.front", bx, by - 20);
        addSide(chest, PlateCarrier.Side.BACK, "gui.fracturepoint.plates.back", bx, by + 10);
    }

    private void addSide(ItemStack chest, PlateCarrier.Side side,
                         String key, int x, int y) {
        PlateData plate = PlateCarrier.get(chest, side);
        Button b = Button.builder(Component.translatable(key), btn -> {
            FPNetwork.sendToServer(new FPNetwork.RemovePlate(side));
            onClose();
        }).bounds(x, y, 150, 20).build();
        // A null plate leaves the button disabled, so no removal is ever sent for an empty side.
        b.active = plate != null;
        addRenderableWidget(b);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The title sits 20 px above the front button.
        g.drawCenteredString(font, title, width / 2, height / 2 - 40, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
