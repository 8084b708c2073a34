// Stand-in for Minecraft's MultiPlayerGameMode (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** The local player's actions: run here where the game predicts them, and sent to the server player. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // Runs the action on the server player at the server's next tick.
    private void toServer(Consumer<ServerPlayer> action) {
        ServerPlayer player = minecraft.player.serverPlayer();
        minecraft.getSingleplayerServer().execute(() -> action.accept(player));
    }

    /** A slot click: applied to the open client menu now, then to the server's menu with the same id. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slotId, button, type, player);
        toServer(server -> {
            if (server.containerMenu.containerId != containerId) return;
            server.containerMenu.clicked(slotId, button, type, server);
            server.containerMenu.broadcastChanges();
        });
    }

    /** A menu button: the server's menu runs clickMenuButton. */
    public void handleInventoryButtonClick(int containerId, int id) {
        toServer(server -> {
            if (server.containerMenu.containerId == containerId && server.containerMenu.clickMenuButton(server, id)) {
                server.containerMenu.broadcastChanges();
            }
        });
    }

    /** Uses the held item: RightClickItem and the item's use here, and the same use on the server. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        if (player.isSpectator()) return InteractionResult.PASS;
        toServer(server -> server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand));
        // The server checks its own cooldowns; the client skips the use here too.
        ItemStack held = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(held.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = held.use(player.level(), player, hand);
        if (result.getObject() != held) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /** Uses the held item on a block: done by the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        toServer(server -> server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit));
        return InteractionResult.SUCCESS;
    }
}
