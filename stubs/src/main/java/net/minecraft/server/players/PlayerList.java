// Stand-in for Minecraft's PlayerList (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

/** The players on a server: joining, leaving and respawning. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    /** A player joins: listed, put in its level (tracking starts), then PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: disconnected, PlayerLoggedOutEvent, then out of its level and the list; its menu closes. */
    public void remove(ServerPlayer player) {
        player.disconnect();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.containerMenu != player.inventoryMenu) player.closeContainer();
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }

    /**
     * Replaces a player with a fresh entity at the overworld spawn, as after death
     * (keepAllPlayerData false: the inventory is lost) or on leaving the End (true: all kept).
     * The new player takes over the connection; PlayerEvent.Clone is posted before it joins.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        ServerLevel level = server.overworld();
        player.serverLevel().removeEntity(player);
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        fresh.setGameMode(player.gameMode.getGameModeForPlayer());
        if (keepAllPlayerData) {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                fresh.getInventory().setItem(i, player.getInventory().getItem(i));
            }
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, player, !keepAllPlayerData));
        BlockPos spawn = level.getSharedSpawnPos();
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        players.set(players.indexOf(player), fresh);
        level.addFreshEntity(fresh);
        return fresh;
    }
}
