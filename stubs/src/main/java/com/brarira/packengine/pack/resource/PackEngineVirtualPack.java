// Stand-in for packengine's PackEngineVirtualPack (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.pack.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * A resource or data pack held in memory. Keys are {@code <namespace>:<path>} with the path relative to
 * {@code assets/<namespace>/} or {@code data/<namespace>/}; the supplier is asked once, on first access.
 */
public class PackEngineVirtualPack implements PackResources {
    private final PackLocationInfo location;
    private final PackType type;
    private final Supplier<Map<ResourceLocation, byte[]>> source;
    private Map<ResourceLocation, byte[]> files;

    public PackEngineVirtualPack(PackLocationInfo location, PackType type, Supplier<Map<ResourceLocation, byte[]>> files) {
        this.location = location;
        this.type = type;
        this.source = files;
    }

    private synchronized Map<ResourceLocation, byte[]> files() {
        if (files == null) files = Map.copyOf(source.get());
        return files;
    }

    private static IoSupplier<InputStream> open(byte[] bytes) {
        return () -> new ByteArrayInputStream(bytes);
    }

    /** No pack.mcmeta or other root files. */
    public @Nullable IoSupplier<InputStream> getRootResource(String... elements) {
        return null;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getResource(PackType packType, ResourceLocation id) {
        byte[] bytes = packType == type ? files().get(id) : null;
        return bytes == null ? null : open(bytes);
    }

    @Override
    public void listResources(PackType packType, String namespace, String path, PackResources.ResourceOutput output) {
        if (packType != type) return;
        String prefix = path.endsWith("/") ? path : path + "/";
        files().forEach((id, bytes) -> {
            if (id.getNamespace().equals(namespace) && id.getPath().startsWith(prefix)) output.accept(id, open(bytes));
        });
    }

    @Override
    public Set<String> getNamespaces(PackType packType) {
        Set<String> out = new TreeSet<>();
        if (packType == type) files().keySet().forEach(id -> out.add(id.getNamespace()));
        return out;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    public void close() {
    }
}
