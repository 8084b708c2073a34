// Stand-in for NeoForge's BlockCapability (NeoForge isn't available here): a capability looked up on blocks in a level.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A capability of block entities; providers are registered per block entity type. */
public final class BlockCapability<T, C> {
    private final Map<BlockEntityType<?>, List<ICapabilityProvider<BlockEntity, C, T>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
    }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> type, Class<C> context) {
        return new BlockCapability<>(name);
    }

    void register(BlockEntityType<?> type, ICapabilityProvider<BlockEntity, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add(provider);
    }

    /**
     * The capability of the block entity at pos (state and block entity are looked up when null);
     * Level.getCapability calls this.
     */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        BlockEntity be = blockEntity != null ? blockEntity : level.getBlockEntity(pos);
        if (be == null) return null;
        for (ICapabilityProvider<BlockEntity, C, T> provider : providers.getOrDefault(be.getType(), List.of())) {
            T found = provider.getCapability(be, context);
            if (found != null) return found;
        }
        return null;
    }
}
