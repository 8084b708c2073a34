// Stand-in for Minecraft's ResourceManagerReloadListener (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.resources;

/** A reload listener that does all its work in one step. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default void reload(ResourceManager manager) {
        onResourceManagerReload(manager);
    }
}
