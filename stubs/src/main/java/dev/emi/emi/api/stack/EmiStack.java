// Stand-in for EMI's EmiStack (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** One item stack in an amount (the stack's count when made from a stack). */
public class EmiStack implements EmiIngredient {
    private final ItemStack stack;
    private final long amount;

    protected EmiStack(ItemStack stack, long amount) {
        this.stack = stack.copyWithCount(1);
        this.amount = amount;
    }

    public static EmiStack of(ItemLike item) {
        return new EmiStack(new ItemStack(item), 1);
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack, stack.getCount());
    }

    public ItemStack getItemStack() {
        return stack.copyWithCount((int) amount);
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty() || amount <= 0;
    }

    @Override
    public String toString() {
        return amount + " " + stack.getItem();
    }
}
