// Stand-in for Minecraft's KnownPack (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.repository;

/** A pack both sides know by name and version. */
public record KnownPack(String namespace, String id, String version) {
}
