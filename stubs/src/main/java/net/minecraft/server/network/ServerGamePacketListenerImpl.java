// Stand-in for Minecraft's ServerGamePacketListenerImpl (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;

/**
 * A player's line to its client. What the server sends is recorded here (payloads, opened
 * screens, chat and action-bar messages) and handed to the matching sink when the client side
 * has set one.
 */
public class ServerGamePacketListenerImpl {
    public final List<CustomPacketPayload> sent = new ArrayList<>();
    @Nullable
    public Consumer<CustomPacketPayload> clientSink;
    public final List<OpenScreen> screens = new ArrayList<>();
    @Nullable
    public Consumer<OpenScreen> screenSink;
    public final List<Message> messages = new ArrayList<>();
    @Nullable
    public Consumer<Message> messageSink;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
    }

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
        if (clientSink != null) clientSink.accept(payload);
    }

    /** The server opened a menu; extraData (may be null) is what the client menu is built from. */
    public void openScreen(OpenScreen open) {
        screens.add(open);
        if (screenSink != null) screenSink.accept(open);
    }

    public void sendMessage(Message message) {
        messages.add(message);
        if (messageSink != null) messageSink.accept(message);
    }

    /** A menu opened on the server: the menu (with its containerId and type), title and extra data. */
    public record OpenScreen(AbstractContainerMenu menu, Component title, @Nullable RegistryFriendlyByteBuf extraData) {
    }

    /** A message for the player: chat, or the action bar when overlay is true. */
    public record Message(Component text, boolean overlay) {
    }
}
