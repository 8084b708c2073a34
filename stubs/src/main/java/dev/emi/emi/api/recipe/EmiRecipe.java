// Stand-in for EMI's EmiRecipe (EMI isn't available here): only the members FracturePoint uses.
package dev.emi.emi.api.recipe;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.widget.WidgetHolder;

/** A recipe as EMI shows it: inputs, outputs and the widgets of its display. */
public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    ResourceLocation getId();

    List<EmiIngredient> getInputs();

    int getDisplayWidth();

    int getDisplayHeight();

    void addWidgets(WidgetHolder widgets);
}
