// Stand-in for Minecraft's HitResult (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.phys;

/** Where a ray or click landed. */
public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }
}
