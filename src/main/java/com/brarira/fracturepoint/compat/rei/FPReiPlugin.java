/*
 * Wires two workstation kinds into REI by giving each kind three registrations: a category built
 * from the kind, its identifier and its block as icon; a recipe filler that turns every recipe of
 * that kind's recipe type into a display; and a transfer handler. The two identifier constants are
 * what tie the three together. Displays report them as their category, the category answers to
 * them, and the transfer handler only applies when a display's identifier equals its own. Each
 * registration method repeats the same pairing of kind and identifier for both kinds.
 */
package com.brarira.fracturepoint.compat.rei;

import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPRecipes;
import com.brarira.fracturepoint.workstation.WorkstationBlock;
import com.brarira.fracturepoint.workstation.WorkstationRecipe;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.forge.REIPluginClient;

/**
 * REI client plugin: registers a category, the recipe displays and a transfer
 * handler for each workstation kind.
 */
@REIPluginClient
public class FPReiPlugin implements REIClientPlugin {

    /**
     * Shared by the category, the displays and the transfer handler of the same kind. The handler
     * compares identifiers with equals, so all three must be given the same constant.
     */
    public static final CategoryIdentifier<WorkstationReiDisplay> INDUSTRIAL_PRESS =
            CategoryIdentifier.of("fracturepoint", "industrial_press");
    public static final CategoryIdentifier<WorkstationReiDisplay> BALLISTICS_BENCH =
            CategoryIdentifier.of("fracturepoint", "ballistics_bench");

    @Override
    public void registerCategories(CategoryRegistry registry) {
        // The kind passed here decides the category's title, its row count and whether a fuel
        // indicator and the extra height for it appear.
        registry.add(new WorkstationReiCategory(WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS,
                INDUSTRIAL_PRESS, EntryStacks.of(FPBlocks.INDUSTRIAL_PRESS.get())));
        registry.add(new WorkstationReiCategory(WorkstationBlock.WorkstationKind.BALLISTICS_BENCH,
                BALLISTICS_BENCH, EntryStacks.of(FPBlocks.BALLISTICS_BENCH.get())));

        // The workstation blocks are listed as the stations for their categories.
        registry.addWorkstations(INDUSTRIAL_PRESS, EntryStacks.of(FPBlocks.INDUSTRIAL_PRESS.get()));
        registry.addWorkstations(BALLISTICS_BENCH, EntryStacks.of(FPBlocks.BALLISTICS_BENCH.get()));
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        // One filler per recipe type, each bound to its own kind and category.
        registry.registerRecipeFiller(WorkstationRecipe.class, FPRecipes.INDUSTRIAL_PRESS_TYPE.get(),
                holder -> new WorkstationReiDisplay(WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS,
                        INDUSTRIAL_PRESS, holder));
        // Each filler must pair its recipe type with the matching kind and identifier. Swapping
        // them would put one kind's recipes under the other kind's category and make the transfer
        // handler check the wrong menu kind.
        registry.registerRecipeFiller(WorkstationRecipe.class, FPRecipes.BALLISTICS_BENCH_TYPE.get(),
                holder -> new WorkstationReiDisplay(WorkstationBlock.WorkstationKind.BALLISTICS_BENCH,
                        BALLISTICS_BENCH, holder));
    }

    @Override
    public void registerTransferHandlers(TransferHandlerRegistry registry) {
        // One handler per kind. Each handler rejects menus of the other kind, so both can be
        // registered side by side.
        registry.register(new WorkstationReiTransferHandler(WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS,
                INDUSTRIAL_PRESS));
        registry.register(new WorkstationReiTransferHandler(WorkstationBlock.WorkstationKind.BALLISTICS_BENCH,
                BALLISTICS_BENCH));
    }
}
