// Stand-in for JEI's RecipeManagerInternal (JEI isn't available here): the registered categories in the configured order.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.config.RecipeCategorySortingConfig;

/** Keeps the recipe types of the registered categories and lists them sorted by a snapshot of the config. */
public class RecipeManagerInternal {
    private final List<RecipeType<?>> types;
    private final RecipeCategorySortingConfig sorting;

    public RecipeManagerInternal(List<RecipeType<?>> types, RecipeCategorySortingConfig sorting) {
        this.types = new ArrayList<>(types);
        this.sorting = sorting;
    }
}
