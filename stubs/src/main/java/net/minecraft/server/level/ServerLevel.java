// Stand-in for Minecraft's ServerLevel (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A level on the server. Tracking is simple: every player in the level tracks every other entity
 * in it, and a StartTracking event is posted for each new pair.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    /** The players that see an entity: every player in this level but the entity itself. */
    public List<ServerPlayer> playersTracking(Entity entity) {
        List<ServerPlayer> tracking = players();
        tracking.remove(entity);
        return tracking;
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        for (ServerPlayer player : playersTracking(entity)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
        if (entity instanceof ServerPlayer player) {
            for (Entity other : List.copyOf(getAllEntities())) {
                if (other != player) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
    }

    /** Records the particles (seen by every player here); returns how many players were sent them. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        recordedParticles.add(new Particle(options, x, y, z, count, xDist, yDist, zDist, speed));
        return players().size();
    }

    /** Sets the weather now; there is no weather cycle, so it holds until changed. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setRainLevel(raining ? 1f : 0f);
        setThunderLevel(thundering ? 1f : 0f);
    }
}
