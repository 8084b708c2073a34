// Stand-in for REI's DisplayCategory (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.registry.display;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.network.chat.Component;

/** A tab of displays: its id, title, icon and how one display is laid out. */
public interface DisplayCategory<T extends Display> {
    CategoryIdentifier<? extends T> getCategoryIdentifier();

    Component getTitle();

    Renderer getIcon();

    default int getDisplayWidth(T display) {
        return 150;
    }

    default int getDisplayHeight() {
        return 66;
    }

    default List<Widget> setupDisplay(T display, Rectangle bounds) {
        return new ArrayList<>(List.of(Widgets.createRecipeBase(bounds)));
    }
}
