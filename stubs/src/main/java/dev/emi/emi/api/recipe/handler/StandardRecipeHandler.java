// Stand-in for EMI's StandardRecipeHandler (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.recipe.handler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

/**
 * A handler for a menu with a crafting grid: input i of the recipe goes into crafting slot i, taken
 * from the input sources (which may include the grid itself).
 */
public interface StandardRecipeHandler<T extends AbstractContainerMenu> extends EmiRecipeHandler<T> {
    List<Slot> getInputSources(T handler);

    List<Slot> getCraftingSlots(T handler);

    default Slot getOutputSlot(T handler) {
        return null;
    }

    /** Whether the sources hold every input (amount times over). */
    @Override
    default boolean canCraft(EmiRecipe recipe, EmiCraftContext<T> context) {
        List<ItemStack> plan = plan(recipe, getInputSources(context.getScreenHandler()), context.getAmount());
        return plan != null && plan.size() <= getCraftingSlots(context.getScreenHandler()).size();
    }

    /** Empties the grid into the other sources, then moves each input into its crafting slot. */
    @Override
    default boolean craft(EmiRecipe recipe, EmiCraftContext<T> context) {
        T menu = context.getScreenHandler();
        List<Slot> grid = new ArrayList<>(getCraftingSlots(menu));
        List<ItemStack> plan = plan(recipe, getInputSources(menu), context.getAmount());
        if (plan == null || plan.size() > grid.size()) return false;
        List<Slot> store = new ArrayList<>(getInputSources(menu));
        store.removeAll(grid);
        for (Slot slot : grid) {
            ItemStack left = slot.getItem().copy();
            // Filled slots first, so returned items merge before taking empty slots.
            for (int pass = 0; pass < 2; pass++) {
                for (Slot s : store) if (!left.isEmpty() && s.getItem().isEmpty() == (pass == 1)) left = s.safeInsert(left);
            }
            slot.set(left);
            // A grid item that doesn't fit back stays put and the fill stops, so nothing is lost.
            if (!left.isEmpty()) return false;
        }
        for (int i = 0; i < plan.size(); i++) {
            ItemStack want = plan.get(i);
            int need = want.getCount();
            for (Slot s : store) {
                if (need > 0 && ItemStack.isSameItemSameComponents(s.getItem(), want)) need -= s.remove(need).getCount();
            }
            grid.get(i).set(want.copyWithCount(want.getCount() - need));
        }
        return true;
    }

    /** The stack each input takes from the sources, in input order; null when one can't be met. */
    private static List<ItemStack> plan(EmiRecipe recipe, List<Slot> sources, int amount) {
        List<ItemStack> pool = new ArrayList<>();
        for (Slot s : sources) if (s.hasItem()) pool.add(s.getItem().copy());
        List<ItemStack> plan = new ArrayList<>();
        for (EmiIngredient input : recipe.getInputs()) {
            int need = (int) input.getAmount() * amount;
            ItemStack chosen = input.isEmpty() || need <= 0 ? ItemStack.EMPTY : null;
            for (EmiStack option : input.getEmiStacks()) {
                for (ItemStack p : pool) {
                    if (chosen != null) break;
                    if (p.isEmpty() || !p.is(option.getItemStack().getItem())) continue;
                    int have = 0;
                    for (ItemStack q : pool) if (ItemStack.isSameItemSameComponents(p, q)) have += q.getCount();
                    if (have >= need) chosen = p.copyWithCount(need);
                }
            }
            if (chosen == null) return null;
            int left = chosen.getCount();
            for (ItemStack p : pool) {
                if (left > 0 && ItemStack.isSameItemSameComponents(p, chosen)) {
                    int n = Math.min(left, p.getCount());
                    p.shrink(n);
                    left -= n;
                }
            }
            plan.add(chosen);
        }
        return plan;
    }
}
