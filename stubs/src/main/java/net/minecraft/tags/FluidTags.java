// Stand-in for Minecraft's FluidTags (the game isn't available here): only the vanilla tags FracturePoint and the other stand-ins use.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/** Vanilla fluid tags. */
public final class FluidTags {
    public static final TagKey<Fluid> WATER = create("water");

    private static TagKey<Fluid> create(String name) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
    }
}
