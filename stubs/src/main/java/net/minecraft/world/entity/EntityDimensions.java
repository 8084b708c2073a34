// Stand-in for Minecraft's EntityDimensions (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An entity's box width and height, and its eye height. */
public record EntityDimensions(float width, float height, float eyeHeight) {

    /** Eye height defaults to 85% of the height. */
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight);
    }

    public EntityDimensions scale(float factor) {
        return factor == 1 ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor);
    }

    /** The box standing on {@code pos}, centred horizontally. */
    public AABB makeBoundingBox(Vec3 pos) {
        float half = width / 2;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + height, pos.z + half);
    }
}
