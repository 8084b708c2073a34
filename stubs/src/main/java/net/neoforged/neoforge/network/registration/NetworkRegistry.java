// Stand-in for NeoForge's NetworkRegistry (NeoForge isn't available here): encodes, decodes and handles custom payloads in one process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads. Handling a payload sends it through its codec (a byte round trip,
 * as over the wire) and calls its handler; callers run this on the receiving side's thread.
 */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Entry> PAYLOADS = new LinkedHashMap<>();

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> handler, boolean toServer) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
        PAYLOADS.put(type.id(), new Entry(codec, handler, toServer));
    }

    /** The ids of every registered payload, in registration order. */
    public static Set<ResourceLocation> ids() {
        return Collections.unmodifiableSet(PAYLOADS.keySet());
    }

    /** A payload a client sent, handled on the server with the sender as context player. */
    public static void handleServerbound(ServerPlayer sender, CustomPacketPayload payload) {
        handle(sender, payload, true);
    }

    /** A payload the server sent, handled on the client with the local player as context player. */
    public static void handleClientbound(Player receiver, CustomPacketPayload payload) {
        handle(receiver, payload, false);
    }

    @SuppressWarnings("unchecked")
    private static void handle(Player player, CustomPacketPayload payload, boolean toServer) {
        Entry entry = PAYLOADS.get(payload.type().id());
        if (entry == null || entry.toServer != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for " + payload.type().id());
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        codec.encode(buf, payload);
        CustomPacketPayload copy = codec.decode(buf);
        ((IPayloadHandler<CustomPacketPayload>) entry.handler).handle(copy, () -> player);
    }

    /** A payload's codec, handler and direction. */
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
                         boolean toServer) {
    }
}
