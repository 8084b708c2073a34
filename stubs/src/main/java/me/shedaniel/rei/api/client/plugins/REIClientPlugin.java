// Stand-in for REI's REIClientPlugin (REI isn't available here): only the members FracturePoint uses.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;

/** A mod's REI integration; REI calls the three steps in this order on each reload. */
public interface REIClientPlugin {
    default void registerCategories(CategoryRegistry registry) {
    }

    default void registerDisplays(DisplayRegistry registry) {
    }

    default void registerTransferHandlers(TransferHandlerRegistry registry) {
    }
}
