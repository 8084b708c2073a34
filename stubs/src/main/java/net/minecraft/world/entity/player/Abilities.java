// Stand-in for Minecraft's Abilities (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.player;

/** What a player's game mode allows; set by the game mode. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean instabuild;
    public boolean mayBuild = true;
}
