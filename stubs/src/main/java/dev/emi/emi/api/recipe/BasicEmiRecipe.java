// Stand-in for EMI's BasicEmiRecipe (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

/** A recipe whose inputs and outputs subclasses fill in their constructor. */
public abstract class BasicEmiRecipe implements EmiRecipe {
    protected final List<EmiIngredient> inputs = new ArrayList<>();
    protected final List<EmiStack> outputs = new ArrayList<>();
    protected final EmiRecipeCategory category;
    protected final ResourceLocation id;
    protected final int width;
    protected final int height;

    public BasicEmiRecipe(EmiRecipeCategory category, ResourceLocation id, int width, int height) {
        this.category = category;
        this.id = id;
        this.width = width;
        this.height = height;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return category;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return inputs;
    }

    @Override
    public int getDisplayWidth() {
        return width;
    }

    @Override
    public int getDisplayHeight() {
        return height;
    }
}
