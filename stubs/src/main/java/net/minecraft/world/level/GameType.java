// Stand-in for Minecraft's GameType (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level;

import java.util.Locale;
import net.minecraft.world.entity.player.Abilities;

/** A player's game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    /** Creative players build instantly (and keep what they use). */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
    }

    public static GameType byName(String name) {
        for (GameType type : values()) if (type.getName().equals(name)) return type;
        return SURVIVAL;
    }
}
