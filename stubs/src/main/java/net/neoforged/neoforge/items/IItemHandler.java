// Stand-in for NeoForge's IItemHandler (NeoForge isn't available here): slot-based item storage.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Numbered slots that take and give item stacks; simulate only reports what would happen. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
