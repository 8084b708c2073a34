// Stand-in for NeoForge's RegisterItemDecorationsEvent (NeoForge isn't available here): adds item decorators to ItemDecoratorHandler.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.ItemDecoratorHandler;

/** The time to add decorators drawn over an item's slot icon. */
public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    public void register(ItemLike item, IItemDecorator decorator) {
        ItemDecoratorHandler.register(item, decorator);
    }
}
