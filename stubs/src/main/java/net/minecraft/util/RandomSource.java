// Stand-in for Minecraft's RandomSource (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.util;

import java.util.Random;

/** A random number source. */
public class RandomSource {
    private final Random random;

    protected RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public static RandomSource create() {
        return new RandomSource(new Random().nextLong());
    }

    public int nextInt() {
        return random.nextInt();
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public float nextFloat() {
        return random.nextFloat();
    }

    public double nextDouble() {
        return random.nextDouble();
    }
}
