// Stand-in for NeoForge's ItemDecoratorHandler (NeoForge isn't available here): the decorators per item, called by GuiGraphics.renderItemDecorations.
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** One item's decorators, drawn in registration order; {@link #of} finds them for a stack. */
public final class ItemDecoratorHandler {
    private static final Map<Item, ItemDecoratorHandler> HANDLERS = new HashMap<>();
    private static final ItemDecoratorHandler EMPTY = new ItemDecoratorHandler();

    private final List<IItemDecorator> decorators = new ArrayList<>();

    private ItemDecoratorHandler() {
    }

    public static void register(ItemLike item, IItemDecorator decorator) {
        HANDLERS.computeIfAbsent(item.asItem(), i -> new ItemDecoratorHandler()).decorators.add(decorator);
    }

    public static ItemDecoratorHandler of(ItemStack stack) {
        return HANDLERS.getOrDefault(stack.getItem(), EMPTY);
    }

    public void render(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        for (IItemDecorator decorator : decorators) decorator.render(graphics, font, stack, x, y);
    }
}
