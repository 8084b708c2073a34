// Stand-in for EMI's EmiRecipeCategory (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.recipe;

import net.minecraft.resources.ResourceLocation;

import dev.emi.emi.api.render.EmiRenderable;

/** A tab of recipes, with its id and icon. */
public class EmiRecipeCategory {
    private final ResourceLocation id;
    private final EmiRenderable icon;

    public EmiRecipeCategory(ResourceLocation id, EmiRenderable icon) {
        this.id = id;
        this.icon = icon;
    }

    public ResourceLocation getId() {
        return id;
    }

    public EmiRenderable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
