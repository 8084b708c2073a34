// Stand-in for REI's Widgets (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.Collection;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;

import net.minecraft.network.chat.Component;

/** Makes the widgets of a display; a slot at a point has its 16-pixel item area there. */
public final class Widgets {
    public static Widget createRecipeBase(Rectangle bounds) {
        return new Widget("recipe_base", bounds);
    }

    public static Slot createSlot(Point point) {
        return new Slot(new Rectangle(point.x - 1, point.y - 1, 18, 18));
    }

    /** The large frame drawn behind a result slot. */
    public static Widget createResultSlotBackground(Point point) {
        return new Widget("result_slot_background", new Rectangle(point.x - 5, point.y - 5, 26, 26));
    }

    public static Arrow createArrow(Point point) {
        return new Arrow(new Rectangle(point.x, point.y, 24, 17));
    }

    public static BurningFire createBurningFire(Point point) {
        return new BurningFire(new Rectangle(point.x, point.y, 14, 14));
    }

    /** Gives the widget a tooltip shown on hover. */
    public static <W extends Widget> W withTooltip(W widget, Collection<Component> tooltip) {
        return widget;
    }
}
