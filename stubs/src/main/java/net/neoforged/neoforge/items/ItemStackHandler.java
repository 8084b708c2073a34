// Stand-in for NeoForge's ItemStackHandler (NeoForge isn't available here): an item handler over a list of stacks.
package net.neoforged.neoforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** Slots kept in {@link #stacks}; every change calls {@link #onContentsChanged}. */
public class ItemStackHandler implements IItemHandlerModifiable {
    /**
     * Unlike NeoForge's handler, this stub has no NBT saving or loading and no setSize.
     */
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) {
        stacks = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    /** The live stack in the slot. */
    @Override
    public ItemStack getStackInSlot(int slot) {
        // A slot out of range throws the list's IndexOutOfBoundsException here and in the other
        // slot methods, while NeoForge checks first and throws a RuntimeException naming the
        // range.
        return stacks.get(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack existing = stacks.get(slot);
        int room = getStackLimit(slot, stack);
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, existing)) return stack;
            room -= existing.getCount();
        }
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) {
            if (existing.isEmpty()) stacks.set(slot, stack.copyWithCount(moved));
            else existing.grow(moved);
            onContentsChanged(slot);
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    /** Takes at most the item's own max stack size at once. */
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks.get(slot);
        int taken = Math.min(amount, Math.min(existing.getCount(), existing.getMaxStackSize()));
        if (existing.isEmpty() || taken <= 0) return ItemStack.EMPTY;
        if (simulate) return existing.copyWithCount(taken);
        ItemStack out = existing.copyWithCount(taken);
        existing.shrink(taken);
        if (existing.isEmpty()) stacks.set(slot, ItemStack.EMPTY);
        onContentsChanged(slot);
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 99;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    protected int getStackLimit(int slot, ItemStack stack) {
        return Math.min(getSlotLimit(slot), stack.getMaxStackSize());
    }

    protected void onContentsChanged(int slot) {
    }
}
