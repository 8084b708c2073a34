// Stand-in for Minecraft's ClientLevel (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The client's world. Client and server share one process, so it mirrors the integrated server's
 * level directly: blocks, time, weather, biome, recipes and entities are read from it. Entities
 * added here (the local player) are its own and hide the server entity with the same id.
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Level server;
    private int soundsSeen;

    public ClientLevel(Minecraft minecraft, Level server) {
        super(server.dimension(), server.registryAccess(), true);
        this.minecraft = minecraft;
        this.server = server;
        this.soundsSeen = server.recordedSounds.size();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public float getRainLevel(float partialTick) {
        return server.getRainLevel(partialTick);
    }

    @Override
    public float getThunderLevel(float partialTick) {
        return server.getThunderLevel(partialTick);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return server.getBiome(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState local = super.getBlockState(pos);
        return local.isAir() ? server.getBlockState(pos) : local;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity local = super.getBlockEntity(pos);
        return local != null ? local : server.getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return Math.max(super.getHeight(type, x, z), server.getHeight(type, x, z));
    }

    @Override
    public BlockPos getSharedSpawnPos() {
        return server.getSharedSpawnPos();
    }

    @Override
    public Entity getEntity(int id) {
        Entity local = super.getEntity(id);
        return local != null ? local : server.getEntity(id);
    }

    @Override
    public Collection<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(super.getAllEntities());
        for (Entity entity : server.getAllEntities()) if (super.getEntity(entity.getId()) == null) all.add(entity);
        return all;
    }

    /** What the level renderer draws: every entity seen here. */
    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    /** Ticks this level's own entities (the local player), then plays the sounds the server level made since. */
    public void tickEntities() {
        tick();
        List<Sound> sounds = server.recordedSounds;
        for (; soundsSeen < sounds.size(); soundsSeen++) {
            Sound sound = sounds.get(soundsSeen);
            if (minecraft.player == null || sound.except() != minecraft.player.serverPlayer()) {
                playLocalSound(sound.x(), sound.y(), sound.z(), sound.sound(), sound.source(), sound.volume(), sound.pitch(), false);
            }
        }
    }

    /** Sounds made on the client are heard only when the local player made them (the server sends everyone else's). */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        if (except != null && except == minecraft.player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    /** Plays a sound here through the sound manager (which records it). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }
}
