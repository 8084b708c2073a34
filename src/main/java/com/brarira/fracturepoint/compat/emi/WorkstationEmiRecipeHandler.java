package com.brarira.fracturepoint.compat.emi;

import com.brarira.fracturepoint.workstation.WorkstationMenu;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.StandardRecipeHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.inventory.Slot;

// Lets EMI fill the workstation menu's input grid from the grid itself and
// the player inventory.
public class WorkstationEmiRecipeHandler implements StandardRecipeHandler<WorkstationMenu> {

	@Override
	public List<Slot> getInputSources(WorkstationMenu menu) {
		// Copied so that adding the inventory slots does not write through the subList view into
		// menu.slots.
		List<Slot> slots = new ArrayList<>(getCraftingSlots(menu));

		// The player inventory slots follow the machine's own slots.
		slots.addAll(menu.slots.subList(menu.getKind().totalSlots(), menu.slots.size()));
		// The layout is input slots first, the rest of the machine's slots up to totalSlots, then
		// the player inventory.
		return slots;
	}

	// The input grid only.
	@Override
	public List<Slot> getCraftingSlots(WorkstationMenu menu) {
		// A view of menu.slots, not a copy.
		return menu.slots.subList(0, menu.getKind().inputSlots());
	}

	@Override
	public Slot getOutputSlot(WorkstationMenu menu) {
		return menu.getSlot(menu.getKind().outputSlot());
	}

	@Override
	public boolean supportsRecipe(EmiRecipe recipe) {
		return recipe instanceof WorkstationEmiRecipe;
	}

	// Only recipes of the open workstation's kind can be crafted here.
	@Override
	public boolean canCraft(EmiRecipe recipe, EmiCraftContext<WorkstationMenu> context) {
		return matchesOpenWorkstation(recipe, context)
				&& StandardRecipeHandler.super.canCraft(recipe, context);
	}

	@Override
	public boolean craft(EmiRecipe recipe, EmiCraftContext<WorkstationMenu> context) {
		return matchesOpenWorkstation(recipe, context)
				&& StandardRecipeHandler.super.craft(recipe, context);
	}

	private static boolean matchesOpenWorkstation(EmiRecipe recipe, EmiCraftContext<WorkstationMenu> context) {
		// Every workstation kind shares this one menu type, so the kind check keeps a press recipe
		// from filling a bench.
		return recipe instanceof WorkstationEmiRecipe wsRecipe
				&& wsRecipe.kind() == context.getScreenHandler().getKind();
	}
}
