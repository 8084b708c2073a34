// Stand-in for Minecraft's RenderShape (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block;

/** How a block is drawn. */
public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
