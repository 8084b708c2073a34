/*
 * Runs a placed workstation on the server, one tick at a time: the block's ticker calls tick,
 * which burns down fuel, picks a recipe through ready, advances progress, calls craft when
 * progress is full, then keeps the block's LIT state in step. The slot container and the
 * four-value data array are shared live with every open WorkstationMenu, which syncs the data to
 * clients. The same slots are shared with the Automation handler that pipes and hoppers reach
 * through the registered capability. Slot contents and the progress and burn counters go into the
 * block's save data and are read back from it.
 */
package com.brarira.fracturepoint.workstation;

import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPRecipes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A placed workstation: its slots, and the crafting that fills the output. The first recipe of
 * the kind's type that the grid satisfies, and whose result fits the output, runs for its process
 * time; then its ingredients are taken and its result added. A fuelled kind only works while
 * something burns, and lights new fuel only when there is a recipe to work on.
 */
public class WorkstationBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Fixes the slot layout, the block entity type and the recipe type this station uses.
     */
    private final WorkstationBlock.WorkstationKind kind;
    /**
     * Sized by kind.totalSlots(): the inputs, then the output, then the fuel slot for a fuelled
     * kind.
     */
    private final SimpleContainer items;
    /** Progress and fuel, indexed as WorkstationMenu reads them; the menu's data slots sync it. */
    private final SimpleContainerData data = new SimpleContainerData(WorkstationMenu.DATA);
    /**
     * One handler per station, reading and writing the slots directly.
     */
    private final IItemHandler automation = new Automation();

    public WorkstationBlockEntity(WorkstationBlock.WorkstationKind kind, BlockPos pos, BlockState state) {
        super(FPBlocks.typeFor(kind), pos, state);
        this.kind = kind;
        this.items = new SimpleContainer(kind.totalSlots()) {
            @Override
            public void setChanged() {
                // Item changes must reach the chunk's save like any other change.
                WorkstationBlockEntity.this.setChanged();
            }
        };
    }

    public SimpleContainer items() {
        return items;
    }

    @Override
    public Component getDisplayName() {
        return kind.title();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The menu gets this station's own container and data, so its slots and bars act on the
        // live station.
        return new WorkstationMenu(id, inventory, kind, items, data, ContainerLevelAccess.create(level, worldPosition));
    }

    static void tick(Level level, BlockPos pos, BlockState state, WorkstationBlockEntity station) {
        station.tick(level, pos, state);
    }

    private void tick(Level level, BlockPos pos, BlockState state) {
        // Fuel burns down one tick on every tick, working or not, and stops at 0. A fuel with 1
        // tick left drops to 0 here and can be replaced on this same tick.
        int burn = Math.max(0, data.get(WorkstationMenu.BURN) - 1);
        WorkstationRecipe recipe = ready(level);
        // New fuel is lit only when the old fuel has run out and a recipe is ready. An item with a
        // crafting remainder, such as a lava bucket, leaves that remainder in the fuel slot
        // instead of shrinking.
        if (recipe != null && burn == 0 && kind.hasFuel()) {
            ItemStack fuel = items.getItem(kind.fuelSlot());
            int time = burnTime(fuel);
            if (time > 0) {
                burn = time;
                data.set(WorkstationMenu.BURN_TOTAL, time);
                if (fuel.hasCraftingRemainingItem()) items.setItem(kind.fuelSlot(), fuel.getCraftingRemainingItem());
                else fuel.shrink(1);
            }
        }
        data.set(WorkstationMenu.BURN, burn);

        // Progress starts from 0 on each tick and only carries on while a recipe is ready and the
        // station burns or needs no fuel, so losing either resets it. With a process time of 100,
        // the 100th working tick crafts and progress goes back to 0.
        int progress = 0;
        if (recipe != null && (burn > 0 || !kind.hasFuel())) {
            data.set(WorkstationMenu.TOTAL, recipe.processTime());
            progress = data.get(WorkstationMenu.PROGRESS) + 1;
            if (progress >= recipe.processTime()) {
                craft(level, recipe);
                progress = 0;
            }
        }
        data.set(WorkstationMenu.PROGRESS, progress);

        // Marking changed only while lit, or on the tick it goes out, keeps idle stations from
        // being rewritten every tick. Flag 3 updates neighbours and sends the new state to
        // clients; the swap keeps the same block, so onRemove keeps the items.
        boolean lit = burn > 0 || progress > 0;
        if (lit || state.getValue(WorkstationBlock.LIT)) setChanged();
        if (state.getValue(WorkstationBlock.LIT) != lit) level.setBlock(pos, state.setValue(WorkstationBlock.LIT, lit), 3);
    }

    private WorkstationInput input() {
        // Holds the slots' own stacks rather than copies, so recipes see the live grid.
        ItemStack[] grid = new ItemStack[kind.inputSlots()];
        for (int i = 0; i < grid.length; i++) grid[i] = items.getItem(i);
        return new WorkstationInput(grid);
    }

    /** The recipe to work on now, or null. */
    private @Nullable WorkstationRecipe ready(Level level) {
        WorkstationInput input = input();
        for (RecipeHolder<WorkstationRecipe> holder : level.getRecipeManager().getAllRecipesFor(FPRecipes.typeFor(kind))) {
            WorkstationRecipe recipe = holder.value();
            // The result is assembled here only to test whether it fits, because a battery
            // charge's result depends on the grid. A recipe whose result can't fit is passed over
            // for the next one.
            if (recipe.matches(input, level) && fits(recipe.assemble(input, level.registryAccess()))) return recipe;
        }
        return null;
    }

    private boolean fits(ItemStack result) {
        ItemStack out = items.getItem(kind.outputSlot());
        // Example: 60 of an item in the output with a stack size of 64 and a result of 5 gives 65,
        // which doesn't fit, so the recipe is skipped.
        return !result.isEmpty() && (out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= out.getMaxStackSize());
    }

    private void craft(Level level, WorkstationRecipe recipe) {
        WorkstationInput input = input();
        // Assembled before the ingredients go: a battery charge copies the battery it uses up.
        ItemStack result = recipe.assemble(input, level.registryAccess());
        // The sublist is a view of the container's own list, so take removes items from the input
        // slots directly.
        recipe.take(items.getItems().subList(0, kind.inputSlots()));
        ItemStack out = items.getItem(kind.outputSlot());
        if (out.isEmpty()) items.setItem(kind.outputSlot(), result);
        else out.grow(result.getCount());
        // Taking from the list and growing the output stack don't notify the container, so the
        // change is reported here.
        items.setChanged();
    }

    /** Ticks a fuel burns for; the press burns what a furnace would. */
    static int burnTime(ItemStack fuel) {
        return fuel.isEmpty() ? 0 : fuel.getBurnTime(null);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items.getItems(), registries);
        // TOTAL isn't saved; the next working tick sets it again from the recipe.
        tag.putInt("Progress", data.get(WorkstationMenu.PROGRESS));
        tag.putInt("Burn", data.get(WorkstationMenu.BURN));
        tag.putInt("BurnTotal", data.get(WorkstationMenu.BURN_TOTAL));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ContainerHelper.loadAllItems(tag, items.getItems(), registries);
        data.set(WorkstationMenu.PROGRESS, tag.getInt("Progress"));
        data.set(WorkstationMenu.BURN, tag.getInt("Burn"));
        data.set(WorkstationMenu.BURN_TOTAL, tag.getInt("BurnTotal"));
    }

    /** Every kind offers its slots to pipes and hoppers, from any side. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        for (WorkstationBlock.WorkstationKind kind : WorkstationBlock.WorkstationKind.values()) {
            // Each station of the kind hands out its own Automation handler, whatever side is
            // asked.
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, FPBlocks.typeFor(kind), (station, side) -> station.automation);
        }
    }

    /** What automation sees: items go into the grid and the fuel slot, and only the output comes out. */
    private final class Automation implements IItemHandler {
        @Override
        public int getSlots() {
            return items.getContainerSize();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getItem(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            ItemStack have = items.getItem(slot);
            if (stack.isEmpty() || !isItemValid(slot, stack)
                    || !have.isEmpty() && !ItemStack.isSameItemSameComponents(have, stack)) return stack;
            // Room comes from the offered stack's own max size: with 60 held of a 64-stack and 10
            // offered, it takes 4 and hands back 6.
            int n = Math.min(stack.getCount(), stack.getMaxStackSize() - have.getCount());
            if (n <= 0) return stack;
            if (!simulate) {
                if (have.isEmpty()) items.setItem(slot, stack.copyWithCount(n));
                else have.grow(n);
                items.setChanged();
            }
            return n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack have = items.getItem(slot);
            // Only the output gives items out, and the input and fuel slots return empty, so
            // automation can't pull back what it fed in.
            if (slot != kind.outputSlot() || have.isEmpty() || amount <= 0) return ItemStack.EMPTY;
            return simulate ? have.copyWithCount(Math.min(amount, have.getCount())) : items.removeItem(slot, amount);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The output is never valid: its index equals inputSlots, and fuelSlot is either
            // inputs + 1 or -1, which no slot index matches.
            return slot < kind.inputSlots() || slot == kind.fuelSlot() && burnTime(stack) > 0;
        }
    }
}
