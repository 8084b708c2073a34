// Stand-in for Minecraft's SlotAccess (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A read/write handle on one stack position (a slot, the cursor...). */
public interface SlotAccess {
    SlotAccess NULL = of(() -> ItemStack.EMPTY, stack -> {});

    ItemStack get();

    boolean set(ItemStack stack);

    static SlotAccess of(Supplier<ItemStack> getter, Consumer<ItemStack> setter) {
        return new SlotAccess() {
            @Override
            public ItemStack get() {
                return getter.get();
            }

            @Override
            public boolean set(ItemStack stack) {
                setter.accept(stack);
                return true;
            }
        };
    }

    static SlotAccess forContainer(Container container, int slot) {
        return of(() -> container.getItem(slot), stack -> container.setItem(slot, stack));
    }
}
