// Stand-in for Minecraft's ParticleTypes (the game isn't available here): only the vanilla particles FracturePoint uses, registered as minecraft:<id>.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla particle types. */
public final class ParticleTypes {
    public static final SimpleParticleType CRIT = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            ResourceLocation.withDefaultNamespace("crit"), new SimpleParticleType(false));
}
