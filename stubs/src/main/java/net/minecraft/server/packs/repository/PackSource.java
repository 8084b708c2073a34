// Stand-in for Minecraft's PackSource (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.repository;

/** Where a pack came from; every kind here is switched on automatically. */
public interface PackSource {
    PackSource BUILT_IN = () -> true;

    boolean shouldAddAutomatically();
}
