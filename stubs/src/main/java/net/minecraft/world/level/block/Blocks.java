// Stand-in for Minecraft's Blocks (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks FracturePoint names, registered as minecraft:&lt;id&gt; when this class loads. */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block SMOOTH_STONE = register("smooth_stone",
            new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2f, 6f).requiresCorrectToolForDrops()));
    /** The ground dust blows from onto a visor (the block tag minecraft:sand). */
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block WATER = register("water",
            new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().strength(100f).noOcclusion()));
    public static final Block LAVA = register("lava",
            new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(100f).lightLevel(state -> 15).noOcclusion()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.PODZOL).strength(2f).lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion()));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
