// Stand-in for EMI's WidgetHolder (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;

/** Records the widgets a recipe adds to its display, in order. */
public class WidgetHolder {
    public final List<Widget> widgets = new ArrayList<>();

    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack, x, y));
    }

    /** An arrow that fills over {@code time} milliseconds. */
    public Widget addFillingArrow(int x, int y, int time) {
        return add(new Widget("filling_arrow", x, y, 24, 17, time));
    }

    public Widget addTooltipText(List<Component> text, int x, int y, int width, int height) {
        return add(new Widget("tooltip", x, y, width, height, List.copyOf(text)));
    }

    public Widget addAnimatedTexture(EmiTexture texture, int x, int y, int time, boolean horizontal,
                                     boolean endToStart, boolean fullToEmpty) {
        return add(new Widget("animated_texture", x, y, texture.width(), texture.height(), texture, time,
                horizontal, endToStart, fullToEmpty));
    }

    private <W extends Widget> W add(W widget) {
        widgets.add(widget);
        return widget;
    }
}
