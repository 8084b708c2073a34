// Stand-in for REI's Display (REI isn't available here): only the members FracturePoint uses.
package me.shedaniel.rei.api.common.display;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;

/** One recipe as REI shows it. */
public interface Display {
    List<EntryIngredient> getInputEntries();

    List<EntryIngredient> getOutputEntries();

    CategoryIdentifier<?> getCategoryIdentifier();

    default Optional<ResourceLocation> getDisplayLocation() {
        return Optional.empty();
    }
}
