// Stand-in for Minecraft's MetadataSectionSerializer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

/** Reads one named section of a pack.mcmeta file. */
public interface MetadataSectionSerializer<T> {
    String getMetadataSectionName();

    T fromJson(JsonObject json);
}
