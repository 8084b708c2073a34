// Stand-in for Minecraft's AbstractContainerScreen (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A screen over a container menu: draws the active slots, tracks the slot under the mouse and
 * turns slot clicks into menu clicks (run here and on the server through the game mode).
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = imageHeight - 94;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;
    // A click with a stack on the cursor is placed on release, over the slot it was pressed on.
    private Slot pressedSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            graphics.renderItem(slot.getItem(), slot.x, slot.y);
            graphics.renderItemDecorations(font, slot.getItem(), slot.x, slot.y);
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                hoveredSlot = slot;
                graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.pose().translate(0, 0, 232);
            graphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
            graphics.renderItemDecorations(font, carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        }
        graphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The tooltip of the stack under the mouse, when the cursor is empty. */
    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.renderTooltip(font, hoveredSlot.getItem(), x, y);
        }
    }

    /** Whether the mouse is over the rectangle given relative to the image's corner (1 px margin). */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double mx = mouseX - leftPos, my = mouseY - topPos;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) return slot;
        }
        return null;
    }

    private boolean outside(double mouseX, double mouseY) {
        return mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only single-slot clicks exist here, with no dragging a carried stack across several
        // slots, no double-click collecting and no middle-click copy, which the game's container
        // screen all support.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        pressedSlot = null;
        if (slot != null) {
            if (!menu.getCarried().isEmpty()) pressedSlot = slot;
            else slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        if (outside(mouseX, mouseY) && !menu.getCarried().isEmpty()) {
            // A stack carried outside the window is thrown.
            slotClicked(null, -999, button, ClickType.PICKUP);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        Slot pressed = pressedSlot;
        pressedSlot = null;
        if (pressed != null && findSlot(mouseX, mouseY) == pressed) {
            slotClicked(pressed, pressed.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** Number keys 1-9 swap the hovered slot with that hotbar slot; E closes. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // The close key and the hotbar keys are fixed codes here (E and 1-9), unlike the game,
        // which reads the player's key bindings and also has keys to swap with the offhand and to
        // drop the hovered stack.
        if (keyCode == 69) {
            onClose();
            return true;
        }
        if (hoveredSlot != null && keyCode >= 49 && keyCode <= 57) {
            slotClicked(hoveredSlot, hoveredSlot.index, keyCode - 49, ClickType.SWAP);
            return true;
        }
        return false;
    }

    /** Runs the click on this menu and sends it to the server's. */
    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
