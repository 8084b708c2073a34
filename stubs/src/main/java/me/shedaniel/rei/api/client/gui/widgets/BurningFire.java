// Stand-in for REI's BurningFire widget (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Rectangle;

/** A furnace flame; it burns down over the given ticks (0: still). */
public class BurningFire extends Widget {
    public BurningFire(Rectangle bounds) {
        super("burning_fire", bounds);
    }

    public BurningFire animationDurationTicks(double ticks) {
        return this;
    }
}
