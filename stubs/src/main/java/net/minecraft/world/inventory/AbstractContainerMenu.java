// Stand-in for Minecraft's AbstractContainerMenu (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A window of slots over containers, with the cursor ("carried") stack and synced ints. Both the
 * server menu and its client copy run the same click rules; the server hands changes to its
 * listeners and synchronizer.
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    @Nullable
    private ContainerSynchronizer synchronizer;
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract boolean stillValid(Player player);

    /** Shift-click: move the slot's stack elsewhere; returns a copy of what was there, or EMPTY. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** True when the menu should stay open: the block is still there and the player within 8 blocks. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        // A fixed 8-block radius (64 squared) is checked here, unlike the game, which compares the
        // distance with the player's block interaction range plus 4.
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return true;
    }

    // ---- syncing ----

    /** Set by the server side; receives the full state at once and every later change. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            lastSlots.set(i, now.copy());
            items.add(now.copy());
        }
        lastCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            dataSlots.get(i).checkAndClearUpdateFlag();
            data[i] = dataSlots.get(i).get();
        }
        if (synchronizer != null) synchronizer.sendInitialData(this, items, carried.copy(), data);
    }

    /** Hands each slot, data value and cursor that changed since the last call to the listeners. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (ItemStack.matches(lastSlots.get(i), now)) continue;
            lastSlots.set(i, now.copy());
            for (ContainerListener l : listeners) l.slotChanged(this, i, now.copy());
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot data = dataSlots.get(i);
            if (!data.checkAndClearUpdateFlag()) continue;
            for (ContainerListener l : listeners) l.dataChanged(this, i, data.get());
            if (synchronizer != null) synchronizer.sendDataChange(this, i, data.get());
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried.copy());
        }
    }

    /** Re-sends everything, changed or not. */
    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            for (ContainerListener l : listeners) l.slotChanged(this, i, now.copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            for (ContainerListener l : listeners) l.dataChanged(this, i, dataSlots.get(i).get());
        }
        sendAllDataToRemote();
    }

    /** Client copy: one slot as the server sent it. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        // An out-of-range slot index is ignored here, while the game's setItem looks the slot up
        // directly and so fails on a bad index.
        if (slot >= 0 && slot < slots.size()) slots.get(slot).set(stack.copy());
        this.stateId = stateId;
    }

    /** Client copy: the whole state as the server sent it. */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) slots.get(i).set(items.get(i).copy());
        this.carried = carried.copy();
        this.stateId = stateId;
    }

    public void setData(int index, int value) {
        if (index >= 0 && index < dataSlots.size()) dataSlots.get(index).set(value);
    }

    // ---- closing ----

    /** Closing: whatever is on the cursor goes back to the player (dropped if dead). */
    public void removed(Player player) {
        if (carried.isEmpty()) return;
        giveBack(player, carried);
        carried = ItemStack.EMPTY;
    }

    /** Gives every item of the container back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) giveBack(player, container.removeItemNoUpdate(i));
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (player.isAlive()) player.getInventory().placeItemBackInInventory(stack);
        else player.drop(stack, false);
    }

    // ---- clicks ----

    public void clicked(int slotId, int button, ClickType type, Player player) {
        switch (type) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> quickMove(slotId, player);
            case SWAP -> swap(slotId, button, player);
            case CLONE -> {
                if (player.getAbilities().instabuild && carried.isEmpty() && slotId >= 0 && slotId < slots.size()
                        && slots.get(slotId).hasItem()) {
                    ItemStack here = slots.get(slotId).getItem();
                    setCarried(here.copyWithCount(here.getMaxStackSize()));
                }
            }
            case THROW -> {
                if (carried.isEmpty() && slotId >= 0 && slotId < slots.size()) {
                    Slot slot = slots.get(slotId);
                    int n = button == 0 ? 1 : slot.getItem().getCount();
                    ItemStack taken = slot.safeTake(n, Integer.MAX_VALUE, player);
                    if (!taken.isEmpty()) player.drop(taken, true);
                }
            }
            case PICKUP_ALL -> pickupAll(slotId, button, player);
            // Drag-spreading clicks (QUICK_CRAFT) land here and do nothing in this stub, unlike
            // the game, which spreads the cursor stack over the slots dragged across.
            default -> {
            }
        }
    }

    private SlotAccess createCarriedSlotAccess() {
        return new SlotAccess() {
            @Override
            public boolean set(ItemStack stack) {
                setCarried(stack);
                return true;
            }
        };
    }

    private void pickup(int slotId, int button, Player player) {
        // Every button other than 0 counts as a right click here, while the game acts on PICKUP
        // and QUICK_MOVE clicks only for buttons 0 and 1 and ignores the rest.
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (carried.isEmpty()) return;
            if (action == ClickAction.PRIMARY) {
                player.drop(carried, true);
                setCarried(ItemStack.EMPTY);
            } else {
                player.drop(carried.split(1), true);
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        ItemStack held = getCarried();
        SlotAccess access = createCarriedSlotAccess();
        // NeoForge 21.1 passes the clicked slot's stack as the "carried" item and the cursor as
        // the stacked-on item; listeners (CommonEvents) rely on that order.
        if (NeoForge.EVENT_BUS.post(new ItemStackedOnOtherEvent(here, held, slot, action, player, access)).isCanceled()) return;
        if (held.overrideStackedOnOther(slot, action, player)
                || here.overrideOtherStackedOnMe(held, slot, action, player, access)) return;
        if (here.isEmpty()) {
            if (!held.isEmpty()) setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (held.isEmpty()) {
                int n = action == ClickAction.PRIMARY ? here.getCount() : (here.getCount() + 1) / 2;
                slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    setCarried(taken);
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(held)) {
                if (ItemStack.isSameItemSameComponents(here, held)) {
                    setCarried(slot.safeInsert(held, action == ClickAction.PRIMARY ? held.getCount() : 1));
                } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                    setCarried(here);
                    slot.setByPlayer(held);
                }
            } else if (ItemStack.isSameItemSameComponents(here, held)) {
                slot.tryRemove(here.getCount(), held.getMaxStackSize() - held.getCount(), player).ifPresent(taken -> {
                    held.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    private void quickMove(int slotId, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (!slot.mayPickup(player)) return;
        // Repeats while each pass moved some of the same item (a bounded loop, in case a menu never empties the slot).
        ItemStack moved = quickMoveStack(player, slotId);
        for (int i = 0; i < 64 && !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); i++) {
            moved = quickMoveStack(player, slotId);
        }
    }

    /** Swaps the slot with hotbar slot {@code button} (0-8) or the offhand (40). */
    private void swap(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size() || !(button >= 0 && button < 9 || button == 40)) return;
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack source = inventory.getItem(button);
        ItemStack here = slot.getItem();
        if (source.isEmpty() && here.isEmpty()) return;
        if (source.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            // The game also calls the slot's onSwapCraft with the moved count at this point, so a
            // crafting result slot counts the craft; this stub skips that call.
            inventory.setItem(button, here);
            slot.setByPlayer(ItemStack.EMPTY);
            slot.onTake(player, here);
        } else if (here.isEmpty()) {
            if (!slot.mayPlace(source)) return;
            int max = slot.getMaxStackSize(source);
            if (source.getCount() > max) {
                slot.setByPlayer(source.split(max));
            } else {
                inventory.setItem(button, ItemStack.EMPTY);
                slot.setByPlayer(source);
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(source)) {
            int max = slot.getMaxStackSize(source);
            if (source.getCount() > max) {
                slot.setByPlayer(source.split(max));
                slot.onTake(player, here);
                if (!inventory.add(here)) player.drop(here, true);
            } else {
                inventory.setItem(button, here);
                slot.setByPlayer(source);
                slot.onTake(player, here);
            }
        }
    }

    /** Double-click: gathers matching items from every slot onto the cursor, part stacks first. */
    private void pickupAll(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot clicked = slots.get(slotId);
        ItemStack held = carried;
        if (held.isEmpty() || clicked.hasItem() && clicked.mayPickup(player)) return;
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && held.getCount() < held.getMaxStackSize(); i += step) {
                Slot slot = slots.get(i);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(there, held) || !slot.mayPickup(player)
                        || !canTakeItemForPickAll(held, slot)) continue;
                if (pass == 0 && there.getCount() >= there.getMaxStackSize()) continue;
                held.grow(slot.safeTake(there.getCount(), held.getMaxStackSize() - held.getCount(), player).getCount());
            }
        }
    }

    /**
     * Moves as much of {@code stack} as fits into slots [start, end): first onto matching
     * stacks, then into empty slots that accept it. Shrinks {@code stack}; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (here.isEmpty() || !ItemStack.isSameItemSameComponents(stack, here)) continue;
                int n = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                if (n <= 0) continue;
                stack.shrink(n);
                slot.set(here.copyWithCount(here.getCount() + n));
                moved = true;
            }
        }
        // This loop keeps filling empty slots until the stack is gone, unlike the game, which puts
        // the rest into the first empty slot that accepts it and then stops.
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            int n = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
            if (n <= 0) continue;
            slot.setByPlayer(stack.split(n));
            slot.setChanged();
            moved = true;
        }
        return moved;
    }
}
