// Stand-in for REI's SimpleTransferHandler (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.registry.transfer.simple;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A handler that fills input slot i with display input i (the count of the matching entry), taken
 * from the inventory slots after the input slots' old contents are put back there.
 */
public interface SimpleTransferHandler extends TransferHandler {
    Iterable<SlotAccessor> getInputSlots(Context context);

    Iterable<SlotAccessor> getInventorySlots(Context context);

    @Override
    default Result handle(Context context) {
        if (!checkApplicable(context).isApplicable()) return Result.createNotApplicable();
        List<SlotAccessor> grid = new ArrayList<>();
        getInputSlots(context).forEach(grid::add);
        List<SlotAccessor> store = new ArrayList<>();
        getInventorySlots(context).forEach(store::add);
        List<ItemStack> pool = new ArrayList<>();
        for (SlotAccessor s : store) pool.add(s.getItemStack().copy());
        for (SlotAccessor s : grid) pool.add(s.getItemStack().copy());
        List<ItemStack> plan = plan(context.getDisplay().getInputEntries(), pool);
        if (plan == null || plan.size() > grid.size()) {
            return Result.createFailed(Component.translatable("error.rei.not.enough.materials"));
        }
        if (!context.isActuallyCrafting()) return Result.createSuccessful();
        for (SlotAccessor slot : grid) {
            ItemStack left = slot.getItemStack().copy();
            // Merge into matching stacks first, then use empty slots.
            for (int pass = 0; pass < 2; pass++) {
                for (SlotAccessor s : store) {
                    ItemStack here = s.getItemStack();
                    if (left.isEmpty()) break;
                    if (pass == 1 && here.isEmpty()) {
                        s.setItemStack(left.split(left.getCount()));
                    } else if (pass == 0 && ItemStack.isSameItemSameComponents(here, left)) {
                        int n = Math.min(left.getCount(), here.getMaxStackSize() - here.getCount());
                        if (n > 0) s.setItemStack(here.copyWithCount(here.getCount() + left.split(n).getCount()));
                    }
                }
            }
            slot.setItemStack(left);
            // What doesn't fit back stays in its slot and nothing more moves, so nothing is lost.
            if (!left.isEmpty()) return Result.createFailed(Component.translatable("error.rei.no.space"));
        }
        for (int i = 0; i < plan.size(); i++) {
            ItemStack want = plan.get(i);
            int need = want.getCount();
            for (SlotAccessor s : store) {
                if (need > 0 && ItemStack.isSameItemSameComponents(s.getItemStack(), want)) need -= s.takeStack(need).getCount();
            }
            grid.get(i).setItemStack(want.copyWithCount(want.getCount() - need));
        }
        return Result.createSuccessful();
    }

    /** The stack each input takes from the pool, in input order; null when one can't be met. */
    private static List<ItemStack> plan(List<EntryIngredient> inputs, List<ItemStack> pool) {
        List<ItemStack> plan = new ArrayList<>();
        for (EntryIngredient input : inputs) {
            ItemStack chosen = input.isEmpty() ? ItemStack.EMPTY : null;
            for (EntryStack<?> option : input) {
                if (!(option.getValue() instanceof ItemStack wanted) || wanted.isEmpty()) continue;
                for (ItemStack p : pool) {
                    if (chosen != null || !p.is(wanted.getItem())) continue;
                    int have = 0;
                    for (ItemStack q : pool) if (ItemStack.isSameItemSameComponents(p, q)) have += q.getCount();
                    if (have >= wanted.getCount()) chosen = p.copyWithCount(wanted.getCount());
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
