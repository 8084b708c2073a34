// Stand-in for EMI's EmiIngredient (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.stack;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.crafting.Ingredient;

import dev.emi.emi.api.render.EmiRenderable;

/** A recipe input: any one of some stacks, in an amount. */
public interface EmiIngredient extends EmiRenderable {
    List<EmiStack> getEmiStacks();

    long getAmount();

    default boolean isEmpty() {
        return getEmiStacks().isEmpty();
    }

    static EmiIngredient of(Ingredient ingredient, long amount) {
        return new ListEmiIngredient(Arrays.stream(ingredient.getItems()).map(EmiStack::of).toList(), amount);
    }

    /** Alternatives sharing one amount. */
    record ListEmiIngredient(List<EmiStack> getEmiStacks, long getAmount) implements EmiIngredient {
    }
}
