// Stand-in for Minecraft's FeatureFlags (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.flag;

/** The standard flag sets. */
public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.of();
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;

    private FeatureFlags() {
    }
}
