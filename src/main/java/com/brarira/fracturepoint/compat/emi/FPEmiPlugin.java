/*
 * Registers the workstation recipes with EMI. Two category objects are built when the plugin is
 * constructed, each with its workstation block as icon. register() then adds those same instances
 * as categories and workstations, and wraps every recipe of each recipe type in a
 * WorkstationEmiRecipe tagged with its kind and category. It also hands the workstation menu to
 * WorkstationEmiRecipeHandler so EMI can fill it. The recipe lists are read from the registry's
 * recipe manager at registration time.
 */
package com.brarira.fracturepoint.compat.emi;

import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPMenus;
import com.brarira.fracturepoint.init.FPRecipes;
import com.brarira.fracturepoint.workstation.WorkstationBlock;
import com.brarira.fracturepoint.workstation.WorkstationRecipe;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

// EMI plugin: shows the workstation recipes, one category per workstation kind.
@EmiEntrypoint
public class FPEmiPlugin implements EmiPlugin {

    // One category (and one workstation icon) per workstation kind.
    private final EmiRecipeCategory industrialPress = category(
            WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS,
            EmiStack.of(FPBlocks.INDUSTRIAL_PRESS.get()));

    private final EmiRecipeCategory ballisticsBench = category(
            WorkstationBlock.WorkstationKind.BALLISTICS_BENCH,
            EmiStack.of(FPBlocks.BALLISTICS_BENCH.get()));

    @Override
    public void register(EmiRegistry registry) {
        // The category objects passed here are the same ones given to addWorkstation and to each
        // WorkstationEmiRecipe, which keeps icon block, tab and recipes in one place.
        registry.addCategory(industrialPress);
        registry.addCategory(ballisticsBench);

        registry.addWorkstation(industrialPress, EmiStack.of(FPBlocks.INDUSTRIAL_PRESS.get()));
        registry.addWorkstation(ballisticsBench, EmiStack.of(FPBlocks.BALLISTICS_BENCH.get()));

        // The kind passed in must match the recipe type being read. It sets the recipe's layout
        // and decides which open workstation the handler lets craft it.
        for (RecipeHolder<WorkstationRecipe> recipe
                : registry.getRecipeManager().getAllRecipesFor(FPRecipes.INDUSTRIAL_PRESS_TYPE.get()))
            registry.addRecipe(new WorkstationEmiRecipe(
                    WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS, industrialPress, recipe));

        // Same wrapping for the ballistics bench; its kind gets a three-row grid, and a flame band
        // if it burns fuel.
        for (RecipeHolder<WorkstationRecipe> recipe
                : registry.getRecipeManager().getAllRecipesFor(FPRecipes.BALLISTICS_BENCH_TYPE.get()))
            registry.addRecipe(new WorkstationEmiRecipe(
                    WorkstationBlock.WorkstationKind.BALLISTICS_BENCH, ballisticsBench, recipe));

        // Lets EMI fill the workstation menu from a recipe.
        registry.addRecipeHandler(FPMenus.WORKSTATION.get(), new WorkstationEmiRecipeHandler());
    }

    // Category id is fracturepoint:<kind name>.
    private static EmiRecipeCategory category(WorkstationBlock.WorkstationKind kind, EmiStack icon) {
        // ResourceLocation.fromNamespaceAndPath rejects invalid path characters, so the kind's
        // name must be a valid lowercase resource path.
        return new EmiRecipeCategory(
                ResourceLocation.fromNamespaceAndPath("fracturepoint", kind.getName()),
                icon);
    }
}
