// Stand-in for Minecraft's LocalPlayer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The client's copy of the integrated server's player. Each tick it takes the server player's
 * position, state, worn curios and (through the menus' synchronizer) slots, and gives it its rotation,
 * selected hotbar slot and sneak input. What the server sends (payloads, opened menus, messages)
 * is handled at the start of the next client tick.
 */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public Input input = new Input();
    private ServerPlayer serverPlayer;
    private float sentYRot;
    private float sentXRot;
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            AbstractContainerMenu mine = clientMenu(menu);
            if (mine == null) return;
            mine.initializeContents(menu.getStateId(), items, carried);
            for (int i = 0; i < data.length; i++) mine.setData(i, data[i]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu mine = clientMenu(menu);
            if (mine != null) mine.setItem(slot, menu.getStateId(), stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu mine = clientMenu(menu);
            if (mine != null) mine.setCarried(stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int index, int value) {
            AbstractContainerMenu mine = clientMenu(menu);
            if (mine != null) mine.setData(index, value);
        }
    };

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.minecraft = minecraft;
        setId(serverPlayer.getId());
        link(serverPlayer);
        sentYRot = Float.NaN;
        pull();
        xo = getX();
        yo = getY();
        zo = getZ();
    }

    /** The server player this one copies. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    // What the server sends this player comes here; its inventory menu mirrors into ours.
    private void link(ServerPlayer player) {
        serverPlayer = player;
        ServerGamePacketListenerImpl line = player.connection;
        line.clientSink = payload -> minecraft.execute(() -> NetworkRegistry.handleClientbound(this, payload));
        line.screenSink = open -> minecraft.execute(() -> openServerMenu(open));
        line.messageSink = message -> minecraft.execute(() -> displayClientMessage(message.text(), message.overlay()));
        player.inventoryMenu.setSynchronizer(synchronizer);
    }

    private AbstractContainerMenu clientMenu(AbstractContainerMenu server) {
        if (server == serverPlayer.inventoryMenu) return inventoryMenu;
        return containerMenu != inventoryMenu && containerMenu.containerId == server.containerId ? containerMenu : null;
    }

    /** The server opened a menu: build ours from its extra data, show the registered screen, then mirror it. */
    private void openServerMenu(ServerGamePacketListenerImpl.OpenScreen open) {
        AbstractContainerMenu server = open.menu();
        if (serverPlayer.containerMenu != server) return;
        if (MenuScreens.create(server.getType(), minecraft, server.containerId, open.title(), open.extraData()) != null) {
            server.setSynchronizer(synchronizer);
        } else {
            serverPlayer.closeContainer();
        }
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    /** Input first (MovementInputUpdateEvent may change it), then the player's tick, then the sync with the server player. */
    @Override
    public void tick() {
        ServerPlayer now = minecraft.getSingleplayerServer().getPlayerList().getPlayer(getUUID());
        if (now != null && now != serverPlayer) link(now);
        input.tick(isCrouching(), 0.3F);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.shiftKeyDown);
        serverPlayer.setShiftKeyDown(input.shiftKeyDown);
        super.tick();
        pull();
        push();
    }

    // The server's state into this player (rotation only when the server changed it, e.g. a teleport).
    private void pull() {
        ServerPlayer from = serverPlayer;
        setPos(from.getX(), from.getY(), from.getZ());
        setDeltaMovement(from.getDeltaMovement());
        setOnGround(from.onGround());
        if (from.getYRot() != sentYRot || from.getXRot() != sentXRot) {
            setYRot(yRotO = yBodyRot = yBodyRotO = yHeadRotO = from.getYRot());
            setYHeadRot(from.getYRot());
            setXRot(xRotO = from.getXRot());
        }
        setHealth(from.getHealth());
        setAbsorptionAmount(from.getAbsorptionAmount());
        hurtTime = from.hurtTime;
        setRemainingFireTicks(from.getRemainingFireTicks());
        setTicksFrozen(from.getTicksFrozen());
        setSprinting(from.isSprinting());
        setSwimming(from.isSwimming());
        from.inventoryMenu.broadcastChanges();
        // Curios sends the worn curios to the client.
        CuriosApi.getCuriosInventory(from).ifPresent(worn -> worn.getCurios().forEach((id, handler) -> {
            IDynamicStackHandler mine = CuriosApi.getCuriosInventory(this).get().getCurios().get(id).getStacks();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (!ItemStack.matches(mine.getStackInSlot(i), stack)) mine.setStackInSlot(i, stack.copy());
            }
        }));
        if (containerMenu != inventoryMenu && from.containerMenu.containerId != containerMenu.containerId) {
            // The server closed the menu.
            super.closeContainer();
            minecraft.setScreen(null);
        }
    }

    private void push() {
        serverPlayer.setYRot(sentYRot = getYRot());
        serverPlayer.setXRot(sentXRot = getXRot());
        serverPlayer.setYHeadRot(getYHeadRot());
        serverPlayer.yBodyRot = yBodyRot;
        serverPlayer.getInventory().selected = getInventory().selected;
    }

    /** Closes the menu here and on the server, and the screen. */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        ServerPlayer server = serverPlayer;
        minecraft.getSingleplayerServer().execute(() -> {
            if (server.containerMenu.containerId == id) server.closeContainer();
        });
        super.closeContainer();
        minecraft.setScreen(null);
    }

    /** Shown on the action bar or added to the chat. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.chat.add(message);
    }
}
