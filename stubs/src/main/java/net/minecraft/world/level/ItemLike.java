// Stand-in for Minecraft's ItemLike (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: items themselves and blocks with a block item. */
public interface ItemLike {
    Item asItem();
}
