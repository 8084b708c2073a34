// Stand-in for Minecraft's MenuConstructor (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Builds the server-side menu for a player. */
@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
