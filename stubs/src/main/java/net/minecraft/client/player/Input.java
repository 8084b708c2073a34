// Stand-in for Minecraft's Input (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.player;

/** The local player's movement input for one tick; tests and listeners set the fields directly. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean shiftKeyDown;

    /** Turns the held directions into impulses (a sneak slows them by the given factor). */
    public void tick(boolean slow, float slowFactor) {
        forwardImpulse = up == down ? 0 : up ? 1 : -1;
        leftImpulse = left == right ? 0 : left ? 1 : -1;
        if (slow) {
            forwardImpulse *= slowFactor;
            leftImpulse *= slowFactor;
        }
    }
}
