// Stand-in for Minecraft's Style (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/** Immutable text style: colour and font (bold/italic etc. aren't kept here); unset parts come from the parent text. */
public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final TextColor color;
    private final ResourceLocation font;

    private Style(TextColor color, ResourceLocation font) {
        this.color = color;
        this.font = font;
    }

    public Style withColor(TextColor color) {
        return new Style(color, font);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withFont(ResourceLocation font) {
        return new Style(color, font);
    }

    /** A colour format sets the colour; RESET clears the style; other formats change nothing here. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        return format.isColor() ? withColor(format.getColor()) : this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", font=" + font + "}";
    }
}
