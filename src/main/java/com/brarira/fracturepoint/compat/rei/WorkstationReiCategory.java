/*
 * Lays out a workstation recipe in REI with the inputs in a three-column grid, an arrow and an
 * output slot centred vertically on that grid, and a burning fire below the arrow on fuelled
 * kinds. The constructor fixes the row count from the kind. getDisplayHeight and centreY both
 * derive from that row count, so the grid, the panel height and the centre line stay consistent.
 * setupDisplay reads the input entries, the output entries and the recipe from a
 * WorkstationReiDisplay. The arrow's tooltip shows the processing time in seconds and, for battery
 * charge recipes, the energy per catalyst.
 */
package com.brarira.fracturepoint.compat.rei;

import com.brarira.fracturepoint.workstation.BatteryChargeRecipe;
import com.brarira.fracturepoint.workstation.WorkstationBlock;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.network.chat.Component;

/**
 * REI category for a workstation kind: a 3-column input grid, an arrow whose
 * animation runs for the recipe's {@code processTime}, the output slot, and a
 * burning fire on the fuelled kinds.
 */
public class WorkstationReiCategory implements DisplayCategory<WorkstationReiDisplay> {
    /**
     * Pixel offsets relative to the centred layout's top-left corner. SLOT is the pitch between
     * adjacent slots, and GRID_X and GRID_Y inset the input grid.
     */
    private static final int COLUMNS = 3, SLOT = 18, GRID_X = 1, GRID_Y = 3;
    private static final int ARROW_X = 62, OUTPUT_X = 96;
    private static final int WIDTH = 124;

    private final WorkstationBlock.WorkstationKind kind;
    private final CategoryIdentifier<WorkstationReiDisplay> category;
    private final EntryStack<?> icon;
    private final int rows;

    public WorkstationReiCategory(WorkstationBlock.WorkstationKind kind,
                                   CategoryIdentifier<WorkstationReiDisplay> category,
                                   EntryStack<?> icon) {
        this.kind = kind;
        this.category = category;
        this.icon = icon;
        // The industrial press gets one row and every other kind gets three, giving room for 3 or
        // 9 inputs. setupDisplay does not clamp, so inputs past rows * COLUMNS are still placed on
        // further rows below the grid.
        this.rows = kind == WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS ? 1 : 3;
    }

    @Override
    public CategoryIdentifier<? extends WorkstationReiDisplay> getCategoryIdentifier() {
        return category;
    }

    @Override
    public Component getTitle() {
        return kind.title();
    }

    @Override
    public Renderer getIcon() {
        return icon;
    }

    @Override
    public int getDisplayWidth(WorkstationReiDisplay display) {
        return WIDTH;
    }

    /**
     * For example, a one-row kind without fuel gets 3 + 18 + 3 = 24 pixels, and a three-row
     * fuelled kind gets 3 + 54 + 18 = 75.
     */
    @Override
    public int getDisplayHeight() {
        // Input grid (SLOT per row) + padding, plus an extra row for the fire on
        // the fuelled kinds.
        return GRID_Y + rows * SLOT + (kind.hasFuel() ? SLOT : 3);
    }

    @Override
    public List<Widget> setupDisplay(WorkstationReiDisplay display, Rectangle bounds) {
        List<Widget> widgets = new ArrayList<>();
        widgets.add(Widgets.createRecipeBase(bounds));

        // Centres the fixed-width layout within whatever bounds REI supplies. Bounds 130 wide give
        // ox = bounds.x + 3.
        int ox = bounds.x + (bounds.getWidth() - WIDTH) / 2;
        int oy = bounds.y;

        List<EntryIngredient> inputs = display.getInputEntries();
        for (int i = 0; i < inputs.size(); i++) {
            // Fills the grid row by row. Index 4 lands in column 1, row 1, at (ox + 19, oy + 21).
            int x = ox + GRID_X + (i % COLUMNS) * SLOT;
            int y = oy + GRID_Y + (i / COLUMNS) * SLOT;
            widgets.add(Widgets.createSlot(new Point(x, y)).entries(inputs.get(i)).markInput());
        }

        int cy = oy + centreY();
        Point outputSlot = new Point(ox + OUTPUT_X, cy);
        widgets.add(Widgets.createResultSlotBackground(outputSlot));
        // Shows only the first output ingredient, which is the single result the display is built
        // with.
        widgets.add(Widgets.createSlot(outputSlot).entries(display.getOutputEntries().get(0)).disableBackground().markOutput());

        // The arrow animates over the recipe's process time.
        List<Component> tooltip = new ArrayList<>();
        // processTime is in ticks, and dividing by 20 gives seconds, so 100 ticks shows as 5.0.
        tooltip.add(Component.translatable("gui.fracturepoint.jei.time",
                display.recipe().processTime() / 20f));
        if (display.recipe() instanceof BatteryChargeRecipe charge) {
            tooltip.add(Component.translatable("gui.fracturepoint.jei.charge", charge.energyPerCatalyst()));
        }
        widgets.add(Widgets.withTooltip(
                Widgets.createArrow(new Point(ox + ARROW_X, cy)).animationDurationTicks(display.recipe().processTime()),
                tooltip));

        // Fuel indicator below the arrow on the fuelled kinds.
        if (kind.hasFuel()) {
            // Places the fire one slot plus 4 pixels below the arrow's row, inside the extra SLOT
            // of height that fuelled kinds receive. With three rows it sits at oy + 22 + 22 = oy +
            // 44. Its 300-tick animation does not depend on the recipe.
            widgets.add(Widgets.createBurningFire(new Point(ox + ARROW_X + 5, oy + centreY() + SLOT + 4))
                    .animationDurationTicks(300));
        }
        return widgets;
    }

    /** Y offset that centres an 18px slot against the input grid. */
    private int centreY() {
        // Half the grid height minus 8 lines an 18-pixel slot up with the grid's middle: 3 + 9 - 8
        // = 4 for one row, and 3 + 27 - 8 = 22 for three rows.
        return GRID_Y + (rows * SLOT) / 2 - 8;
    }
}
