// Stand-in for Minecraft's PreparableReloadListener (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.resources;

/**
 * Something rebuilt from resources when they (re)load. The game prepares off-thread and applies
 * on the main thread; with one thread here, a reload is a single call.
 */
public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
