// Stand-in for Minecraft's UseAnim (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

/** The pose a player takes while using an item. */
public enum UseAnim {
    NONE,
    BLOCK
}
