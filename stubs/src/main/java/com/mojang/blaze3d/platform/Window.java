// Stand-in for Minecraft's Window (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.platform;

/** The game window: a framebuffer size and the GUI scale derived from it (no OS window exists). */
public class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height) {
        setSize(width, height);
    }

    /** Resizes and picks the automatic GUI scale again. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(calculateScale(0, false));
    }

    /** The largest scale up to guiScale (0 = no limit) that keeps at least 320x240 GUI pixels; at least 1. */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while ((guiScale == 0 || scale < guiScale) && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        if (forceUnicode && scale % 2 != 0 && scale > 1) scale--;
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = Math.max(1, scale);
    }

    public double getGuiScale() {
        return guiScale;
    }

    /** The native window handle; there is no window, so 0. */
    public long getWindow() {
        return 0L;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
