// Stand-in for Minecraft's Font (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring with a fixed width table (6 px per character, less for narrow ones), lines 9 px high. */
public class Font {
    public final int lineHeight = 9;

    /** The advance of one character in GUI pixels. */
    public int width(int codePoint) {
        if ("!',.:;i|".indexOf(codePoint) >= 0) return 2;
        if ("`l".indexOf(codePoint) >= 0) return 3;
        if (" \"()*I[]t{}".indexOf(codePoint) >= 0) return 4;
        if ("<>fk".indexOf(codePoint) >= 0) return 5;
        if ("@~".indexOf(codePoint) >= 0) return 7;
        return 6;
    }

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += width(cp);
            i += Character.charCount(cp);
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** The characters of a sequence as a string. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /** The longest start of the text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += width(cp);
            if (width > maxWidth) return text.substring(0, i);
            i += Character.charCount(cp);
        }
        return text;
    }

    /** Word-wraps the text into lines no wider than maxWidth (a single over-long word is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        Style style = text.getStyle();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line, style));
                while (width(word) > maxWidth && !word.isEmpty()) {
                    String cut = plainSubstrByWidth(word, maxWidth);
                    if (cut.isEmpty()) cut = word.substring(0, 1);
                    lines.add(FormattedCharSequence.forward(cut, style));
                    word = word.substring(cut.length());
                }
                line = word;
            }
            lines.add(FormattedCharSequence.forward(line, style));
        }
        return lines;
    }
}
