// Stand-in for Minecraft's InteractionHand (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world;

/** The hand an item is used with. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
