/*
 * Wraps a gear stack as an item handler whose slots mirror the stack's storage component: the
 * constructor copies saved contents in, and every change writes them back or removes the
 * component. The spec fixes the slot count, while the fitted upgrade's tier decides through
 * unlockedSlots how many slots accept items. insert and isItemValid respect that limit, whereas
 * extractLast, hasItemsFrom and totalCount scan every slot. Edits land on the very stack the
 * handler was built from.
 */
package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.init.FPComponents;
import com.brarira.fracturepoint.item.BackpackUpgradeItem;
import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * A slot-based store on any gear piece that defines a storage spec. Contents
 * live as {@link ItemContainerContents} in the stack's storage component,
 * which is removed again once every slot is empty. The slot count is the
 * spec's capacity; the upgrade tier decides how many of those slots are
 * unlocked, and only unlocked slots accept items.
 */
public class GearStorage extends ItemStackHandler {

    private static final String UPGRADE = "backpack_upgrade";

    private final ItemStack stack;
    private final ArmorDefinition.Storage spec;

    public GearStorage(ItemStack stack, ArmorDefinition.Storage spec) {
        // The list is sized to full capacity so locked slots still hold whatever the saved
        // contents put there.
        super(spec.capacity());
        this.stack = stack;
        this.spec = spec;
        ItemContainerContents contents = stack.get(FPComponents.STORAGE.get());
        if (contents != null) contents.copyInto(stacks);
    }

    public static Optional<GearStorage> of(ItemStack stack) {
        ArmorDefinition def = Gear.of(stack);
        // Only gear whose definition carries a storage spec gets a handler.
        if (def == null || def.storage() == null) return Optional.empty();
        return Optional.of(new GearStorage(stack, def.storage()));
    }

    /** Worn storage gear whose spec marks it as an ammo source. */
    public static List<GearStorage> ammoSources(Player player) {
        List<GearStorage> out = new ArrayList<>();
        for (ItemStack worn : GearMenus.worn(player)) {
            of(worn).filter(s -> s.spec().ammoSource()).ifPresent(out::add);
        }
        return out;
    }

    public ArmorDefinition.Storage spec() {
        return spec;
    }

    public ItemStack stack() {
        return stack;
    }

    public int unlockedSlots() {
        // Capped by the real slot count, so a tier reporting more slots than the capacity cannot
        // unlock slots that do not exist.
        return Math.min(getSlots(), spec.slots(tier(stack)));
    }

    public static int tier(ItemStack gear) {
        ItemStack upgrade = upgrade(gear);
        // A missing upgrade, or one that is not a backpack upgrade, counts as tier 1.
        return upgrade.getItem() instanceof BackpackUpgradeItem u ? u.tier() : 1;
    }

    public static ItemStack upgrade(ItemStack gear) {
        return StackData.fitted(gear, UPGRADE);
    }

    public static void setUpgrade(ItemStack gear, ItemStack upgrade) {
        StackData.setFitted(gear, UPGRADE, upgrade);
    }

    public boolean hasItemsFrom(int fromSlot) {
        for (int i = fromSlot; i < getSlots(); i++) {
            if (!getStackInSlot(i).isEmpty()) return true;
        }
        return false;
    }

    public int totalCount() {
        int total = 0;
        for (int i = 0; i < getSlots(); i++) total += getStackInSlot(i).getCount();
        return total;
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack candidate) {
        // Locked slots refuse everything, and storage gear is refused so containers cannot nest.
        if (slot >= unlockedSlots()) return false;
        ArmorDefinition def = Gear.of(candidate);
        if (def != null && def.storage() != null) return false;
        return candidate.getItem().canFitInsideContainerItems();
    }

    @Override
    public int getSlotLimit(int slot) {
        return spec.maxStack();
    }

    @Override
    protected int getStackLimit(int slot, @NotNull ItemStack candidate) {
        // Stackable items may pile up to the spec's maxStack even past their usual stack size;
        // unstackable items stay at one per slot.
        return candidate.getMaxStackSize() > 1 ? spec.maxStack() : 1;
    }

    @Override
    protected void onContentsChanged(int slot) {
        // An emptied piece carries no storage component at all.
        if (stacks.stream().allMatch(ItemStack::isEmpty)) {
            stack.remove(FPComponents.STORAGE.get());
        } else {
            stack.set(FPComponents.STORAGE.get(), ItemContainerContents.fromItems(stacks));
        }
    }

    /** Shift-click style auto-fit; returns what did not fit. */
    public ItemStack insert(ItemStack incoming) {
        // Works on a copy so the caller's stack is untouched, filling unlocked slots from the
        // first.
        ItemStack remaining = incoming.copy();
        for (int i = 0; i < unlockedSlots() && !remaining.isEmpty(); i++) {
            remaining = insertItem(i, remaining, false);
        }
        return remaining;
    }

    public ItemStack extractLast() {
        // Includes locked slots, so items stranded there can still be taken out, one whole stack
        // at a time from the end.
        for (int i = getSlots() - 1; i >= 0; i--) {
            ItemStack inSlot = getStackInSlot(i);
            if (!inSlot.isEmpty()) return extractItem(i, inSlot.getCount(), false);
        }
        return ItemStack.EMPTY;
    }
}
