// Stand-in for packengine's PackEngineSounds (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.runtime;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Engine sounds played at a player, one per group; kept so they can be stopped (and read by a test). */
public final class PackEngineSounds {
    /** What each player has playing, per group. */
    public static final Map<UUID, Map<SoundGroup, ResourceLocation>> PLAYING = new HashMap<>();

    public static void play(ServerPlayer player, ResourceLocation sound, SoundGroup group) {
        PLAYING.computeIfAbsent(player.getUUID(), u -> new EnumMap<>(SoundGroup.class)).put(group, sound);
        player.level().playSound(null, player, SoundEvent.createVariableRangeEvent(sound), SoundSource.PLAYERS, 1f, 1f);
    }

    public static void stop(ServerPlayer player, SoundGroup group) {
        Map<SoundGroup, ResourceLocation> playing = PLAYING.get(player.getUUID());
        if (playing != null) playing.remove(group);
    }
}
