// Stand-in for Minecraft's PlayerModelPart (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.player;

/** The skin layers a player can show or hide; each is one bit of the customisation mask. */
public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT;

    public int getMask() { return 1 << ordinal(); }
}
