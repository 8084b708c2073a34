// Stand-in for Minecraft's HolderLookup (the game isn't available here): only the members FracturePoint and the other stand-ins use.
package net.minecraft.core;

/** Registry lookups. */
public interface HolderLookup {
    /** Access to the registries (see RegistryAccess). */
    interface Provider {
    }
}
