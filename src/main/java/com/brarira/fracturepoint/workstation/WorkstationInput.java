package com.brarira.fracturepoint.workstation;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** Simple container used as the {@link RecipeInput} for workstation recipe matching. */
public class WorkstationInput extends SimpleContainer implements RecipeInput {

    public WorkstationInput(ItemStack... items) {
        super(items);
    }

    /**
     * Recipe matching sees exactly the container's slot count.
     */
    @Override
    public int size() {
        return getContainerSize();
    }
}
