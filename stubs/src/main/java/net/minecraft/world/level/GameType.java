// Stand-in for Minecraft's GameType (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/** A player's game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR;

    /** Creative players build instantly (and keep what they use). */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
    }
}
