// Stand-in for Minecraft's Button (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A push button: a left click, Enter or Space (when focused) runs its action. */
public class Button extends AbstractButton {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, !active ? 0xFF2F2F2F : isHovered ? 0xFF8F8F8F : 0xFF6F6F6F);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** The action a button runs. */
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    /** Builds a button: 150×20 at (0, 0) unless bounds are given. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
