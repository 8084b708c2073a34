/*
 * Lets REI move a viewed recipe's ingredients into an open workstation menu. checkApplicable
 * accepts only a container screen whose menu is a WorkstationMenu of this handler's kind showing a
 * display in this handler's category. Once it accepts, the library's simple handler takes its
 * target slots from getInputSlots, which returns the menu's first inputSlots() slots, and its
 * source slots from getInventorySlots, which returns every slot of the local player's main
 * inventory.
 */
package com.brarira.fracturepoint.compat.rei;

import com.brarira.fracturepoint.workstation.WorkstationBlock;
import com.brarira.fracturepoint.workstation.WorkstationMenu;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.client.registry.transfer.simple.SimpleTransferHandler;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessor;

import net.minecraft.client.player.LocalPlayer;

/**
 * Moves a viewed recipe's ingredients into an open workstation of the matching
 * kind. The first {@code inputSlots()} menu slots are the inputs; the player's
 * main inventory is the source.
 */
public class WorkstationReiTransferHandler implements SimpleTransferHandler {
    private final WorkstationBlock.WorkstationKind kind;
    private final CategoryIdentifier<WorkstationReiDisplay> category;

    public WorkstationReiTransferHandler(WorkstationBlock.WorkstationKind kind,
                                          CategoryIdentifier<WorkstationReiDisplay> category) {
        this.kind = kind;
        this.category = category;
    }

    @Override
    public ApplicabilityResult checkApplicable(Context context) {
        // The order of the conditions matters. The pattern variable menu is bound only once
        // instanceof succeeds, and the null check on the display runs before its category
        // identifier is read.
        if (context.getContainerScreen() == null
                || !(context.getMenu() instanceof WorkstationMenu menu)
                || menu.getKind() != kind
                || context.getDisplay() == null
                || !category.equals(context.getDisplay().getCategoryIdentifier())) {
            return ApplicabilityResult.createNotApplicable();
        }
        return ApplicabilityResult.createApplicable();
    }

    @Override
    public Iterable<SlotAccessor> getInputSlots(Context context) {
        // Maps menu slot i to target position i, so the menu must hold its inputs at indices 0 to
        // inputSlots() - 1. The list is presized to that count.
        List<SlotAccessor> inputs = new ArrayList<>(kind.inputSlots());
        for (int slot = 0; slot < kind.inputSlots(); slot++) {
            inputs.add(SlotAccessor.fromSlot(context.getMenu().getSlot(slot)));
        }
        return inputs;
    }

    @Override
    public Iterable<SlotAccessor> getInventorySlots(Context context) {
        LocalPlayer player = context.getMinecraft().player;
        // With no local player there is nothing to draw from, so an empty source list is returned.
        if (player == null) {
            return List.of();
        }
        List<SlotAccessor> inventory = new ArrayList<>(player.getInventory().items.size());
        // Walks only the main items list by index, so armour and offhand slots are never offered
        // as sources.
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            inventory.add(SlotAccessor.fromPlayerInventory(player, i));
        }
        return inventory;
    }
}
