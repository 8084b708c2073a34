// Stand-in for Minecraft's EditBox (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing, Backspace/Delete, arrows, Home/End while focused; a responder hears every change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        // Every text is taken here, cut to the length limit, while the game's box first tests it
        // against its filter and leaves the value unchanged when the test fails.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Puts text at the cursor, as far as the length limit allows. */
    public void insertText(String text) {
        String insert = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (insert.isEmpty()) return;
        value = value.substring(0, cursor) + insert + value.substring(cursor);
        cursor += insert.length();
        changed();
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Modifiers are ignored, so there is no selection and no Ctrl shortcuts for select-all,
        // copy, cut, paste or word-wise moves, unlike the game's box.
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> {
                if (cursor == 0) return true;
                value = value.substring(0, cursor - 1) + value.substring(cursor);
                cursor--;
                changed();
            }
            case 261 -> {
                if (cursor == value.length()) return true;
                value = value.substring(0, cursor) + value.substring(cursor + 1);
                changed();
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int textX = bordered ? x + 4 : x;
        cursor = font.plainSubstrByWidth(value, (int) mouseX - textX).length();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No cursor is drawn and long text never scrolls, unlike the game's box.
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? -1 : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x, textY = bordered ? y + (height - 8) / 2 : y;
        if (value.isEmpty() && hint != null && !isFocused()) graphics.drawString(font, hint, textX, textY, textColor, true);
        else graphics.drawString(font, value, textX, textY, textColor, true);
    }
}
