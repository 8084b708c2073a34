// Stand-in for Minecraft's BlockGetter (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** Read access to block states and block entities by position. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);
}
