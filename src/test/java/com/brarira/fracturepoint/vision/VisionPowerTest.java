/*
 * Checks the server side of night vision. A SetVision payload starts a session only when the worn
 * helmet's goggles have a battery. A running session drains the battery and reports each new level
 * with BatteryLevel. It ends with VisionOff and VisionState when the battery runs dry, when vision
 * is switched off, or when the head slot changes. The last test checks the battery's energy
 * capability on its own.
 */
package com.brarira.fracturepoint.vision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.fracturepoint.TestWorld;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.network.FPNetwork;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Vision sessions started by SetVision: powered or not, battery drain and write-back, the packets sent; the battery's energy capability. */
class VisionPowerTest {
    private ServerPlayer player;

    @AfterEach
    void leave() {
        // The battery test never sets player, so the field can still be null here.
        if (player != null) TestWorld.server().getPlayerList().remove(player);
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /** A worn helmet with night-vision goggles (battery drain 2) and a battery of the given energy, or none. */
    private ItemStack wear(int energy) {
        ItemStack helmet = stack("packengine:fptest_alpha_helmet");
        GoggleMount.setGoggles(helmet, stack("fracturepoint:fptest_nvg"));
        if (energy >= 0) {
            ItemStack battery = stack("fracturepoint:nvg_battery");
            // A fresh battery already reads 50,000 (see the last test), so setEnergy is only
            // needed below capacity; a negative energy skips the battery altogether.
            if (energy < BatteryItem.CAPACITY) BatteryItem.setEnergy(battery, energy);
            GoggleMount.setBattery(helmet, battery);
        }
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        return helmet;
    }

    private void vision(boolean on) {
        NetworkRegistry.handleServerbound(player, new FPNetwork.SetVision(on));
    }

    /** Ticks up to the next drain tick (a multiple of 20 of the player's ticks), returning what was sent meanwhile. */
    private List<CustomPacketPayload> tickToDrain() {
        int from = player.connection.sent.size();
        // The do-while ticks at least once, so a call made on a drain tick moves on to the next
        // one instead of returning at once.
        do TestWorld.tick(1); while (player.tickCount % 20 != 0);
        // Copied because subList is only a view of the connection's list, which keeps growing.
        return List.copyOf(player.connection.sent.subList(from, player.connection.sent.size()));
    }

    @Test
    void poweredGogglesRunASessionThatDrainsTheBattery() {
        player = TestWorld.player();
        ItemStack helmet = wear(BatteryItem.CAPACITY);
        vision(true);
        assertEquals(new FPNetwork.VisionState(player.getId(), true), player.connection.sent.get(player.connection.sent.size() - 1));
        assertTrue(VisionPower.isActive(player));
        // Each drain takes 2: 50,000 becomes 49,998, then 49,996.
        assertEquals(List.of(new FPNetwork.BatteryLevel(49998)), tickToDrain());
        assertEquals(List.of(new FPNetwork.BatteryLevel(49996)), tickToDrain());
        // A second SetVision(true) while active keeps the one session: the next drain still takes
        // only 2.
        vision(true);
        assertEquals(List.of(new FPNetwork.BatteryLevel(49994)), tickToDrain());
        vision(false);
        assertFalse(VisionPower.isActive(player));
        assertEquals(new FPNetwork.VisionState(player.getId(), false), player.connection.sent.get(player.connection.sent.size() - 1));
        // Switching off leaves the drained level written back to the battery in the helmet.
        assertEquals(49994, BatteryItem.energy(GoggleMount.battery(helmet)));
    }

    @Test
    void unpoweredDrainedOrRemovedGogglesSwitchVisionOff() {
        player = TestWorld.player();
        wear(-1);
        vision(true);
        // With no battery, turning vision on answers with VisionOff and no session starts.
        assertEquals(new FPNetwork.VisionOff(), player.connection.sent.get(player.connection.sent.size() - 1));
        assertFalse(VisionPower.isActive(player));

        ItemStack helmet = wear(3);
        vision(true);
        // 3 drains to 1; the next drain stops at 0 instead of -1, and the same tick sends
        // VisionOff and VisionState(false) after the level.
        assertEquals(List.of(new FPNetwork.BatteryLevel(1)), tickToDrain());
        assertEquals(List.of(new FPNetwork.BatteryLevel(0), new FPNetwork.VisionOff(),
                new FPNetwork.VisionState(player.getId(), false)), tickToDrain());
        assertEquals(0, BatteryItem.energy(GoggleMount.battery(helmet)));

        wear(BatteryItem.CAPACITY);
        vision(true);
        // Putting even an identical copy in the head slot ends the session on the next tick.
        player.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD).copy());
        TestWorld.tick(1);
        assertFalse(VisionPower.isActive(player));
    }

    @Test
    void theBatteryHoldsFiftyThousandAndOnlyTakesEnergy() {
        // Called only to have the test server up, since this test makes no player.
        TestWorld.server();
        ItemStack battery = stack("fracturepoint:nvg_battery");
        assertEquals(50_000, BatteryItem.energy(battery));
        BatteryItem.setEnergy(battery, 45_000);
        IEnergyStorage storage = battery.getCapability(Capabilities.EnergyStorage.ITEM);
        // The simulated receive reports the 5,000 of room left without storing it; the real call
        // then fills the battery to 50,000.
        assertEquals(5_000, storage.receiveEnergy(10_000, true));
        assertEquals(45_000, BatteryItem.energy(battery));
        assertEquals(5_000, storage.receiveEnergy(10_000, false));
        assertEquals(50_000, storage.getEnergyStored());
        // Extracting 1,000 yields 0 and leaves the charge untouched.
        assertEquals(0, storage.extractEnergy(1_000, false));
        assertEquals(50_000, BatteryItem.energy(battery));
    }
}
