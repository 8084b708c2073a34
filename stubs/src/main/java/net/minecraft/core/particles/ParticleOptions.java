// Stand-in for Minecraft's ParticleOptions (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.core.particles;

/** A particle to spawn: its type and settings. */
public interface ParticleOptions {
}
