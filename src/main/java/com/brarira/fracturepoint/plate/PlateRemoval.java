package com.brarira.fracturepoint.plate;

import com.brarira.fracturepoint.init.FPSounds;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.packengine.api.PackEngineApi;
import com.brarira.packengine.pack.definition.ExtraAnimation;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.runtime.PackEngineSounds;
import com.brarira.packengine.runtime.SoundGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Removing a plate: a request runs the plate item's extra {@code remove} animation as a phantom,
 * then — after that duration, and only if the same chest item is still worn — hands the plate back
 * and clears the position.
 *
 * <p>The plate item is rebuilt from the id stored in the plate data, with its damage intact.
 */
@EventBusSubscriber(modid = "fracturepoint")
public final class PlateRemoval {
    /** The plate item's extra-animation id for its removal. */
    public static final String ANIMATION = "remove";

    /**
     * At most one removal per player, keyed by UUID.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * chest is the worn stack instance itself, compared by identity while the removal is pending.
     */
    private record Pending(PlateCarrier.Side side, ItemStack chest, int finishTick) {}

    private PlateRemoval() {}

    /**
     * Starts removing {@code player}'s plate on {@code side}. Nothing happens without a carrier or
     * while a removal is already in flight; a busy player or an empty position is told why in the
     * action bar. A plate whose definition has no removal animation comes off instantly.
     */
    public static void request(ServerPlayer player, PlateCarrier.Side side) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // A second request during a pending removal is ignored without a message.
        if (!PlateCarrier.isCarrier(chest) || PENDING.containsKey(player.getUUID())) return;
        if (PackEngineApi.isBusy(player)) {
            player.displayClientMessage(
                    Component.translatable("message.fracturepoint.plate.busy").withStyle(ChatFormatting.YELLOW),
                    true);
            return;
        }
        // A broken plate still counts as present, so it can be taken off.
        PlateData plate = PlateCarrier.get(chest, side);
        if (plate == null) {
            player.displayClientMessage(Component.translatable(side == PlateCarrier.Side.FRONT
                            ? "message.fracturepoint.plate.no_front"
                            : "message.fracturepoint.plate.no_back")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        ItemStack returned = PlateActions.stackFor(plate);
        ItemDefinition definition = PackEngineApi.definitionOf(returned);
        ExtraAnimation clip = definition == null ? null : definition.extraAnimation(ANIMATION);
        if (clip == null) {
            // Finishes immediately without entering PENDING, so the finish tick is never read.
            finish(player, new Pending(side, chest, 0));
            return;
        }

        // A removal requested on tick 100 with a 40-tick clip finishes on tick 140.
        PENDING.put(player.getUUID(), new Pending(side, chest, player.tickCount + clip.duration()));
        FPNetwork.sendPhantom(player, returned, ANIMATION, clip.duration());
        // The plate's own removal sound; without one, a shared fallback.
        ResourceLocation sound = definition.sound(ANIMATION);
        if (sound != null) {
            PackEngineSounds.play(player, sound, SoundGroup.ACTION);
        } else {
            player.level()
                    .playSound(null, player, FPSounds.PLATE_REMOVE.get(), SoundSource.PLAYERS, 1f, 1f);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Pending pending = PENDING.get(player.getUUID());
        if (pending == null) return;

        // The chest item changed under the animation: cancel outright, handing nothing back.
        if (player.getItemBySlot(EquipmentSlot.CHEST) != pending.chest()) {
            cancel(player);
            return;
        }
        if (player.tickCount >= pending.finishTick()) {
            PENDING.remove(player.getUUID());
            finish(player, pending);
        }
    }

    private static void finish(ServerPlayer player, Pending pending) {
        PlateData plate = PlateCarrier.get(pending.chest(), pending.side());
        // If the plate has disappeared meanwhile, nothing is returned and no message is shown.
        if (plate == null) return;

        // The stack is built before the position is cleared, since it is read from the stored
        // plate data.
        ItemStack returned = PlateActions.stackFor(plate);
        PlateCarrier.set(pending.chest(), pending.side(), null);

        // An unresolvable plate item still clears the position, and nothing is handed back.
        if (!returned.isEmpty() && !player.getInventory().add(returned)) {
            player.drop(returned, false);
        }
        player.displayClientMessage(Component.translatable(pending.side() == PlateCarrier.Side.FRONT
                        ? "message.fracturepoint.plate.front_removed"
                        : "message.fracturepoint.plate.back_removed")
                .withStyle(ChatFormatting.GREEN), true);
    }

    private static void cancel(ServerPlayer player) {
        // Does nothing when no removal is pending, so repeated calls are harmless.
        if (PENDING.remove(player.getUUID()) == null) return;
        PackEngineSounds.stop(player, SoundGroup.ACTION);
        // An empty stack with an empty animation clears the phantom.
        FPNetwork.sendPhantom(player, ItemStack.EMPTY, "", 0);
    }

    /** Whether {@code player} is mid-removal. */
    public static boolean isRemoving(ServerPlayer player) {
        return PENDING.containsKey(player.getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A pending removal is dropped at logout. The plate stays on the carrier, and nothing is
        // handed back.
        PENDING.remove(event.getEntity().getUUID());
    }

    // A removal in flight doesn't survive the player being cloned (e.g. on respawn).
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        PENDING.remove(event.getOriginal().getUUID());
    }
}
