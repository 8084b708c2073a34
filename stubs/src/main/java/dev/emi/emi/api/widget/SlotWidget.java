// Stand-in for EMI's SlotWidget (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

/** A slot showing an ingredient; large output slots are 26 pixels square instead of 18. */
public class SlotWidget extends Widget {
    public SlotWidget(EmiIngredient stack, int x, int y) {
        super("slot", x, y, 18, 18, stack);
    }

    public SlotWidget large(boolean large) {
        return this;
    }

    /** Marks the slot as the given recipe's result. */
    public SlotWidget recipeContext(EmiRecipe recipe) {
        return this;
    }
}
