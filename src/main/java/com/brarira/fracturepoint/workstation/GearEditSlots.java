/*
 * Lets the workstation edit a single piece of gear through ordinary menu slots. The target
 * container holds that gear, and the Parts container maps 15 indices onto its goggles, battery,
 * filter, accessories and patches. Parts stores nothing of its own: every read and write goes
 * straight to the gear stack through the gear helpers. The shows check gates every part for the
 * current gear, and PartSlot and TargetSlot add an editing flag on top. Every accepted write marks
 * the target container changed.
 */
package com.brarira.fracturepoint.workstation;

import com.brarira.fracturepoint.gear.FilterActions;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.gear.PatchSlots;
import com.brarira.fracturepoint.gear.Respirator;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.item.PatchItem;
import com.brarira.fracturepoint.pack.AccessoryDefinition;
import com.brarira.fracturepoint.pack.ArmorDefinition;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * A composite of the workstation's slots for edit mode: the gear being worked on plus all the
 * parts from its pack definition (goggles, battery, filter, accessories, patches) laid out in
 * real {@link Slot}s. Slot index doubles as part id: 0 goggles, 1 battery, 2 filter, {@link
 * #FIRST_ACCESSORY 3}.., {@link #FIRST_PATCH}...; parts not shown for the current gear are
 * inactive.
 */
public final class GearEditSlots {

    public static final int GOGGLES = 0;
    public static final int BATTERY = 1;
    public static final int FILTER = 2;
    public static final int FIRST_ACCESSORY = 3;
    public static final int MAX_ACCESSORIES = 4;
    /**
     * Accessories take indices 3 to 6 and patches 7 to 14, so the two ranges meet without
     * overlapping.
     */
    public static final int FIRST_PATCH = 7;
    public static final int MAX_PATCHES = 8;
    /**
     * 7 + 8 = 15 indices in all, matching getContainerSize.
     */
    public static final int PART_COUNT = FIRST_PATCH + MAX_PATCHES;

    /** Holds the gear being edited. */
    private final SimpleContainer target = new SimpleContainer(1);
    /**
     * Parts is an inner class, so each call sees whatever gear the target currently holds.
     */
    private final Parts parts = new Parts();

    public Container target() {
        return target;
    }

    public Container parts() {
        return parts;
    }

    public ItemStack gear() {
        return target.getItem(0);
    }

    public List<ArmorDefinition.PatchSlot> patchSlots() {
        return PatchSlots.slots(gear());
    }

    /** Whether a part should be drawn and accept items at all for the current gear. */
    public boolean shows(int part) {
        ItemStack gear = gear();
        if (gear.isEmpty()) {
            return false;
        }
        // Patch indices are offset from FIRST_PATCH. For example, part 9 is patch index 2 and
        // shows only if the gear defines at least 3 patch slots.
        return switch (part) {
            case GOGGLES, BATTERY -> GoggleMount.canMount(gear);
            case FILTER -> Respirator.isRespirator(gear);
            default -> part >= FIRST_PATCH
                    ? part - FIRST_PATCH < patchSlots().size()
                    : accessorySlot(part) != null;
        };
    }

    /** Whether the gear can currently take this item in this part. */
    public boolean accepts(int part, ItemStack stack) {
        ItemStack gear = gear();
        // Hidden parts accept nothing, which also covers the case of no gear at all.
        if (!shows(part)) {
            return false;
        }
        return switch (part) {
            case GOGGLES -> GoggleMount.accepts(gear, stack);
            case BATTERY -> stack.getItem() instanceof BatteryItem;
            // A filter is refused while the respirator is full, so with capacity 100 and 100 left,
            // nothing can be installed.
            case FILTER -> FilterActions.filterOf(stack) != null
                    && Respirator.filterLeft(gear) < Respirator.capacity(gear);
            // An accessory must both fit the slot and be currently available on this gear.
            default -> part >= FIRST_PATCH
                    ? stack.getItem() instanceof PatchItem
                    : HelmetAccessories.accepts(accessorySlot(part), stack)
                            && HelmetAccessories.available(gear, accessorySlot(part));
        };
    }

    public ArmorDefinition.PatchSlot patchSlot(int part) {
        int index = part - FIRST_PATCH;
        List<ArmorDefinition.PatchSlot> slots = patchSlots();
        // Returns null for indices outside the gear's patch list; Parts only dereferences it after
        // shows has confirmed the index.
        return index >= 0 && index < slots.size() ? slots.get(index) : null;
    }

    public ArmorDefinition.AccessorySlot accessorySlot(int part) {
        int index = part - FIRST_ACCESSORY;
        // Capping the range at 3 to 6 keeps patch indices from ever resolving to accessory slots,
        // even on gear with more than four accessory slots.
        if (index < 0 || index >= MAX_ACCESSORIES) {
            return null;
        }
        List<ArmorDefinition.AccessorySlot> slots = HelmetAccessories.slots(gear());
        return index < slots.size() ? slots.get(index) : null;
    }

    public boolean isTiltable(int part) {
        ArmorDefinition.AccessorySlot slot = accessorySlot(part);
        if (slot == null) {
            return false;
        }
        AccessoryDefinition fitted = HelmetAccessories.fitted(gear(), slot);
        // A part is tiltable only when an accessory is fitted and its tiltLimit is positive.
        return fitted != null && fitted.tiltLimit() > 0;
    }

    /** An accessory held by another fitted part can't be taken off. */
    public boolean isLocked(int part) {
        ArmorDefinition.AccessorySlot slot = accessorySlot(part);
        return slot != null && HelmetAccessories.heldBy(gear(), slot) != null;
    }

    /** Reads and writes the gear's parts through 15 slot indices. */
    private final class Parts implements Container {

        @Override
        public int getContainerSize() {
            return PART_COUNT;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, since the parts live on the gear.
            return false;
        }

        @Override
        public @NotNull ItemStack getItem(int part) {
            ItemStack gear = gear();
            if (!shows(part)) {
                return ItemStack.EMPTY;
            }
            return switch (part) {
                case GOGGLES -> GoggleMount.goggles(gear);
                case BATTERY -> GoggleMount.battery(gear);
                case FILTER -> ItemStack.EMPTY; // a filter is consumed on install, never displayed
                default -> part >= FIRST_PATCH
                        ? PatchSlots.get(gear, patchSlot(part).id())
                        : HelmetAccessories.get(gear, accessorySlot(part).id());
            };
        }

        @Override
        public @NotNull ItemStack removeItem(int part, int amount) {
            // The amount only has to be positive; because each part holds a single item, the whole
            // stack read beforehand is cleared and returned.
            ItemStack stack = getItem(part);
            if (stack.isEmpty() || amount <= 0) {
                return ItemStack.EMPTY;
            }
            setItem(part, ItemStack.EMPTY);
            return stack;
        }

        @Override
        public @NotNull ItemStack removeItemNoUpdate(int part) {
            return removeItem(part, 1);
        }

        @Override
        public void setItem(int part, @NotNull ItemStack stack) {
            ItemStack gear = gear();
            // Writes to hidden parts are dropped silently, so no part data is set on gear that
            // doesn't show it.
            if (!shows(part)) {
                return;
            }
            switch (part) {
                // Only one item is stored, whatever the size of the stack passed in.
                case GOGGLES -> GoggleMount.setGoggles(gear, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
                case BATTERY -> GoggleMount.setBattery(gear, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
                case FILTER -> {
                    FilterActions.InstallFilter filter = FilterActions.filterOf(stack);
                    if (filter != null) {
                        // Installing a filter refills the respirator instead of storing the
                        // filter. A filter with capacity 0 falls back to the gear's own capacity,
                        // so on gear with capacity 200 the respirator is set to 200.
                        Respirator.setFilterLeft(gear, filter.capacity() > 0 ? filter.capacity() : Respirator.capacity(gear));
                    }
                }
                default -> {
                    if (part >= FIRST_PATCH) {
                        PatchSlots.set(gear, patchSlot(part).id(), stack);
                    } else {
                        HelmetAccessories.set(gear, accessorySlot(part).id(), stack);
                    }
                }
            }
            // Runs only after a write that passed the shows check.
            setChanged();
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public void setChanged() {
            // Change notifications go to the target container, which owns the gear being edited.
            GearEditSlots.this.target.setChanged();
        }

        @Override
        public boolean stillValid(@NotNull Player player) {
            return true;
        }

        @Override
        public void clearContent() {
            // Intentionally a no-op: parts are removed one at a time.
        }
    }

    /** A part slot: reports inactive while not editing or while the part isn't shown. */
    public final class PartSlot extends Slot {
        private final BooleanSupplier editing;

        public PartSlot(int part, int x, int y, BooleanSupplier editing) {
            // The slot index doubles as the part id, so part() is the same number.
            super(GearEditSlots.this.parts, part, x, y);
            this.editing = editing;
        }

        public int part() {
            return getContainerSlot();
        }

        @Override
        public boolean isActive() {
            // Both edit mode and a visible part are needed, which keeps slots for parts this gear
            // lacks inert.
            return editing.getAsBoolean() && shows(part());
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack) {
            // Placing is allowed only into an empty part, so a fitted part must be taken out
            // before it can be replaced.
            return isActive() && !hasItem() && accepts(part(), stack);
        }

        @Override
        public boolean mayPickup(@NotNull Player player) {
            // Locked accessories, those held by another fitted part, can't be picked up.
            return isActive() && !isLocked(part());
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }

    /** The gear slot: active only in edit mode, and takes only editable gear. */
    public static final class TargetSlot extends Slot {
        private final BooleanSupplier editing;

        public TargetSlot(Container container, int x, int y, BooleanSupplier editing) {
            // Always index 0, the single slot of the container passed in.
            super(container, 0, x, y);
            this.editing = editing;
        }

        @Override
        public boolean isActive() {
            return editing.getAsBoolean();
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack) {
            // Only gear that has at least one editable kind of part can be placed here.
            return isActive() && GearEditSlots.isEditable(stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }

    public static boolean isEditable(ItemStack stack) {
        // Gear counts as editable if it can mount goggles, is a respirator, or defines accessory
        // or patch slots.
        return GoggleMount.canMount(stack)
                || Respirator.isRespirator(stack)
                || !HelmetAccessories.slots(stack).isEmpty()
                || !PatchSlots.slots(stack).isEmpty();
    }
}
