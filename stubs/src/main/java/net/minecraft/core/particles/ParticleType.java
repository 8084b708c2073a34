// Stand-in for Minecraft's ParticleType (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.core.particles;

/** A kind of particle, registered in PARTICLE_TYPE. */
public class ParticleType<T extends ParticleOptions> {
    public ParticleType(boolean overrideLimiter) {
    }
}
