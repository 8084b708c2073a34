// Stand-in for Minecraft's Heightmap (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.levelgen;

/** Column heights; the stand-in level works them out from its placed blocks. */
public final class Heightmap {
    /** Which blocks count for a column's top; every non-air block does here. */
    public enum Types {
        MOTION_BLOCKING
    }
}
