// Stand-in for Minecraft's HitResult (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.phys;

/** Where a ray or click landed. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    /** What was hit. */
    public enum Type { MISS, BLOCK, ENTITY }
}
