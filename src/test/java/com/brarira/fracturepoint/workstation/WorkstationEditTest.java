/*
 * Tests the ballistics bench's edit tab. Each test places a bench at a fixed position, opens it
 * for a fresh player with a right-click and switches tabs with button 1. Items are then moved with
 * simulated pickup clicks, and menu buttons are pressed as the screen would press them. Gear in
 * the gear slot decides which part slots are active, and parts dropped into those slots are fitted
 * onto the gear. Buttons select a part and nudge, tilt or reset it, and patch placement also
 * arrives as a MovePatch payload. cleanUp closes the menu and removes the bench and the player
 * after each test.
 */
package com.brarira.fracturepoint.workstation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.fracturepoint.TestWorld;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.gear.PatchSlots;
import com.brarira.fracturepoint.gear.Respirator;
import com.brarira.fracturepoint.init.FPBlocks;
import com.brarira.fracturepoint.init.FPItems;
import com.brarira.fracturepoint.network.FPNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ballistics bench's edit tab: gear in the gear slot, parts fitted through the part slots,
 * the move buttons (goggle nudges, accessory tilt, reset) and MovePatch.
 */
class WorkstationEditTest {
    /**
     * Shared by every test; cleanUp removes the block here, so each test places a new one.
     */
    private static final BlockPos POS = new BlockPos(-40, 0, 40);
    private ServerPlayer player;

    @BeforeAll
    static void boot() {
        TestWorld.server();
    }

    @AfterEach
    void cleanUp() {
        // The menu is closed before the block and player go; closing is what hands edited gear
        // back to the inventory, as the first test shows.
        player.closeContainer();
        player.level().removeBlock(POS, false);
        TestWorld.server().getPlayerList().remove(player);
    }

    private static ItemStack item(String id) {
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        // The item registry returns its default item for an unknown id rather than failing, so the
        // key is checked, with the id as the failure message.
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id)), id);
        return new ItemStack(item);
    }

    /** A fresh player at an open bench on its edit tab, holding the items given. */
    private WorkstationMenu editTab(ItemStack... inventory) {
        player = TestWorld.player();
        // Two blocks north of the bench at yaw 0, facing south toward it, which matches the north
        // face clicked below.
        player.moveTo(POS.getX(), 0, POS.getZ() - 2, 0, 0);
        // A new player's inventory is empty, so the items fill hotbar slots 0, 1, 2 and on in
        // argument order, the hotbar index that carry() uses.
        for (ItemStack stack : inventory) player.getInventory().add(stack);
        player.level().setBlockAndUpdate(POS, FPBlocks.BALLISTICS_BENCH.get().defaultBlockState());
        // A right-click with an empty hand on the bench opens its menu, which becomes
        // player.containerMenu.
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.NORTH, POS, false));
        WorkstationMenu menu = (WorkstationMenu) player.containerMenu;
        assertTrue(button(menu, 1));
        return menu;
    }

    /** What the server does with a button press the screen sends. */
    private boolean button(WorkstationMenu menu, int id) {
        return menu.clickMenuButton(player, id);
    }

    /** Picks up hotbar slot h and puts it into menu slot target, as two left clicks do. */
    private void carry(WorkstationMenu menu, int hotbar, int target) {
        // Menu slots run 10 bench slots, then 27 main inventory slots, then the hotbar, so hotbar
        // h is menu slot 37 + h; the first click takes the stack onto the cursor and the second
        // puts it down.
        menu.clicked(10 + 27 + hotbar, 0, ClickType.PICKUP, player);
        menu.clicked(target, 0, ClickType.PICKUP, player);
    }

    private static int part(int p) {
        // Part slots follow the 36 player slots; part(PART_COUNT), one past the last part, is the
        // gear slot.
        return 10 + 36 + p;
    }

    @Test
    void fitsAndMovesTheHelmetsParts() {
        WorkstationMenu menu = editTab(item("packengine:fptest_alpha_helmet"), item("fracturepoint:fptest_nvg"),
                new ItemStack(FPItems.BATTERY.get()), item("fracturepoint:fptest_ws_visor"), item("fracturepoint:fptest_flag"));
        assertFalse(menu.getSlot(0).isActive());
        // Gear goes in first; a helmet makes the goggles slot active and leaves the filter slot
        // off.
        carry(menu, 0, part(GearEditSlots.PART_COUNT));
        ItemStack helmet = menu.edit().gear();
        assertFalse(helmet.isEmpty());
        assertTrue(menu.getSlot(part(GearEditSlots.GOGGLES)).isActive());
        assertFalse(menu.getSlot(part(GearEditSlots.FILTER)).isActive());

        // Hotbar slots 1 to 4 hold the goggles, battery, visor and flag, carried in that order
        // into the matching part slots.
        int[] parts = {GearEditSlots.GOGGLES, GearEditSlots.BATTERY, GearEditSlots.FIRST_ACCESSORY, GearEditSlots.FIRST_PATCH};
        for (int i = 0; i < parts.length; i++) carry(menu, i + 1, part(parts[i]));
        assertTrue(GoggleMount.hasGoggles(helmet));
        assertTrue(menu.getSlot(part(GearEditSlots.GOGGLES)).getItem().is(GoggleMount.goggles(helmet).getItem()));
        assertTrue(GoggleMount.hasBattery(helmet));
        assertFalse(HelmetAccessories.get(helmet, "top").isEmpty());
        assertFalse(PatchSlots.get(helmet, "side").isEmpty());
        assertTrue(player.getInventory().isEmpty());

        // Movement buttons are refused until a part is selected; button 10 selects part index 0,
        // and the presses that follow move the goggles.
        assertFalse(button(menu, 41));
        button(menu, 10);
        for (int id : new int[] {41, 41, 42, 45}) assertTrue(button(menu, id));
        // Each press moves 0.25: two presses of 41 give x = -0.5, 42 gives y = 0.25 and 45 gives z
        // = -0.25; 46 puts all three back to 0.
        assertArrayEquals(new float[] {-0.5f, 0.25f, -0.25f}, GoggleMount.offset(helmet));
        button(menu, 46);
        assertArrayEquals(new float[3], GoggleMount.offset(helmet));

        // With the accessory selected, 42 twice and 43 once leave the tilt at 2.5, and two more
        // presses of 42 leave it at 5; button 40 is refused for it.
        button(menu, 10 + GearEditSlots.FIRST_ACCESSORY);
        assertTrue(menu.canMoveSelected());
        button(menu, 42);
        button(menu, 42);
        button(menu, 43);
        assertEquals(2.5f, HelmetAccessories.tilt(helmet, "top"));
        button(menu, 42);
        button(menu, 42);
        assertEquals(5f, HelmetAccessories.tilt(helmet, "top"));
        assertFalse(button(menu, 40));

        // Placing a patch fails while the selection is not a patch; once the patch is selected,
        // the MovePatch payload sets its place to (1, 2, 3).
        assertFalse(menu.placeSelectedPatch(1, 2f, 3f));
        button(menu, 10 + GearEditSlots.FIRST_PATCH);
        NetworkRegistry.handleServerbound(player, new FPNetwork.MovePatch(1, 2f, 3f));
        assertArrayEquals(new float[] {1f, 2f, 3f}, PatchSlots.place(helmet, "side"));
        // Reset puts the patch at (-1, 0, 0), not all zeros, and pressing the patch's button again
        // clears the selection to -1.
        button(menu, 46);
        assertArrayEquals(new float[] {-1f, 0f, 0f}, PatchSlots.place(helmet, "side"));
        button(menu, 10 + GearEditSlots.FIRST_PATCH);
        assertEquals(-1, menu.selectedPart());

        // Closing the bench hands the edited helmet back.
        player.closeContainer();
        // The helmet returns to hotbar slot 0, where it started, still carrying its goggles.
        ItemStack back = player.getInventory().getItem(0);
        assertEquals("fptest_alpha_helmet", BuiltInRegistries.ITEM.getKey(back.getItem()).getPath());
        assertTrue(GoggleMount.hasGoggles(back));
    }

    @Test
    void aFilterRefillsAMasksRespirator() {
        // A mask makes the filter slot active instead of the goggles slot.
        WorkstationMenu menu = editTab(item("packengine:fptest_bravo_mask"), item("packengine:fptest_filter"));
        carry(menu, 0, part(GearEditSlots.PART_COUNT));
        ItemStack mask = menu.edit().gear();
        assertTrue(menu.getSlot(part(GearEditSlots.FILTER)).isActive());
        assertFalse(menu.getSlot(part(GearEditSlots.GOGGLES)).isActive());
        // Fitting the filter sets the respirator's filter left to its full capacity and uses up
        // the filter from hotbar slot 1.
        carry(menu, 1, part(GearEditSlots.FILTER));
        assertEquals(Respirator.capacity(mask), Respirator.filterLeft(mask));
        assertTrue(player.getInventory().getItem(1).isEmpty());
    }
}
