// Stand-in for Minecraft's Rotations (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.core;

/** Three angles in degrees (an armor stand's part pose). */
public class Rotations {
    private final float x;
    private final float y;

    public Rotations(float x, float y, float z) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
