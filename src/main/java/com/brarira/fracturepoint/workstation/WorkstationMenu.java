package com.brarira.fracturepoint.workstation;

import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.gear.PatchSlots;
import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPMenus;
import com.brarira.fracturepoint.pack.ArmorDefinition;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The window of every workstation. Slot order, which the bench screen and EMI/REI rely on: the
 * station's slots (inputs, output, fuel), the 36 player slots (27 main, then the hotbar), the 15
 * part slots of {@link GearEditSlots} and its gear slot. Tab 0 crafts; tab 1, the bench's edit
 * tab, shows the gear and part slots instead of the grid. Buttons ({@link #clickMenuButton}) run
 * on the client's copy first and then on the server, so both change alike.
 */
public class WorkstationMenu extends AbstractContainerMenu {

    /** Data slots: progress and the recipe's process time, then the fuel's burn left and total. */
    public static final int PROGRESS = 0, TOTAL = 1, BURN = 2, BURN_TOTAL = 3, DATA = 4;
    /** A goggle move: a quarter pixel, the step the bench preview draws and GoggleMount keeps. */
    private static final float NUDGE = 0.25f;
    /** A fitting's tilt step in degrees, a whole number of the half degrees nudgeTilt rounds to. */
    private static final float TILT = 2.5f;

    private final WorkstationBlock.WorkstationKind kind;
    private final Container station;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final GearEditSlots edit = new GearEditSlots();
    private int tab;
    private int selected = -1;

    /** Client-side constructor: the kind comes from WorkstationBlock.useWithoutItem. */
    public WorkstationMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, buf.readEnum(WorkstationBlock.WorkstationKind.class));
    }

    private WorkstationMenu(int id, Inventory inventory, WorkstationBlock.WorkstationKind kind) {
        this(id, inventory, kind, new SimpleContainer(kind.totalSlots()), new SimpleContainerData(DATA),
                ContainerLevelAccess.NULL);
    }

    public WorkstationMenu(int id, Inventory inventory, WorkstationBlock.WorkstationKind kind, Container station,
                           ContainerData data, ContainerLevelAccess access) {
        super(FPMenus.WORKSTATION.get(), id);
        this.kind = kind;
        this.station = station;
        this.data = data;
        this.access = access;

        // Positions suit WorkstationScreen: inputs in rows of three, the output to the right and
        // the fuel under the inputs. The bench screen places every slot itself.
        for (int i = 0; i < kind.totalSlots(); i++) {
            boolean input = i < kind.inputSlots();
            addSlot(new StationSlot(i, input ? 30 + i % 3 * 18 : i == kind.outputSlot() ? 124 : 48,
                    input ? 17 + i / 3 * 18 : i == kind.outputSlot() ? 35 : 53));
        }
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        for (int part = 0; part < GearEditSlots.PART_COUNT; part++)
            addSlot(edit.new PartSlot(part, 8, 8, this::editing));
        addSlot(new GearEditSlots.TargetSlot(edit.target(), 8, 8, this::editing));
        addDataSlots(data);
    }

    public WorkstationBlock.WorkstationKind getKind() {
        return kind;
    }

    public int tab() {
        return tab;
    }

    private boolean editing() {
        return tab == 1;
    }

    public GearEditSlots edit() {
        return edit;
    }

    /** The selected part, -1 for none. */
    public int selectedPart() {
        return selected;
    }

    /** Whether the selected part is fitted and can move: the goggles, a patch or a tilting fitting. */
    public boolean canMoveSelected() {
        int part = selected;
        return editing() && part >= 0 && !edit.parts().getItem(part).isEmpty()
                && (part == GearEditSlots.GOGGLES || edit.patchSlot(part) != null || edit.isTiltable(part));
    }

    /** Progress through the current recipe, scaled to 0..scale. */
    public int getProgressScaled(int scale) {
        int total = data.get(TOTAL);
        return total > 0 ? data.get(PROGRESS) * scale / total : 0;
    }

    /** Burn left on the current fuel, scaled to 0..scale. */
    public int getBurnScaled(int scale) {
        int total = data.get(BURN_TOTAL);
        return total > 0 ? data.get(BURN) * scale / total : 0;
    }

    /**
     * 0 and 1 pick the craft and edit tab (only the bench has one); 10 + p selects part p and
     * again lets go of it; 40 to 43 move the selection left, right, up and down; 44 and 45 move
     * the goggles in and out; 46 resets the selected part. Patches move by placeSelectedPatch.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == 0 || id == 1 && kind == WorkstationBlock.WorkstationKind.BALLISTICS_BENCH) {
            tab = id;
            selected = -1;
            return true;
        }
        if (id >= 10 && id < 10 + GearEditSlots.PART_COUNT) {
            selected = selected == id - 10 ? -1 : id - 10;
            return true;
        }
        if (!canMoveSelected()) return false;
        ItemStack gear = edit.gear();
        ArmorDefinition.AccessorySlot fitting = edit.accessorySlot(selected);
        ArmorDefinition.PatchSlot patch = edit.patchSlot(selected);
        if (id == 46) {
            if (patch != null) PatchSlots.setPlace(gear, patch.id(), -1, 0, 0);
            else if (fitting != null) HelmetAccessories.nudgeTilt(gear, fitting, 0);
            else GoggleMount.setOffset(gear, new float[3]);
        } else if (selected == GearEditSlots.GOGGLES && id >= 40 && id <= 45) {
            // Axis 0 is drawn mirrored, so a move right lowers its value; out is towards -z. Even ids add.
            GoggleMount.nudge(gear, id < 42 ? 0 : id < 44 ? 1 : 2, id % 2 == 0 ? NUDGE : -NUDGE);
        } else if (fitting != null && (id == 42 || id == 43)) {
            HelmetAccessories.nudgeTilt(gear, fitting, id == 42 ? TILT : -TILT);
        } else {
            return false;
        }
        edit.target().setChanged();
        return true;
    }

    /** Puts the selected fitted patch at a face and spot; false when no patch is selected. */
    public boolean placeSelectedPatch(int face, float x, float y) {
        ArmorDefinition.PatchSlot patch = edit.patchSlot(selected);
        if (!canMoveSelected() || patch == null) return false;
        PatchSlots.setPlace(edit.gear(), patch.id(), face, x, y);
        edit.target().setChanged();
        return true;
    }

    /**
     * Empties the grid into the player's inventory, then, for a recipe, moves its ingredients
     * from the inventory into the grid: each ingredient from a fresh slot, a full stack per slot,
     * as the bench screen's ghost shows them.
     */
    public void fill(ServerPlayer player, @Nullable WorkstationRecipe recipe) {
        Inventory inventory = player.getInventory();
        for (int i = 0; i < kind.inputSlots(); i++) inventory.placeItemBackInInventory(station.removeItemNoUpdate(i));
        if (recipe != null) putInGrid(inventory, recipe);
        station.setChanged();
        broadcastChanges();
    }

    private void putInGrid(Inventory inventory, WorkstationRecipe recipe) {
        int slot = 0;
        for (SizedIngredient wanted : recipe.sizedIngredients()) {
            int left = wanted.count();
            for (ItemStack have : inventory.items) {
                while (left > 0 && slot < kind.inputSlots() && !have.isEmpty() && wanted.ingredient().test(have)) {
                    ItemStack in = station.getItem(slot);
                    int room = in.isEmpty() ? have.getMaxStackSize()
                            : ItemStack.isSameItemSameComponents(in, have) ? in.getMaxStackSize() - in.getCount() : 0;
                    if (room <= 0) {
                        slot++;
                        continue;
                    }
                    int n = Math.min(Math.min(room, left), have.getCount());
                    if (in.isEmpty()) {
                        station.setItem(slot, have.split(n));
                    } else {
                        in.grow(n);
                        have.shrink(n);
                    }
                    left -= n;
                }
            }
            if (slot < kind.inputSlots() && !station.getItem(slot).isEmpty()) slot++;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack origin = stack.copy();
        int stationEnd = kind.totalSlots();
        int inventoryEnd = stationEnd + 36;
        int target = inventoryEnd + GearEditSlots.PART_COUNT;

        if (index < stationEnd || index >= inventoryEnd) {
            // Station, part and gear slots empty into the player's inventory, hotbar first.
            if (!moveItemStackTo(stack, stationEnd, inventoryEnd, true)) return ItemStack.EMPTY;
        } else if (editing()) {
            // The gear slot first, then whichever part takes it; their mayPlace decides.
            if (!moveItemStackTo(stack, target, target + 1, false)
                    && !moveItemStackTo(stack, inventoryEnd, target, false)) return ItemStack.EMPTY;
        } else if (!(kind.hasFuel() && moveItemStackTo(stack, kind.fuelSlot(), kind.fuelSlot() + 1, false))
                && !moveItemStackTo(stack, 0, kind.inputSlots(), false)) {
            return ItemStack.EMPTY;
        }
        // Part slots hand out a copy from the gear, so only setting EMPTY takes the part off.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return origin;
    }

    /** The gear slot is the menu's own, so closing hands the gear back (on the server). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, edit.target()));
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, (kind == WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS
                ? FPBlocks.INDUSTRIAL_PRESS : FPBlocks.BALLISTICS_BENCH).get());
    }

    /** A station slot: hidden on the edit tab; the output takes nothing, the fuel slot only fuel. */
    private final class StationSlot extends Slot {
        StationSlot(int slot, int x, int y) {
            super(station, slot, x, y);
        }

        @Override
        public boolean isActive() {
            return !editing();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            int slot = getContainerSlot();
            return slot != kind.outputSlot() && (slot != kind.fuelSlot() || WorkstationBlockEntity.burnTime(stack) > 0);
        }
    }
}
