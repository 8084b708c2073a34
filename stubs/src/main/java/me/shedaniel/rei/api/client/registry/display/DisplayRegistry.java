// Stand-in for REI's DisplayRegistry (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.client.registry.display;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

/** The displays of one reload, added directly or made by recipe fillers from the client's recipes. */
public class DisplayRegistry {
    public final List<Display> displays = new ArrayList<>();
    private final RecipeManager recipes;

    public DisplayRegistry(RecipeManager recipes) {
        this.recipes = recipes;
    }

    /** Makes a display of every recipe of the type that is a {@code typeClass}; a null display is skipped. */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>, D extends Display> void registerRecipeFiller(Class<T> typeClass,
            RecipeType<? super T> recipeType, Function<RecipeHolder<T>, D> filler) {
        for (RecipeHolder<?> holder : recipes.getRecipes()) {
            if (holder.value().getType() != recipeType || !typeClass.isInstance(holder.value())) continue;
            D display = filler.apply((RecipeHolder<T>) holder);
            if (display != null) displays.add(display);
        }
    }

    public List<Display> get(CategoryIdentifier<?> category) {
        return displays.stream().filter(d -> category.equals(d.getCategoryIdentifier())).toList();
    }
}
