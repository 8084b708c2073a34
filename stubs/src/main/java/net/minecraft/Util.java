// Stand-in for Minecraft's Util (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft;

/** Small shared helpers. */
public final class Util {
    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
