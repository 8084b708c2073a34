// Stand-in for Minecraft's Axis (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: makes quaternions turning about it. */
@FunctionalInterface
public interface Axis {
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YP = r -> new Quaternionf().rotationY(r);
    Axis ZP = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
