// Stand-in for REI's Widget (REI isn't available here): a plain record of one part of a category's display.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Rectangle;

/** One part of a display: its kind and bounds. */
public class Widget {
    public final String kind;
    public final Rectangle bounds;

    public Widget(String kind, Rectangle bounds) {
        this.kind = kind;
        this.bounds = bounds;
    }

    @Override
    public String toString() {
        return kind + bounds;
    }
}
