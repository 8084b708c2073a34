// Stand-in for Minecraft's ClickAction (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.inventory;

/** Left (PRIMARY) or right (SECONDARY) mouse button of a PICKUP click. */
public enum ClickAction {
    PRIMARY,
    SECONDARY
}
