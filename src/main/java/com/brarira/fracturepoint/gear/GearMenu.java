/*
 * Builds a container menu over the storage of one gear stack. The server builds it from the stack
 * itself, and the client builds it from the stack decoded out of the open packet. A fixed grid of
 * up to three rows of nine StorageSlot views sits over a placeholder SimpleContainer. Each view
 * computes its storage index from the current scrollRow, so scrolling moves the window without
 * rebuilding slots. The 27 inventory slots and 9 hotbar slots come after the storage views, an
 * index order quickMoveStack depends on.
 */
package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.init.FPMenus;

import java.util.function.IntSupplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The storage window over one worn piece. Slots are views; the bytes stay in the stack. */
public class GearMenu extends AbstractContainerMenu {

    public static final int COLUMNS = 9;
    /** More than this and you scroll. */
    public static final int MAX_VISIBLE_ROWS = 3;

    private final ItemStack gear;
    private final GearStorage storage;

    private final int visibleRows;
    private final int totalRows;
    /**
     * First storage row shown. setScrollRow keeps it within 0 to maxScrollRow.
     */
    private int scrollRow;

    public GearMenu(int id, Inventory playerInv, RegistryFriendlyByteBuf buf) {
        // Client side: decodes the stack that GearMenus.open writes into the open buffer.
        this(id, playerInv, ItemStack.STREAM_CODEC.decode(buf));
    }

    public GearMenu(int id, Inventory playerInv, ItemStack gear) {
        super(FPMenus.GEAR.get(), id);
        this.gear = gear;
        // Throws for gear without storage, and GearMenus.open checks for storage before building
        // the menu.
        this.storage = GearStorage.of(gear).orElseThrow(() -> new IllegalStateException("Gear has no storage"));

        // Rounds up to whole rows, with at least one row. For example, 20 unlocked slots give
        // (20+8)/9 = 3 rows, and 30 give 4 rows with 3 visible and a maxScrollRow of 1.
        this.totalRows = Math.max(1, (storage.unlockedSlots() + COLUMNS - 1) / COLUMNS);
        this.visibleRows = Math.min(MAX_VISIBLE_ROWS, totalRows);

        // One Slot view per visible cell, re-pointed each scroll instead of
        // rebuilding the menu.
        Container view = new SimpleContainer(visibleRows * COLUMNS);
        for (int r = 0; r < visibleRows; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                final int row = r, col = c;
                // Cells are 18 px apart from (8, 18). The supplier reads scrollRow each time it is
                // called, so the same slot follows the scroll.
                addSlot(new StorageSlot(view, r * COLUMNS + c, 8 + c * 18, 18 + r * 18,
                        () -> (scrollRow + row) * COLUMNS + col));
            }
        }

        // The player inventory starts 13 px below the storage grid, and the hotbar sits 58 px
        // below that, three rows plus a gap.
        int inv = 18 + visibleRows * 18 + 13;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, inv + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(playerInv, c, 8 + c * 18, inv + 58));
    }

    public int visibleRows() { return visibleRows; }
    public int scrollRow() { return scrollRow; }
    public int maxScrollRow() { return Math.max(0, totalRows - visibleRows); }

    /**
     * For example, with maxScrollRow 1, setScrollRow(5) gives 1 and setScrollRow(-2) gives 0.
     */
    public void setScrollRow(int row) { this.scrollRow = Math.max(0, Math.min(row, maxScrollRow())); }

    /**
     * Cells at or beyond unlockedSlots act as absent in StorageSlot.
     */
    public boolean isUnlocked(int storageSlot) { return storageSlot < storage.unlockedSlots(); }

    @Override
    public boolean stillValid(Player player) {
        // Worn pieces and the offhand sit outside the main inventory list, so they're checked separately.
        return GearMenus.worn(player).stream().anyMatch(s -> s == gear)
                || player.getInventory().items.stream().anyMatch(s -> s == gear)
                || player.getOffhandItem() == gear;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack origin = stack.copy();
        // Storage views occupy indices 0 to storageCount-1, and every later index is a player
        // slot.
        int storageCount = visibleRows * COLUMNS;

        if (index < storageCount) {
            // Storage to player fills from the end of the player range, which is the hotbar.
            if (!moveItemStackTo(stack, storageCount, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // The storage itself decides where the stack lands.
            ItemStack left = storage.insert(stack);
            if (left.getCount() == stack.getCount()) return ItemStack.EMPTY;
            // The player stack shrinks in place to the leftover.
            stack.setCount(left.getCount());
        }
        // On the storage path, setChanged makes StorageSlot write the shrunken stack back.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returns a copy of the stack as it was before the move, or EMPTY when nothing moved.
        return origin;
    }

    /** A view slot re-pointed at whatever storage cell the scroll says it shows. */
    private class StorageSlot extends Slot {
        /**
         * Supplies the storage cell index for the current scroll position.
         */
        private final IntSupplier index;

        StorageSlot(Container view, int slot, int x, int y, IntSupplier index) {
            super(view, slot, x, y);
            this.index = index;
        }

        private boolean valid() {
            int i = index.getAsInt();
            // A view is valid only when its cell is within the storage and unlocked. An invalid
            // view shows empty, accepts nothing, has limit 0 and is inactive.
            return i >= 0 && i < storage.getSlots() && isUnlocked(i);
        }

        @Override public ItemStack getItem() { return valid() ? storage.getStackInSlot(index.getAsInt()) : ItemStack.EMPTY; }
        @Override public boolean hasItem() { return !getItem().isEmpty(); }
        /**
         * Writes to an invalid cell are dropped.
         */
        @Override public void set(ItemStack stack) { if (valid()) storage.setStackInSlot(index.getAsInt(), stack); }
        /**
         * Writes the stack back, since a stack shrunk in place (a partial shift-click) bypasses setStackInSlot.
         */
        @Override public void setChanged() { if (valid()) storage.setStackInSlot(index.getAsInt(), getItem()); }
        @Override public ItemStack remove(int amount) {
            // Removes for real (simulate false) through the storage's own extract rules.
            return valid() ? storage.extractItem(index.getAsInt(), amount, false) : ItemStack.EMPTY;
        }
        @Override public boolean mayPlace(ItemStack stack) {
            return valid() && storage.isItemValid(index.getAsInt(), stack);
        }
        @Override public int getMaxStackSize() { return valid() ? storage.getSlotLimit(index.getAsInt()) : 0; }
        @Override public boolean isActive() { return valid(); }
    }
}
