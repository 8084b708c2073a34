// Stand-in for Minecraft's Fluid (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.material;

/** A kind of fluid (registered in BuiltInRegistries.FLUID). */
public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
