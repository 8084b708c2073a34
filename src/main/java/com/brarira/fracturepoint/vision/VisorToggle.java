/*
 * Runs the helmet visor's open/close toggle on the server, waiting for the client's animation to
 * finish before the change takes effect. A request fixes the target state from the worn helmet and
 * sends the animation to the client. The change is then either applied at once or recorded in
 * PENDING with the tick it falls due. Each player tick checks that entry and applies it once due,
 * but only if the same helmet stack is still on the head. Logging out or being cloned drops the
 * entry without applying it.
 */
package com.brarira.fracturepoint.vision;

import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.ArmorDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Server-side open/close animation handling for the helmet visor. */
@EventBusSubscriber(modid = "fracturepoint")
public final class VisorToggle {

    /**
     * The helmet is compared by identity, not contents, and applyTick is an absolute tickCount;
     * with tickCount 100 and toggleTick 12 the change lands at 112.
     */
    private record Pending(ItemStack helmet, boolean open, int applyTick) {}

    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private VisorToggle() {}

    /**
     * Processes a client's toggle request. Ignored if a toggle is already in flight, or if the
     * helmet has no visor toggle.
     */
    public static void request(ServerPlayer player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        ArmorDefinition.Toggle toggle = Visor.toggle(helmet);
        // While an entry exists, further presses do nothing; the entry only leaves the map when it
        // falls due, or on logout or clone.
        if (toggle == null || PENDING.containsKey(player.getUUID())) {
            return;
        }
        // The target state is fixed here, so the animation and the later change always agree.
        boolean open = !Visor.isOpen(helmet);

        FPNetwork.sendVisorAnimation(player, open, toggle.toggleTick());

        // A zero-length animation applies at once and never enters the map; its applyTick of 0 is
        // not read.
        if (toggle.toggleTick() == 0) {
            apply(player, new Pending(helmet, open, 0));
        } else {
            PENDING.put(player.getUUID(), new Pending(helmet, open, player.tickCount + toggle.toggleTick()));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Pending pending = PENDING.get(player.getUUID());
        if (pending == null || player.tickCount < pending.applyTick()) {
            return;
        }
        // The entry is removed before the helmet check, so a swapped helmet drops the toggle
        // rather than retrying it every tick.
        PENDING.remove(player.getUUID());
        // Don't apply if the player swapped helmets mid-animation.
        if (player.getItemBySlot(EquipmentSlot.HEAD) == pending.helmet()) {
            apply(player, pending);
        }
    }

    private static void apply(ServerPlayer player, Pending pending) {
        // The toggle is read again from the stored helmet; if it is now null, neither the state
        // nor the sound changes.
        ArmorDefinition.Toggle toggle = Visor.toggle(pending.helmet());
        if (toggle == null) {
            return;
        }
        Visor.setOpen(pending.helmet(), pending.open());
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(pending.open() ? toggle.openSound() : toggle.closeSound());
        // An id with no registered sound still lets the visor state change, just silently.
        if (sound != null) {
            player.level().playSound(null, player, sound, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().getUUID());
    }

    // A toggle in flight doesn't survive the player being cloned (e.g. on respawn), whose tick
    // count starts again from zero.
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        PENDING.remove(event.getOriginal().getUUID());
    }
}
