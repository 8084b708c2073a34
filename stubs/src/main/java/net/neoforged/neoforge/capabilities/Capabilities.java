// Stand-in for NeoForge's Capabilities (NeoForge isn't available here): the item handler and energy capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

/** NeoForge's built-in capabilities (block context: the side asked from, or null). */
public final class Capabilities {
    /** Item inventories. */
    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                BlockCapability.create(id("item_handler"), IItemHandler.class, Direction.class);
        public static final ItemCapability<IItemHandler, Void> ITEM =
                ItemCapability.create(id("item_handler"), IItemHandler.class, Void.class);
    }

    /** Forge Energy storage. */
    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK =
                BlockCapability.create(id("energy"), IEnergyStorage.class, Direction.class);
        public static final ItemCapability<IEnergyStorage, Void> ITEM =
                ItemCapability.create(id("energy"), IEnergyStorage.class, Void.class);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("neoforge", path);
    }
}
