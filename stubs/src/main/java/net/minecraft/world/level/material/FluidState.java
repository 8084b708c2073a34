// Stand-in for Minecraft's FluidState (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/** The fluid at a position (the stand-in has only still source fluids). */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(type).is(tag);
    }
}
