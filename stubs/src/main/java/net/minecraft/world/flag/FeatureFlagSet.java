// Stand-in for Minecraft's FeatureFlagSet (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.flag;

/** A set of experimental feature flags; nothing here turns any on, so every set is empty. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }
}
