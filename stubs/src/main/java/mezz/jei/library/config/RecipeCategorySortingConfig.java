// Stand-in for JEI's RecipeCategorySortingConfig (JEI isn't available here): the category order, with the Snapshot the mixin names.
package mezz.jei.library.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;

/** The user's recipe category order: listed ids first in list order, the rest after them by id. */
public class RecipeCategorySortingConfig {
    private final List<ResourceLocation> order;

    public RecipeCategorySortingConfig(List<ResourceLocation> order) {
        this.order = new ArrayList<>(order);
    }

    public Snapshot snapshot() {
        return new Snapshot(order);
    }

    /** The order fixed at one moment. */
    public static class Snapshot {
        private final Comparator<RecipeType<?>> comparator;

        public Snapshot(List<ResourceLocation> order) {
            List<ResourceLocation> fixed = List.copyOf(order);
            Comparator<RecipeType<?>> listed = Comparator.comparingInt(type -> {
                int i = fixed.indexOf(type.getUid());
                return i < 0 ? fixed.size() : i;
            });
            this.comparator = listed.thenComparing(type -> type.getUid().toString());
        }

        public Comparator<RecipeType<?>> getComparator() {
            return comparator;
        }
    }
}
