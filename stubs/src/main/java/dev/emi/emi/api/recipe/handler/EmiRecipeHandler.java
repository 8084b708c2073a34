// Stand-in for EMI's EmiRecipeHandler (EMI isn't available here): only the members FracturePoint uses.
package dev.emi.emi.api.recipe.handler;

import net.minecraft.world.inventory.AbstractContainerMenu;

import dev.emi.emi.api.recipe.EmiRecipe;

/** Fills a kind of menu from recipes it supports. */
public interface EmiRecipeHandler<T extends AbstractContainerMenu> {
    boolean supportsRecipe(EmiRecipe recipe);

    boolean canCraft(EmiRecipe recipe, EmiCraftContext<T> context);

    boolean craft(EmiRecipe recipe, EmiCraftContext<T> context);
}
