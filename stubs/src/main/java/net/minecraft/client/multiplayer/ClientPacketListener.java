// Stand-in for Minecraft's ClientPacketListener (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's line to the integrated server: a payload sent here is handled by the server at its next tick. */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void send(CustomPacketPayload payload) {
        ServerPlayer sender = minecraft.player.serverPlayer();
        minecraft.getSingleplayerServer().execute(() -> NetworkRegistry.handleServerbound(sender, payload));
    }
}
