// Stand-in for Minecraft's Level (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import org.jetbrains.annotations.Nullable;

/**
 * A world: an empty flat space (air wherever nothing was placed, one biome), the blocks and
 * block entities placed in it, its entities, time and weather. Sounds played and particles
 * added are recorded in {@link #recordedSounds} and {@link #recordedParticles}.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** The biome everywhere in this level; a test may swap it (e.g. for snow or desert). */
    public Holder<Biome> biome = Holder.direct(Biome.PLAINS);
    public final List<Sound> recordedSounds = new ArrayList<>();
    public final List<Particle> recordedParticles = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final GameRules gameRules = new GameRules();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public abstract RecipeManager getRecipeManager();

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    // ---- time and weather

    public long getGameTime() {
        return gameTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /** Day from sunrise (23000) to nightfall (13000). */
    public boolean isDay() {
        // Vanilla decides this from how dark the sky is and from the dimension, and fixed-time
        // dimensions are never day there. This stub looks only at the day time, so rain and
        // dimension make no difference.
        long time = Math.floorMod(dayTime, 24000L);
        return time < 13000 || time >= 23000;
    }

    public float getRainLevel(float partialTick) {
        // The partialTick is ignored here, and a single value is kept. Vanilla blends the previous
        // and current rain level by it.
        return rainLevel;
    }

    public void setRainLevel(float level) {
        rainLevel = Math.max(0f, Math.min(1f, level));
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * rainLevel;
    }

    public void setThunderLevel(float level) {
        thunderLevel = Math.max(0f, Math.min(1f, level));
    }

    public boolean isRaining() {
        return getRainLevel(1f) > 0.2f;
    }

    public boolean isThundering() {
        // Vanilla also requires a dimension with skylight and no ceiling. Here the threshold alone
        // decides, in any dimension.
        return getThunderLevel(1f) > 0.9f;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    // ---- blocks

    public boolean isLoaded(BlockPos pos) {
        // Vanilla also requires the chunk to be loaded. Here only the height range counts, from
        // -64 inclusive up to 320 exclusive.
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Puts a state at a position. The old state is told it is removed (it drops its block entity
     * when the block changes), then a block entity is made for the new block if it has one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour or client updates happen here. Vanilla acts on
        // them.
        if (!isLoaded(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(at);
        else blocks.put(at, state);
        old.onRemove(this, at, state, false);
        if (state.hasBlockEntity()) {
            BlockEntity existing = blockEntities.get(at);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity made = ((EntityBlock) state.getBlock()).newBlockEntity(at, state);
                if (made != null) setBlockEntity(made);
            }
        }
        state.onPlace(this, at, old, false);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Vanilla leaves the old state's fluid behind, so water stays where a waterlogged block
        // was, and adds isMoving to its flags. Here the result is always air, and isMoving is
        // ignored.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** One above the highest placed block in the column, or the bottom of the world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so every placed block counts. Vanilla filters blocks per
        // type.
        int top = MIN_Y;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) top = Math.max(top, pos.getY() + 1);
        }
        return top;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public boolean canSeeSky(BlockPos pos) {
        // Vanilla checks the sky light level. Here only placed blocks at or above the position in
        // the column matter.
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    public BlockPos getSharedSpawnPos() {
        // This is a fixed origin. Vanilla reads the spawn position from the level data.
        return new BlockPos(0, 0, 0);
    }

    /** The capability NeoForge's providers give for the block at pos. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entities.put(entity.getId(), entity);
        onEntityAdded(entity);
        return true;
    }

    /** Called after an entity joined this level. */
    protected void onEntityAdded(Entity entity) {
    }

    /** Takes an entity out at once (players leaving, changing level). */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return Collections.unmodifiableCollection(entities.values());
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, box)) {
            if (type.isInstance(entity) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    // ---- ticking

    /** One game tick: time, then every entity, then block entities with a ticker. */
    public void tick() {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved()) tickBlockEntity(blockEntity, getBlockState(blockEntity.getBlockPos()));
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity, BlockState state) {
        BlockEntityType<T> type = (BlockEntityType<T>) blockEntity.getType();
        if (!type.isValid(state)) return;
        BlockEntityTicker<T> ticker = state.getTicker(this, type);
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }

    // ---- sounds and particles (recorded)

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        // The sound is only recorded here. Vanilla plays it for nearby players.
        recordedSounds.add(new Sound(except, x, y, z, sound, source, volume, pitch));
    }

    public void playSound(@Nullable Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch);
    }

    /** A sound played in a level: who doesn't hear it, where, what, how loud. */
    public record Sound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** Particles spawned in a level: count of them spread by the distances, at speed. */
    public record Particle(ParticleOptions options, double x, double y, double z, int count, double xDist, double yDist,
            double zDist, double speed) {
    }
}
