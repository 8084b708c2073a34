// Stand-in for EMI's Widget (EMI isn't available here): a plain record of one part of a recipe display.
package dev.emi.emi.api.widget;

import java.util.List;

/** One part of a recipe display: its kind ("slot", "filling_arrow", "tooltip", "animated_texture"), bounds and values. */
public class Widget {
    public final String kind;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final List<Object> values;

    public Widget(String kind, int x, int y, int width, int height, Object... values) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.values = List.of(values);
    }

    @Override
    public String toString() {
        return kind + "@" + x + "," + y + " " + width + "x" + height + " " + values;
    }
}
