// Stand-in for Minecraft's FormattedCharSink (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled characters; returns false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
