/*
 * Builds EMI's display of one workstation recipe. The constructor sizes the widget from the kind,
 * copies each sized ingredient with its count into EMI's inputs list, and puts the single result
 * into outputs. addWidgets then lays the inputs row by row into a grid three slots wide. It places
 * the arrow and the large output slot at the grid's vertical centre and puts a time tooltip over
 * the arrow, adding a charge line for battery-charge recipes. It also draws a flame for kinds that
 * burn fuel. kind() lets the recipe handler match recipes to the open menu.
 */
package com.brarira.fracturepoint.compat.emi;

import com.brarira.fracturepoint.workstation.BatteryChargeRecipe;
import com.brarira.fracturepoint.workstation.SizedIngredient;
import com.brarira.fracturepoint.workstation.WorkstationBlock;
import com.brarira.fracturepoint.workstation.WorkstationRecipe;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeHolder;

// EMI view of a workstation recipe: a 3-wide input grid, a timed arrow and
// the output, plus a flame for kinds that burn fuel.
public class WorkstationEmiRecipe extends BasicEmiRecipe {
	private static final int COLUMNS = 3;
	/**
	 * Slot pitch in pixels; grid and flame positions are multiples of it.
	 */
	private static final int SLOT = 18;
	private static final int GRID_X = 1;
	private static final int GRID_Y = 3;
	private static final int ARROW_X = 62;
	private static final int OUTPUT_X = 96;
	private static final int WIDTH = 124;

	private final WorkstationBlock.WorkstationKind kind;
	private final RecipeHolder<WorkstationRecipe> holder;
	private final WorkstationRecipe recipe;
	/**
	 * Cached from the kind; centreY() reads it for every widget placement.
	 */
	private final int rows;

	public WorkstationEmiRecipe(WorkstationBlock.WorkstationKind kind, EmiRecipeCategory category,
	                            RecipeHolder<WorkstationRecipe> holder) {
		// The height is computed statically because super must run first. A three-row kind with
		// fuel gets 3 + 54 + 18 = 75 px; a three-row kind without fuel gets 3 + 54 + 3 = 60.
		super(category, holder.id(), WIDTH, height(kind));
		this.kind = kind;
		this.holder = holder;
		this.recipe = holder.value();
		this.rows = rows(kind);

		// Ingredient order here decides grid position in addWidgets.
		for (SizedIngredient ingredient : recipe.sizedIngredients())
			inputs.add(EmiIngredient.of(ingredient.ingredient(), ingredient.count()));

		// addWidgets reads outputs.get(0), so this one entry is the output slot.
		outputs.add(EmiStack.of(recipe.getResultItem(null)));
	}

	@Override
	public void addWidgets(WidgetHolder widgets) {
		for (int i = 0; i < inputs.size(); i++) {
			// The column is i % COLUMNS and the row is i / COLUMNS. For example, input 4 lands at
			// x = 1 + 1*18 = 19 and y = 3 + 1*18 = 21.
			int x = GRID_X + i % COLUMNS * SLOT;
			int y = GRID_Y + i / COLUMNS * SLOT;
			widgets.addSlot(inputs.get(i), x, y);
		}

		widgets.addSlot(outputs.get(0), OUTPUT_X, centreY()).large(true).recipeContext(this);

		// processTime is in ticks, and a tick is 50 ms, so 200 ticks gives a 10000 ms fill.
		widgets.addFillingArrow(ARROW_X, centreY(), recipe.processTime() * 50);

		List<Component> tooltip = new ArrayList<>();
		// Ticks are divided by 20 to get seconds, so 200 ticks shows as 10.0.
		tooltip.add(Component.translatable("gui.fracturepoint.jei.time", recipe.processTime() / 20f));
		if (recipe instanceof BatteryChargeRecipe charge) {
			tooltip.add(Component.translatable("gui.fracturepoint.jei.charge", charge.energyPerCatalyst()));
		}
		// The 24x17 hover area sits on the arrow drawn at the same origin.
		widgets.addTooltipText(tooltip, ARROW_X, centreY(), 24, 17);

		// Decorative flame under the arrow for kinds that burn fuel.
		if (kind.hasFuel())
			widgets.addAnimatedTexture(EmiTexture.EMPTY_FLAME, ARROW_X + 5, centreY() + SLOT + 4, 15000, false, false, false);
	}

	public RecipeHolder<?> getBackingRecipe() { return holder; }

	/**
	 * Read by WorkstationEmiRecipeHandler to refuse recipes of a kind other than the open menu's.
	 */
	public WorkstationBlock.WorkstationKind kind() { return kind; }

	// Vertical centre of the input grid, shared by the arrow and the output.
	private int centreY() { return GRID_Y + rows * SLOT / 2 - 8; }

	// The industrial press has one row of inputs, other kinds three.
	private static int rows(WorkstationBlock.WorkstationKind kind) {
		// This value feeds both height() and centreY(). One row gives centreY = 3 + 9 - 8 = 4, and
		// three rows give 3 + 27 - 8 = 22.
		return kind == WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS ? 1 : 3;
	}

	private static int height(WorkstationBlock.WorkstationKind kind) {
		// Fuel kinds get an extra slot-high band that holds the flame drawn at centreY() + SLOT +
		// 4; other kinds get 3 px of padding.
		return GRID_Y + rows(kind) * SLOT + (kind.hasFuel() ? SLOT : 3);
	}
}
