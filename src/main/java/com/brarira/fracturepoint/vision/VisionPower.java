package com.brarira.fracturepoint.vision;

import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.GoggleDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side vision session — "don't trust the client" for the one thing the mod gates by
 * hardware: actually having enhanced vision.
 *
 * <p>Power consumes the helmet's fitted battery as it's used: while a session runs, the server
 * drains the session's energy once per second and writes it back onto the helmet's battery when
 * the session ends. When the battery runs dry — or the helmet comes off — the session ends
 * server-side; no amount of client spoofing keeps the fitted effects alive. Consequently
 * {@link #isActive} is the canonical "this goggle user is genuinely seeing" signal, for both the
 * player's own HUD and what we broadcast to other clients.
 */
@EventBusSubscriber(modid = "fracturepoint")
public final class VisionPower {

    /** Energy drains once per second of use. */
    private static final int DRAIN_INTERVAL = 20;

    /**
     * A session remembers the exact helmet stack it started on and keeps the charge in memory; the
     * battery only sees the new value when the session is flushed.
     */
    private static final class Session {
        final ItemStack helmet;
        int energy;

        Session(ItemStack helmet, int energy) {
            this.helmet = helmet;
            this.energy = energy;
        }
    }

    /**
     * Keyed by player UUID; having an entry here is what makes a player active.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private VisionPower() {}

    /**
     * Processes a client's vision request. Refuses outright (telling the client, so it doesn't sit
     * in a fake-on state) unless the worn helmet is powered.
     */
    public static void setActive(ServerPlayer player, boolean active) {
        if (!active) {
            stop(player, false);
            return;
        }
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!GoggleMount.isPowered(helmet)) {
            FPNetwork.sendVisionOff(player);
            return;
        }
        // A running session is written back first, so a repeated request keeps what it drained.
        Session running = SESSIONS.remove(player.getUUID());
        if (running != null) flush(running);
        ItemStack battery = GoggleMount.battery(helmet);
        // The charge is read once here. An empty battery starts the session at 0, which a
        // battery-drawing goggle stops on its first drain tick.
        SESSIONS.put(player.getUUID(), new Session(helmet, battery.isEmpty() ? 0 : BatteryItem.energy(battery)));
        FPNetwork.sendVisionState(player, true);
    }

    /** True when the player has a live, fuelled vision session. */
    public static boolean isActive(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /**
     * Ends a session: writes the remaining charge back onto the helmet battery and (optionally)
     * switches the owner's own client off. Trackers are told while the player is still connected.
     */
    public static void stop(ServerPlayer player, boolean notifyClient) {
        // Removing first makes repeat calls harmless: a second stop finds nothing and returns.
        Session session = SESSIONS.remove(player.getUUID());
        if (session == null) {
            return;
        }
        flush(session);
        if (notifyClient) {
            FPNetwork.sendVisionOff(player);
        }
        // Even when we skip the owner's own packet the eyes are now off, so any player still
        // tracking them has to hear about it.
        if (!player.hasDisconnected()) {
            FPNetwork.sendVisionState(player, false);
        }
    }

    private static void flush(Session session) {
        // If the battery was taken out, the tracked charge is dropped rather than written
        // anywhere.
        if (GoggleMount.hasBattery(session.helmet)) {
            GoggleMount.setBatteryEnergy(session.helmet, session.energy);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) {
            return;
        }
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        GoggleDefinition goggles = GoggleMount.gogglesDefinition(helmet);
        // The helmet is compared by identity, so any other stack ends the session, even an
        // equal-looking one.
        if (helmet != session.helmet || goggles == null) {
            // The very battery/helmet the session was fuelled from is gone.
            stop(player, true);
            return;
        }
        // Drain follows the player's own tickCount, once every 20 ticks. Goggles that don't need a
        // battery never drain or time out.
        if (!goggles.requiresBattery() || player.tickCount % DRAIN_INTERVAL != 0) {
            return;
        }
        if (!GoggleMount.hasBattery(helmet)) {
            stop(player, true);
            return;
        }
        // Clamped at zero. For example, 5 left with a drain of 8 gives 0, and the session stops
        // below.
        session.energy = Math.max(0, session.energy - goggles.batteryDrain());
        FPNetwork.sendBatteryLevel(player, session.energy);
        if (session.energy <= 0) {
            stop(player, true);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer target)
                || !(event.getEntity() instanceof ServerPlayer tracker)) {
            return;
        }
        if (isActive(target)) {
            FPNetwork.sendVisionState(tracker, target, true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // No packet to the owner while they log out, but the charge is still written back.
            stop(player, false);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stop(player, true);
        }
    }

    /** Death / respawn: keep the charge and end the old entity's session. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The session is looked up by the original entity's UUID and its charge written to the
        // helmet stack it held.
        Session session = SESSIONS.remove(event.getOriginal().getUUID());
        if (session != null) {
            flush(session);
        }
    }
}
