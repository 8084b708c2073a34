// Stand-in for Minecraft's PackCompatibility (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.repository;

/** Whether a pack's format fits this game version. */
public enum PackCompatibility {
    COMPATIBLE
}
