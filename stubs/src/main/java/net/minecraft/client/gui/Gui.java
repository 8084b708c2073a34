// Stand-in for Minecraft's Gui (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

/** The HUD: the GUI layers in order, then the action-bar message; keeps the chat lines. */
public class Gui {
    private final Minecraft minecraft;
    /** Chat messages shown to the player, oldest first. */
    public final List<Component> chat = new ArrayList<>();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        GuiLayerManager.render(graphics, deltaTracker);
        if (overlayMessage != null && !minecraft.options.hideGui) {
            graphics.drawCenteredString(minecraft.font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, -1);
        }
    }

    /** Shows a message on the action bar for 3 seconds. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    /** The action-bar message showing, or null. */
    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public void tick() {
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
    }
}
