// Stand-in for EMI's EmiRegistry (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeManager;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;

/** What the plugins registered in one reload: categories, their workstations, recipes and recipe handlers. */
public class EmiRegistry {
    public final List<EmiRecipeCategory> categories = new ArrayList<>();
    public final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();
    public final List<EmiRecipe> recipes = new ArrayList<>();
    public final Map<MenuType<?>, List<EmiRecipeHandler<?>>> handlers = new LinkedHashMap<>();
    private final RecipeManager recipeManager;

    public EmiRegistry(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void addCategory(EmiRecipeCategory category) {
        categories.add(category);
    }

    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    public <T extends AbstractContainerMenu> void addRecipeHandler(MenuType<T> type, EmiRecipeHandler<T> handler) {
        handlers.computeIfAbsent(type, t -> new ArrayList<>()).add(handler);
    }

    /** The first handler for the menu's type that supports the recipe, or null. */
    @SuppressWarnings("unchecked")
    public <T extends AbstractContainerMenu> EmiRecipeHandler<T> getHandler(T menu, EmiRecipe recipe) {
        for (EmiRecipeHandler<?> handler : handlers.getOrDefault(menu.getType(), List.of())) {
            if (handler.supportsRecipe(recipe)) return (EmiRecipeHandler<T>) handler;
        }
        return null;
    }
}
