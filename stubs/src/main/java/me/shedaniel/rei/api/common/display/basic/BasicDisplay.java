// Stand-in for REI's BasicDisplay (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.common.display.basic;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;

/** A display holding its inputs, outputs and the recipe id it shows. */
public abstract class BasicDisplay implements Display {
    protected final List<EntryIngredient> inputs;
    protected final List<EntryIngredient> outputs;
    protected final Optional<ResourceLocation> location;

    public BasicDisplay(List<EntryIngredient> inputs, List<EntryIngredient> outputs, Optional<ResourceLocation> location) {
        this.inputs = inputs;
        this.outputs = outputs;
        this.location = location;
    }

    @Override
    public List<EntryIngredient> getInputEntries() {
        return inputs;
    }

    @Override
    public List<EntryIngredient> getOutputEntries() {
        return outputs;
    }

    @Override
    public Optional<ResourceLocation> getDisplayLocation() {
        return location;
    }
}
