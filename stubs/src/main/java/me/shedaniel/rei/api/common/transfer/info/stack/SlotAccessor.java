// Stand-in for REI's SlotAccessor (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.common.transfer.info.stack;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Reads and writes one stack: a menu slot or a player inventory slot. */
public interface SlotAccessor {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);

    ItemStack takeStack(int amount);

    static SlotAccessor fromSlot(Slot slot) {
        return new SlotAccessor() {
            @Override
            public ItemStack getItemStack() {
                return slot.getItem();
            }

            @Override
            public void setItemStack(ItemStack stack) {
                slot.set(stack);
            }

            @Override
            public ItemStack takeStack(int amount) {
                return slot.remove(amount);
            }
        };
    }

    static SlotAccessor fromPlayerInventory(Player player, int index) {
        Inventory inventory = player.getInventory();
        return new SlotAccessor() {
            @Override
            public ItemStack getItemStack() {
                return inventory.getItem(index);
            }

            @Override
            public void setItemStack(ItemStack stack) {
                inventory.setItem(index, stack);
            }

            @Override
            public ItemStack takeStack(int amount) {
                return inventory.removeItem(index, amount);
            }
        };
    }
}
