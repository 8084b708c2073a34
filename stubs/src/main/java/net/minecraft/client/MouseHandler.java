// Stand-in for Minecraft's MouseHandler (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

/**
 * The cursor in window pixels (fields xpos/ypos, which tests also write by reflection) and the
 * buttons held; presses, moves and scrolls are passed to the open screen in GUI coordinates.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;
    private final boolean[] pressed = new boolean[2];
    private boolean grabbed;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The cursor x in GUI coordinates. */
    public double guiX() {
        Window window = minecraft.getWindow();
        return xpos * window.getGuiScaledWidth() / Math.max(1, window.getWidth());
    }

    /** The cursor y in GUI coordinates. */
    public double guiY() {
        Window window = minecraft.getWindow();
        return ypos * window.getGuiScaledHeight() / Math.max(1, window.getHeight());
    }

    /** Takes the cursor for turning the view (no screen open). */
    public void grabMouse() {
        grabbed = true;
    }

    /** Gives the cursor back; one that was grabbed comes back at the middle of the window. */
    public void releaseMouse() {
        if (!grabbed) return;
        grabbed = false;
        xpos = minecraft.getWindow().getWidth() / 2.0;
        ypos = minecraft.getWindow().getHeight() / 2.0;
    }

    /** A move of the cursor to window pixel (x, y); drags while a button is held over a screen. */
    public void onMove(long window, double x, double y) {
        double oldX = guiX(), oldY = guiY();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen == null) return;
        screen.mouseMoved(guiX(), guiY());
        if (activeButton >= 0) screen.mouseDragged(guiX(), guiY(), activeButton, guiX() - oldX, guiY() - oldY);
    }

    /** A button press (action 1) or release (action 0). */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean down = action == 1;
        if (button < pressed.length) pressed[button] = down;
        activeButton = down ? button : -1;
        Screen screen = minecraft.screen;
        if (screen == null) return;
        if (down) screen.mouseClicked(guiX(), guiY(), button);
        else screen.mouseReleased(guiX(), guiY(), button);
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
    }
}
