// Stand-in for NeoForge's IClientItemExtensions (NeoForge isn't available here): an item's client-side render hooks.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

/**
 * Client hooks an item hands over from {@code Item.initializeClient}; the host keeps them in
 * {@link #EXTENSIONS} and renderers read them through {@link #of(Item)}.
 */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** Filled by the host once the item registry is complete. */
    Map<Item, IClientItemExtensions> EXTENSIONS = new HashMap<>();

    static IClientItemExtensions of(Item item) {
        return EXTENSIONS.getOrDefault(item, DEFAULT);
    }

    /** The renderer for items whose model says "builtin/entity"; null when the item has none. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
