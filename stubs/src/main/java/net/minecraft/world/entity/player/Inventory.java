// Stand-in for Minecraft's Inventory (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 36 main slots (0-8 hotbar), 4 armor slots (feet..head) and the offhand. As one
 * container, indexes 0-35 are the main slots, 36-39 armor and 40 the offhand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int index) { return index >= 0 && index < 9; }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    /** First empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /** A slot with the same item and data that has room: the selected slot, the offhand, then the main slots. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRoomFor(getItem(selected), stack)) return selected;
        if (hasRoomFor(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRoomFor(items.get(i), stack)) return i;
        }
        return -1;
    }

    private static boolean hasRoomFor(ItemStack there, ItemStack stack) {
        return !there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)
                && there.getCount() < there.getMaxStackSize();
    }

    /**
     * Moves as much of {@code stack} in as fits (it shrinks by what went in), topping up stacks
     * first. True if anything went in; in creative the rest vanishes and it is always true.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) break;
            addTo(slot, stack);
        }
        if (!stack.isEmpty() && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private void addTo(int slot, ItemStack stack) {
        ItemStack there = getItem(slot);
        if (there.isEmpty()) {
            setItem(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        } else {
            int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
            there.grow(moved);
            stack.shrink(moved);
        }
        setChanged();
    }

    /** Like add, but what doesn't fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) {
                player.drop(stack, false);
                return;
            }
            addTo(slot, stack);
        }
    }

    /** Each held, worn and carried item's inventoryTick. */
    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }

    // The list an overall index falls in, with the index inside it in out[0].
    private NonNullList<ItemStack> listFor(int index, int[] out) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) {
                out[0] = index;
                return index >= 0 ? list : null;
            }
            index -= list.size();
        }
        return null;
    }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int index) {
        int[] at = new int[1];
        NonNullList<ItemStack> list = listFor(index, at);
        return list == null ? ItemStack.EMPTY : list.get(at[0]);
    }

    @Override
    public ItemStack removeItem(int index, int count) {
        ItemStack there = getItem(index);
        if (there.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = there.split(count);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        ItemStack there = getItem(index);
        setItem(index, ItemStack.EMPTY);
        return there;
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        int[] at = new int[1];
        NonNullList<ItemStack> list = listFor(index, at);
        if (list != null) list.set(at[0], stack);
    }

    @Override
    public void setChanged() { timesChanged++; }

    @Override
    public boolean stillValid(Player player) { return !this.player.isRemoved(); }

    @Override
    public void clearContent() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
        }
    }
}
