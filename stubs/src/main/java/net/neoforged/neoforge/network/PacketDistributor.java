// Stand-in for NeoForge's PacketDistributor (NeoForge isn't available here): sends custom payloads over the in-process connections.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Sends payloads: to the server through the client's connection, to players through theirs.
 * A player tracks an entity here when both are in the same level.
 */
public final class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    /** Every other player in the entity's level. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        for (var player : entity.level().players()) {
            if (player != entity && player instanceof ServerPlayer sp) sp.connection.send(payload);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        sendToPlayersTrackingEntity(entity, payload);
        if (entity instanceof ServerPlayer self) self.connection.send(payload);
    }
}
