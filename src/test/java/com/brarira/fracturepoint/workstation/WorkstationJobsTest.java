/*
 * Drives the two workstation kinds through a running test server the way players use them. Each
 * test calls open, which makes a fresh player, places a station at a new position and right-clicks
 * it. The test then moves items in by shift-click, pipe or network payload, advances the world
 * with TestWorld.tick and reads the station's container slots. The player and pos fields are
 * shared by open, station and cleanUp, so open must run first in every test. After each test,
 * cleanUp empties and removes that station and removes that player.
 */
package com.brarira.fracturepoint.workstation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.fracturepoint.TestWorld;
import com.brarira.fracturepoint.client.gui.BallisticsBenchScreen;
import com.brarira.fracturepoint.client.gui.WorkstationScreen;
import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPItems;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.workstation.WorkstationBlock.WorkstationKind;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The workstations as players use them: opening the press and the bench (menu and screen),
 * crafting over the process time with and without fuel, battery charging, the bench's
 * "Put in grid" / "Clear grid", and a station's saving, pipes and breaking.
 */
class WorkstationJobsTest {
    /**
     * Counts placements across all tests, so each station goes 4 blocks east of the last one (x
     * 40, 44, 48, ...) and never onto a block an earlier test used.
     */
    private static int placed;
    private ServerPlayer player;
    private BlockPos pos;

    @BeforeAll
    static void boot() {
        // Started once for the class; every test works in this server's level and with its
        // players.
        TestWorld.server();
    }

    @AfterEach
    void cleanUp() {
        // Skipped when the test has already broken the block. The contents are cleared first
        // because removing the block drops the station's items, as the last test shows, and those
        // drops would otherwise stay in the world.
        if (pos != null && player.level().getBlockEntity(pos) instanceof WorkstationBlockEntity station) {
            station.items().clearContent();
            player.level().removeBlock(pos, false);
        }
        player.closeContainer();
        // Removes the player so later tests don't find it in the server's player list.
        TestWorld.server().getPlayerList().remove(player);
    }

    /** A fresh player using a freshly placed station, as a right click on it does. */
    private WorkstationMenu open(WorkstationKind kind, ItemStack... inventory) {
        player = TestWorld.player();
        pos = new BlockPos(40 + 4 * placed++, 0, 40);
        // Stands two blocks north of the station, so the right click below is within reach.
        player.moveTo(pos.getX(), 0, pos.getZ() - 2, 0, 0);
        // Inventory.add fills the first free hotbar slot, so unmergeable stacks land in slots 0,
        // 1, 2 in argument order. A second stack of the same item tops up the first: 40 then 40
        // arrows become 64 in slot 0 and 16 in slot 1.
        for (ItemStack stack : inventory) player.getInventory().add(stack);
        player.level().setBlockAndUpdate(pos, block(kind).defaultBlockState());
        // A right click with an empty hand, hitting the centre of the block's north face. The next
        // line fails unless this opened a workstation menu, and assertInstanceOf also returns that
        // menu cast.
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos));
        return assertInstanceOf(WorkstationMenu.class, player.containerMenu);
    }

    private static Block block(WorkstationKind kind) {
        // Any kind other than the press maps to the bench block.
        return (kind == WorkstationKind.INDUSTRIAL_PRESS ? FPBlocks.INDUSTRIAL_PRESS : FPBlocks.BALLISTICS_BENCH).get();
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
    }

    private WorkstationBlockEntity station() {
        return (WorkstationBlockEntity) player.level().getBlockEntity(pos);
    }

    /** Shift-clicks the player's inventory slot (hotbar 0-8, then main) into the station, as the screen does. */
    private void shiftIn(WorkstationMenu menu, int inventorySlot) {
        // Menu slots start with the station's own slots, then 27 main inventory slots, then 9
        // hotbar slots. So hotbar slot 2 maps to first + 29, and main slot 9 (the first main slot)
        // maps to first.
        int first = menu.getKind().totalSlots();
        menu.clicked(inventorySlot < 9 ? first + 27 + inventorySlot : first + inventorySlot - 9, 0, ClickType.QUICK_MOVE, player);
    }

    /**
     * Sums the item over every slot, so split stacks count together.
     */
    private static int count(Container container, Item item) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(item)) n += container.getItem(i).getCount();
        }
        return n;
    }

    @Test
    void usingAStationOpensItsMenuAndOnTheClientItsScreen() {
        WorkstationMenu press = open(WorkstationKind.INDUSTRIAL_PRESS);
        assertEquals(WorkstationKind.INDUSTRIAL_PRESS, press.getKind());
        // The press menu's size: its station slots, the player's 36 inventory slots and 16 more.
        assertEquals(5 + 36 + 16, press.slots.size());

        Minecraft mc = TestWorld.client();
        // The client check runs in the integrated server's overworld, with one position per kind,
        // offset by its ordinal.
        ServerLevel level = mc.getSingleplayerServer().overworld();
        for (WorkstationKind kind : WorkstationKind.values()) {
            BlockPos at = new BlockPos(2, 0, 2 + kind.ordinal());
            level.setBlockAndUpdate(at, block(kind).defaultBlockState());
            try {
                mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit(at));
                // Two ticks let the use reach the server and the opened menu come back to the
                // client before the screen is checked.
                mc.runTick();
                mc.runTick();
                assertSame(kind == WorkstationKind.INDUSTRIAL_PRESS ? WorkstationScreen.class : BallisticsBenchScreen.class,
                        mc.screen.getClass());
                WorkstationMenu menu = assertInstanceOf(WorkstationMenu.class, mc.player.containerMenu);
                assertEquals(kind, menu.getKind());
            } finally {
                // In finally, so a failed kind still closes its screen and removes its block
                // before the next kind or test runs.
                mc.player.closeContainer();
                level.removeBlock(at, false);
                mc.runTick();
            }
        }
    }

    @Test
    void craftsTheMatchingRecipeOverItsProcessTime() {
        WorkstationMenu bench = open(WorkstationKind.BALLISTICS_BENCH,
                new ItemStack(Items.ARROW, 64), new ItemStack(Items.ARROW, 8), new ItemStack(Items.IRON_CHESTPLATE));
        // Inventory slots 0 to 2 hold the 64 arrows, the 8 arrows and the chestplate.
        for (int slot = 0; slot < 3; slot++) shiftIn(bench, slot);
        WorkstationBlockEntity station = station();
        assertEquals(72, count(station.items(), Items.ARROW));

        // The recipe takes 4 ticks. After 3 ticks, output slot 9 is still empty and progress is 3
        // of 4, which scales to 75 of 100; the 4th tick finishes the craft.
        TestWorld.tick(3);
        assertTrue(station.items().getItem(9).isEmpty());
        assertEquals(75, bench.getProgressScaled(100));
        TestWorld.tick(1);
        assertEquals("fptest_ws_visor", BuiltInRegistries.ITEM.getKey(station.items().getItem(9).getItem()).getPath());
        // 72 arrows minus the recipe's 70 leaves 2, and the chestplate is used up.
        assertEquals(2, count(station.items(), Items.ARROW));
        assertEquals(0, count(station.items(), Items.IRON_CHESTPLATE));

        // The chestplate is used up: the arrows left make nothing.
        TestWorld.tick(10);
        assertEquals(1, station.items().getItem(9).getCount());
        assertEquals(2, count(station.items(), Items.ARROW));
        // With no matching recipe, progress reads 0 rather than holding its last value.
        assertEquals(0, bench.getProgressScaled(100));

        // An ingredient taking either item, listed first, leaves the arrow the next one needs.
        WorkstationRecipe shared = new WorkstationRecipe(WorkstationKind.BALLISTICS_BENCH,
                List.of(new SizedIngredient(Ingredient.of(Items.ARROW, Items.IRON_CHESTPLATE), 1),
                        new SizedIngredient(Ingredient.of(Items.ARROW), 1)), ItemStack.EMPTY, 1);
        // Matching has to give the chestplate to the first ingredient so that the arrow can fill
        // the second. Giving the arrow to the first ingredient, the first listed one that accepts
        // it, would leave the chestplate unmatched and fail this check.
        assertTrue(shared.matches(new WorkstationInput(new ItemStack(Items.ARROW), new ItemStack(Items.IRON_CHESTPLATE)), player.level()));
    }

    @Test
    void thePressWorksOnlyWhileFuelBurns() {
        WorkstationMenu press = open(WorkstationKind.INDUSTRIAL_PRESS,
                new ItemStack(Items.IRON_HELMET), new ItemStack(Items.REDSTONE, 2));
        shiftIn(press, 0);
        shiftIn(press, 1);
        WorkstationBlockEntity station = station();
        // With no fuel, ten ticks produce nothing and the block state's LIT stays false.
        TestWorld.tick(10);
        assertTrue(station.items().getItem(3).isEmpty());
        assertFalse(station.getBlockState().getValue(WorkstationBlock.LIT));

        player.getInventory().add(new ItemStack(Items.COAL, 2));
        // The helmet has left hotbar slot 0, so the coal landed there; the shift-click moves both
        // coal into fuel slot 4.
        shiftIn(press, 0);
        assertEquals(2, station.items().getItem(4).getCount());
        TestWorld.tick(3);
        // Three ticks with fuel finish one craft: 8 items in output slot 3, one coal burned, one
        // of the two redstone spent, and LIT set.
        assertEquals(8, station.items().getItem(3).getCount());
        assertEquals(1, station.items().getItem(4).getCount());
        assertTrue(station.getBlockState().getValue(WorkstationBlock.LIT));
        assertEquals(1, count(station.items(), Items.REDSTONE));
    }

    @Test
    void theBatteryChargeRechargesTheBatteryByItsEnergyPerCatalyst() {
        ItemStack battery = new ItemStack(FPItems.BATTERY.get());
        BatteryItem.setEnergy(battery, 5_000);
        WorkstationMenu press = open(WorkstationKind.INDUSTRIAL_PRESS,
                battery, new ItemStack(Items.REDSTONE, 3), new ItemStack(Items.COAL));
        for (int slot = 0; slot < 3; slot++) shiftIn(press, slot);
        WorkstationBlockEntity station = station();
        // Far more ticks than one charge needs, yet only one charge happens: the battery moves to
        // output slot 3 and the input is left empty. 5,000 plus one charge gives 15,000, so a
        // charge adds 10,000 energy for one redstone (3 down to 2).
        TestWorld.tick(100);
        ItemStack charged = station.items().getItem(3);
        assertSame(FPItems.BATTERY.get(), charged.getItem());
        assertEquals(15_000, BatteryItem.energy(charged));
        assertEquals(2, count(station.items(), Items.REDSTONE));
        assertEquals(1, count(station.items(), FPItems.BATTERY.get()));
    }

    @Test
    void fillBenchMovesARecipesIngredientsIntoTheGridAndBack() {
        WorkstationMenu bench = open(WorkstationKind.BALLISTICS_BENCH,
                new ItemStack(Items.ARROW, 40), new ItemStack(Items.ARROW, 40), new ItemStack(Items.IRON_CHESTPLATE), new ItemStack(Items.REDSTONE, 5));
        // Handles the payload on the server as if the player's client had sent it, naming a bench
        // recipe.
        NetworkRegistry.handleServerbound(player, new FPNetwork.FillBench("fracturepoint:pack/fptest/ws_visor"));
        WorkstationBlockEntity station = station();
        // The recipe's 70 arrows fill grid slot 0 up to 64 and slot 1 with 6. 80 minus 70 leaves
        // 10 with the player, and the redstone the recipe doesn't need stays with the player too.
        assertEquals(64, station.items().getItem(0).getCount());
        assertEquals(6, station.items().getItem(1).getCount());
        assertTrue(station.items().getItem(2).is(Items.IRON_CHESTPLATE));
        assertEquals(10, count(player.getInventory(), Items.ARROW));
        assertEquals(5, count(player.getInventory(), Items.REDSTONE));

        // An empty id sends the whole grid back to the player, so all 80 arrows return.
        NetworkRegistry.handleServerbound(player, new FPNetwork.FillBench(""));
        assertTrue(station.items().isEmpty());
        assertEquals(80, count(player.getInventory(), Items.ARROW));

        // Press recipes and bad ids are refused: the grid stays empty.
        NetworkRegistry.handleServerbound(player, new FPNetwork.FillBench("wstest:press_arrows"));
        NetworkRegistry.handleServerbound(player, new FPNetwork.FillBench("fracturepoint:nvg_battery_charge"));
        NetworkRegistry.handleServerbound(player, new FPNetwork.FillBench("Not An Id"));
        assertTrue(station.items().isEmpty());
        // Nothing moved, so all the redstone is still with the player.
        assertEquals(5, count(player.getInventory(), Items.REDSTONE));
    }

    @Test
    void aFullBatteryIsNotChargedAndAChargeStopsAtCapacity() {
        ItemStack nearlyFull = new ItemStack(FPItems.BATTERY.get());
        BatteryItem.setEnergy(nearlyFull, BatteryItem.CAPACITY - 1_000);
        WorkstationMenu press = open(WorkstationKind.INDUSTRIAL_PRESS,
                new ItemStack(FPItems.BATTERY.get()), new ItemStack(Items.REDSTONE, 2), new ItemStack(Items.COAL));
        for (int slot = 0; slot < 3; slot++) shiftIn(press, slot);
        WorkstationBlockEntity station = station();
        // A fresh battery is not charged: the output stays empty, no redstone is spent and the
        // single coal isn't burned.
        TestWorld.tick(120);
        assertTrue(station.items().getItem(3).isEmpty());
        assertEquals(2, count(station.items(), Items.REDSTONE));
        assertEquals(1, station.items().getItem(4).getCount());

        // Replaces the fresh battery in input slot 0 directly, not through the menu.
        station.items().setItem(0, nearlyFull);
        TestWorld.tick(100);
        // CAPACITY - 1,000 plus a 10,000 charge would overshoot, so the result is capped at
        // exactly CAPACITY.
        assertEquals(BatteryItem.CAPACITY, BatteryItem.energy(station.items().getItem(3)));
    }

    @Test
    void aStationKeepsItsWorkThroughSavingFeedsPipesAndDropsItsItemsWhenBroken() {
        open(WorkstationKind.INDUSTRIAL_PRESS);
        Level level = player.level();
        // The top face's item handler, as a pipe above the station would use it.
        IItemHandler pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertTrue(pipe.insertItem(0, new ItemStack(Items.IRON_HELMET), false).isEmpty());
        assertTrue(pipe.insertItem(1, new ItemStack(Items.REDSTONE), false).isEmpty());
        // Output slot 3 and fuel slot 4 refuse redstone and hand the whole stack back (count 1),
        // while the fuel slot does take coal.
        assertEquals(1, pipe.insertItem(3, new ItemStack(Items.REDSTONE), false).getCount());
        assertEquals(1, pipe.insertItem(4, new ItemStack(Items.REDSTONE), false).getCount());
        assertTrue(pipe.insertItem(4, new ItemStack(Items.COAL, 2), false).isEmpty());
        // Two of the three ticks a craft needs, so the save below happens mid-craft.
        TestWorld.tick(2);

        var saved = station().saveWithoutMetadata(level.registryAccess());
        // A new block entity, loaded from the saved tag, replaces the old one. One more tick
        // finishes the craft and the fuel slot still holds 1 coal, so both the progress and the
        // burning coal survived the save rather than restarting.
        WorkstationBlockEntity loaded = new WorkstationBlockEntity(WorkstationKind.INDUSTRIAL_PRESS, pos, station().getBlockState());
        loaded.loadWithComponents(saved, level.registryAccess());
        level.setBlockEntity(loaded);
        TestWorld.tick(1);
        assertEquals(8, loaded.items().getItem(3).getCount());
        assertEquals(1, loaded.items().getItem(4).getCount());

        pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        // From the bottom face, fuel can't be pulled out but output can: 3 of the 8 arrows come
        // out, leaving 5.
        assertTrue(pipe.extractItem(4, 1, false).isEmpty());
        assertTrue(pipe.extractItem(3, 3, false).is(Items.ARROW));
        level.removeBlock(pos, false);
        // A two-block box around the station's centre catches the dropped stacks.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(Vec3.atCenterOf(pos), Vec3.atCenterOf(pos)).inflate(1));
        // Discarded before asserting, so the drops don't outlive the test.
        drops.forEach(ItemEntity::discard);
        // Breaking the block drops the 5 remaining arrows and the spare coal. The helmet and
        // redstone were used up, so there are exactly two stacks.
        assertEquals(List.of(5, 1), drops.stream().map(e -> e.getItem().getCount()).sorted(Comparator.reverseOrder()).toList());
    }
}
