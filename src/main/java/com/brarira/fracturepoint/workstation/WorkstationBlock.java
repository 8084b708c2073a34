package com.brarira.fracturepoint.workstation;

import com.brarira.fracturepoint.init.FPBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A workstation block: its block entity holds the slots and crafts, using it opens the menu. */
public class WorkstationBlock extends Block implements EntityBlock {

    /** True while the station burns fuel or crafts; FPBlocks gives it light then. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    private final WorkstationKind kind;

    public WorkstationBlock(WorkstationKind kind, Properties properties) {
        super(properties);
        this.kind = kind;
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkstationBlockEntity(kind, pos, state);
    }

    /** Crafting runs on the server; clients see it through the menu's data and LIT. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide || type != FPBlocks.typeFor(kind) ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<WorkstationBlockEntity>) WorkstationBlockEntity::tick;
    }

    /** The client menu is built from the kind written here. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof WorkstationBlockEntity station) {
            sp.openMenu(station, buf -> buf.writeEnum(kind));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Breaking the block drops what its slots hold; a LIT change keeps them. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.getBlock() != newState.getBlock() && level.getBlockEntity(pos) instanceof WorkstationBlockEntity station) {
            Containers.dropContents(level, pos, station.items());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The kinds of station. Each is its own block, block entity type and recipe type and shares
     * the one menu. Station slots are the inputs, then the output, then the fuel if any.
     */
    public enum WorkstationKind {
        /** A row of three inputs, burning fuel like a furnace. */
        INDUSTRIAL_PRESS("industrial_press", 3, true),
        /** A 3×3 grid and no fuel; its menu also edits gear. */
        BALLISTICS_BENCH("ballistics_bench", 9, false);

        private final String id;
        private final int inputs;
        private final boolean fuel;

        WorkstationKind(String id, int inputs, boolean fuel) {
            this.id = id;
            this.inputs = inputs;
            this.fuel = fuel;
        }

        /** The path shared by the block, its block entity type, recipe type and categories. */
        public String getName() {
            return id;
        }

        /** The block's own name. */
        public Component title() {
            return Component.translatable("block.fracturepoint." + id);
        }

        public boolean hasFuel() {
            return fuel;
        }

        public int inputSlots() {
            return inputs;
        }

        public int outputSlot() {
            return inputs;
        }

        /** -1 for a kind without fuel. */
        public int fuelSlot() {
            return fuel ? inputs + 1 : -1;
        }

        public int totalSlots() {
            return inputs + (fuel ? 2 : 1);
        }
    }
}
