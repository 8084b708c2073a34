package com.brarira.warborn.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Warborn-themed button: dark fill + gold 1px border by default, with style
 * variants for accent (affirmative), danger, and neutral actions.
 */
public class WarbornGuiButton extends AbstractButton {

    public enum Style {
        ACCENT,
        DANGER,
        NEUTRAL,
        TAB,
        TAB_ACTIVE
    }

    @FunctionalInterface
    public interface PressHandler {
        void onPress(WarbornGuiButton button);
    }

    private final PressHandler onPress;
    /**
     * Defaults to ACCENT. style() returns this, so it can be chained after the constructor.
     */
    private Style style = Style.ACCENT;

    public WarbornGuiButton(int x, int y, int width, int height, Component message, PressHandler onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public WarbornGuiButton style(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        int w = width;
        int h = height;
        // When active is false, the fill, top stripe, border and text all use fixed greys,
        // whatever the style.
        int bg = !active ? 0xFF333333 : (isHovered ? 0xFF3a3a3a : 0xFF252525);
        int accent = accentColor();
        int topStripe = active ? (isHovered ? accent : dim(accent)) : 0xFF444444;

        gfx.fill(x, y, x + w, y + h, bg);
        // A 2-pixel stripe along the top edge, drawn over the fill and under the border.
        gfx.fill(x, y, x + w, y + 2, topStripe);
        gfx.renderOutline(x, y, w, h, active ? accent : 0xFF555555);

        int textColor = active ? 0xFFFFFF : 0xFF888888;
        // TAB_ACTIVE text is gold even when active is false. DANGER text is only recoloured when
        // active is true.
        if (style == Style.TAB_ACTIVE) {
            textColor = 0xFFFFD700;
        } else if (style == Style.DANGER && active) {
            textColor = isHovered ? 0xFFFFAAAA : 0xFFFF6666;
        }

        // (h - 8) / 2 centres 8-pixel text vertically; for h = 20 the text starts at y + 6.
        gfx.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + w / 2, y + (h - 8) / 2, textColor);
    }

    private int accentColor() {
        // The switch expression must cover every Style constant, so adding a constant fails to
        // compile until a colour is added here.
        return switch (style) {
            case ACCENT, TAB_ACTIVE -> 0xFFFFD700;
            case DANGER -> 0xFFFF4444;
            case NEUTRAL -> 0xFFAAAAAA;
            case TAB -> 0xFF666666;
        };
    }

    /**
     * Scales each colour channel to three quarters and keeps alpha. For example, 0xFFFFD700
     * becomes 0xFFBFA100.
     */
    private static int dim(int color) {
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return a << 24 | (r * 3 / 4) << 16 | (g * 3 / 4) << 8 | (b * 3 / 4);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
