// Stand-in for Minecraft's InventoryMenu (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory window, in the usual slot order: 0 result, 1-4 the 2x2 grid (no
 * crafting here), 5-8 armour head to feet, 9-35 main, 36-44 hotbar, 45 offhand. The inventory
 * container is indexed 0-35 items, 36-39 armour feet to head, 40 offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final int ARMOR_SLOT_START = 5;
    public static final int INV_SLOT_START = 9;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int SHIELD_SLOT = 45;
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final SimpleContainer craftSlots = new SimpleContainer(4);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, CONTAINER_ID);
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) {
            EquipmentSlot equipment = ARMOR[i];
            // Unlike Minecraft, whose armour slots also refuse to let a piece with Curse of
            // Binding be taken out outside creative mode, these slots keep the default mayPickup,
            // so cursed armour can be removed.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return owner.getEquipmentSlotForItem(stack) == equipment;
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack origin = stack.copy();
        EquipmentSlot wants = player.getEquipmentSlotForItem(origin);
        int armor = -1;
        for (int i = 0; i < 4; i++) if (ARMOR[i] == wants) armor = ARMOR_SLOT_START + i;
        boolean moved;
        if (index < INV_SLOT_START || index == SHIELD_SLOT) {
            // The result and grid slots move their stack into slots 9 to 44 filling from the
            // front, whereas Minecraft moves the crafting result in reverse, from the end of the
            // hotbar.
            moved = moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, false);
        } else if (armor >= 0 && !slots.get(armor).hasItem()) {
            moved = moveItemStackTo(stack, armor, armor + 1, false);
        } else if (wants == EquipmentSlot.OFFHAND && !slots.get(SHIELD_SLOT).hasItem()) {
            moved = moveItemStackTo(stack, SHIELD_SLOT, SHIELD_SLOT + 1, false);
        } else if (index < USE_ROW_SLOT_START) {
            moved = moveItemStackTo(stack, USE_ROW_SLOT_START, SHIELD_SLOT, false);
        } else {
            moved = moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_START, false);
        }
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return origin;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide()) clearContainer(player, craftSlots);
    }
}
