// Stand-in for Minecraft's AbstractClientPlayer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it, with a skin. */
public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0, profile);
    }

    /** No skins are downloaded here: every player wears the default wide-armed skin. */
    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }
}
