// Stand-in for REI's Arrow widget (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Rectangle;

/** A progress arrow; it animates over the given ticks (0: still). */
public class Arrow extends Widget {
    public Arrow(Rectangle bounds) {
        super("arrow", bounds);
    }

    public Arrow animationDurationTicks(double ticks) {
        return this;
    }
}
