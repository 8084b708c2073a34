// Stand-in for Minecraft's MenuProvider (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something that can open a menu for a player, with a title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
