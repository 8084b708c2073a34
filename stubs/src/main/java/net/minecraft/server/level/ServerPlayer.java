// Stand-in for Minecraft's ServerPlayer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A player on the server: its connection (what is sent to its client), game mode, menus and
 * messages. It ticks with its level's entities.
 */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0f, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    /** The connection is gone (the player is leaving). */
    public void disconnect() {
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** After the player's own tick: an open menu that is no longer valid closes, the rest sync. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }

    /**
     * Opens a menu with the next container id. The extra data is written into a buffer kept
     * with the open, so the client side can build its copy of the menu from it.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = null;
        if (extraData != null) {
            buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            extraData.accept(buf);
        }
        containerMenu = menu;
        connection.openScreen(new ServerGamePacketListenerImpl.OpenScreen(menu, provider.getDisplayName(), buf));
        return OptionalInt.of(containerCounter);
    }

    /**
     * Moves the player; into another level it leaves the old one, joins the new one (tracking
     * starts there) and PlayerChangedDimensionEvent is posted.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (level == from) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        from.removeEntity(this);
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
        level.addFreshEntity(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), level.dimension()));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        super.displayClientMessage(message, overlay);
        connection.sendMessage(new ServerGamePacketListenerImpl.Message(message, overlay));
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.sendMessage(new ServerGamePacketListenerImpl.Message(message, false));
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }
}
