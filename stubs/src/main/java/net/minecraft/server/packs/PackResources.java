// Stand-in for Minecraft's PackResources (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import org.jetbrains.annotations.Nullable;

/**
 * The files of one pack. Resource ids are relative to {@code <type dir>/<namespace>/}, e.g.
 * {@code fracturepoint:models/item/x.json} is {@code assets/fracturepoint/models/item/x.json}.
 */
public interface PackResources extends AutoCloseable {
    /** A file at the pack's root (such as pack.mcmeta), or null. */
    @Nullable
    default IoSupplier<InputStream> getRootResource(String... elements) {
        return null;
    }

    @Nullable
    IoSupplier<InputStream> getResource(PackType type, ResourceLocation location);

    /** Hands every file under {@code <namespace>/<path>/} to the output. */
    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    Set<String> getNamespaces(PackType type);

    PackLocationInfo location();

    default String packId() {
        return location().id();
    }

    @Override
    default void close() {
    }

    /** Receives listed files: id and how to open it. */
    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
