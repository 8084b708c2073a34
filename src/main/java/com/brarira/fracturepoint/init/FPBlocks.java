/*
 * Registers the workstation blocks and one block entity type for each workstation kind, all under
 * the fracturepoint namespace. Both blocks come from one helper that differs only by kind. Each
 * block entity type is tied to its block by calling the block holder inside the type's supplier,
 * so that supplier only works once blocks are registered. typeFor maps a kind back to its
 * registered type for callers that hold only the kind.
 */
package com.brarira.fracturepoint.init;

import com.brarira.fracturepoint.workstation.WorkstationBlock;
import com.brarira.fracturepoint.workstation.WorkstationBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Fracture Point blocks and the block entities behind them. Workstations are one
 * block class with one BlockEntity type per kind.
 */
public final class FPBlocks {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister
            .create(BuiltInRegistries.BLOCK, "fracturepoint");

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister
            .create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "fracturepoint");

    /**
     * Must stay below BLOCKS, because static fields initialise in order and workstation() would
     * reach a null register if this ran first.
     */
    public static final DeferredHolder<Block, Block> INDUSTRIAL_PRESS =
            workstation("industrial_press", WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS);

    public static final DeferredHolder<Block, Block> BALLISTICS_BENCH =
            workstation("ballistics_bench", WorkstationBlock.WorkstationKind.BALLISTICS_BENCH);

    /**
     * The factory captures the kind, so every entity this type creates is an industrial press
     * entity; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkstationBlockEntity>> INDUSTRIAL_PRESS_ENTITY =
            BLOCK_ENTITIES.register("industrial_press", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new WorkstationBlockEntity(WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS, pos, state),
                    INDUSTRIAL_PRESS.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorkstationBlockEntity>> BALLISTICS_BENCH_ENTITY =
            BLOCK_ENTITIES.register("ballistics_bench", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new WorkstationBlockEntity(WorkstationBlock.WorkstationKind.BALLISTICS_BENCH, pos, state),
                    BALLISTICS_BENCH.get()).build(null));

    private FPBlocks() {
    }

    private static DeferredHolder<Block, Block> workstation(String name, WorkstationBlock.WorkstationKind kind) {
        // Light level follows the LIT state property, 8 when lit and 0 otherwise; noOcclusion
        // keeps the block from hiding neighbouring faces.
        return BLOCKS.register(name, () -> new WorkstationBlock(kind,
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(3.5f)
                        .requiresCorrectToolForDrops()
                        .lightLevel(state -> state.getValue(WorkstationBlock.LIT) ? 8 : 0)
                        .sound(SoundType.METAL)
                        .noOcclusion()));
    }

    public static BlockEntityType<WorkstationBlockEntity> typeFor(WorkstationBlock.WorkstationKind kind) {
        // A switch expression over the enum with no default, so adding a kind fails to compile
        // until it gets a case here; get() is only usable after block entity types are registered.
        return switch (kind) {
            case INDUSTRIAL_PRESS -> INDUSTRIAL_PRESS_ENTITY.get();
            case BALLISTICS_BENCH -> BALLISTICS_BENCH_ENTITY.get();
        };
    }
}
