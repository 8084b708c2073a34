// Stand-in for Minecraft's BlockStateProperties (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block.state.properties;

/** The shared block state properties. */
public final class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
}
