// Stand-in for Minecraft's Fluids (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla fluids, registered as minecraft:&lt;id&gt; when this class loads. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    private static Fluid register(String id) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), new Fluid());
    }
}
