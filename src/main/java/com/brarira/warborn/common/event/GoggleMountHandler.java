/*
 * Routes inventory right-clicks and item tooltips to the goggle mounting and tooltip helpers. On a
 * secondary click it first offers the carried stack to GoggleMounting.mountFromSlot against the
 * clicked slot. Only if that does nothing does it offer the slot's stack to mountFromHand with the
 * cursor. Whichever call succeeds cancels the event, so normal stacking is skipped.
 */
package com.brarira.warborn.common.event;

import com.brarira.warborn.common.item.GoggleMounting;
import com.brarira.warborn.common.item.GoggleTooltip;
import com.brarira.warborn.common.item.WBArmorItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "fracturepoint")
public final class GoggleMountHandler {

    private GoggleMountHandler() {}

    @SubscribeEvent
    public static void onItemStackedOnOther(ItemStackedOnOtherEvent event) {
        // Left clicks and other click actions fall through untouched to normal inventory handling.
        if (event.getClickAction() != ClickAction.SECONDARY) return;

        ItemStack carried = event.getCarriedItem();
        ItemStack inSlot = event.getStackedOnItem();
        Player player = event.getPlayer();
        Slot slot = event.getSlot();

        // Carrying a helmet; right-click goggles/battery in a slot to mount, or shift-right-click an empty slot to eject.
        if (!(carried.getItem() instanceof WBArmorItem)
                && GoggleMounting.mountFromSlot(carried, slot, player)
        ) {
            event.setCanceled(true);
            // Returning here keeps one click from also running the second branch below, which
            // could mount or eject a second time.
            return;
        }

        // Helmet in the slot; right-click it with goggles/battery to mount, or with an empty cursor to eject.
        if (!(inSlot.getItem() instanceof WBArmorItem)
                && slot.allowModification(player)
                && GoggleMounting.mountFromHand(inSlot, carried, event.getCarriedSlotAccess(), player)
        ) {
            // The slot permission check runs before mountFromHand because that call changes the
            // slot's own stack in place.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // WBArmorItem stacks are skipped, and every other stack gets GoggleTooltip's lines
        // appended to the event's list.
        if (stack.getItem() instanceof WBArmorItem) return;
        GoggleTooltip.append(stack, event.getToolTip());
    }
}
