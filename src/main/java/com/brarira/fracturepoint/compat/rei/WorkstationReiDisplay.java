/*
 * Wraps one workstation recipe as an REI display. The constructor turns each sized ingredient, in
 * recipe order, into one input entry and the recipe's result into the single output entry, and it
 * records the recipe id as the display's location. It also keeps the kind, the category identifier
 * and the recipe itself, so the category can read processTime and test for the battery charge
 * subtype when it draws the arrow.
 */
package com.brarira.fracturepoint.compat.rei;

import com.brarira.fracturepoint.workstation.SizedIngredient;
import com.brarira.fracturepoint.workstation.WorkstationBlock;
import com.brarira.fracturepoint.workstation.WorkstationRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.basic.BasicDisplay;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * One REI display per workstation recipe; each sized ingredient becomes an
 * input entry listing all of its display stacks.
 */
public class WorkstationReiDisplay extends BasicDisplay {
    private final WorkstationBlock.WorkstationKind kind;
    private final CategoryIdentifier<WorkstationReiDisplay> category;
    private final WorkstationRecipe recipe;

    public WorkstationReiDisplay(WorkstationBlock.WorkstationKind kind,
                                  CategoryIdentifier<WorkstationReiDisplay> category,
                                  RecipeHolder<WorkstationRecipe> holder) {
        // The input list comes from a static helper because the superclass call must come first.
        // The result item is read with a null registry argument.
        super(inputs(holder.value()),
                List.of(EntryIngredients.of(holder.value().getResultItem(null))),
                Optional.of(holder.id()));
        this.kind = kind;
        this.category = category;
        this.recipe = holder.value();
    }

    @Override
    public CategoryIdentifier<?> getCategoryIdentifier() {
        return category;
    }

    public WorkstationBlock.WorkstationKind kind() {
        return kind;
    }

    public WorkstationRecipe recipe() {
        return recipe;
    }

    private static List<EntryIngredient> inputs(WorkstationRecipe recipe) {
        List<EntryIngredient> inputs = new ArrayList<>();
        for (SizedIngredient sized : recipe.sizedIngredients()) {
            // Each sized ingredient becomes one slot cycling through its display stacks. An
            // ingredient with no display stacks still produces an entry, which keeps every later
            // input at its grid index.
            inputs.add(EntryIngredients.ofItemStacks(Arrays.asList(sized.displayStacks())));
        }
        return inputs;
    }
}
