// Stand-in for Minecraft's PathPackResources (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import org.jetbrains.annotations.Nullable;

/** A pack read from a folder (or any Path root, e.g. inside a jar) holding assets/ and data/. */
public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getRootResource(String... elements) {
        // The elements are joined and resolved with no check in this stub, unlike Minecraft's
        // PathPackResources, which validates each path element before resolving it.
        return file(root.resolve(String.join("/", elements)));
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation id) {
        return file(root.resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath()));
    }

    @Nullable
    private static IoSupplier<InputStream> file(Path path) {
        return Files.isRegularFile(path) ? IoSupplier.create(path) : null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Path base = root.resolve(type.getDirectory()).resolve(namespace);
        Path start = path.isEmpty() ? base : base.resolve(path);
        if (!Files.isDirectory(start)) return;
        try (Stream<Path> files = Files.walk(start)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                String relative = StreamSupport.stream(base.relativize(file).spliterator(), false)
                        .map(Path::toString).collect(Collectors.joining("/"));
                ResourceLocation id;
                try {
                    id = ResourceLocation.fromNamespaceAndPath(namespace, relative);
                } catch (RuntimeException invalid) {
                    continue; // a file name that isn't a valid resource path is not a resource
                }
                output.accept(id, IoSupplier.create(file));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Path dir = root.resolve(type.getDirectory());
        if (!Files.isDirectory(dir)) return Set.of();
        try (Stream<Path> children = Files.list(dir)) {
            // A folder whose name is not a valid namespace is dropped silently in this stub, while
            // Minecraft logs a warning for it.
            return children.filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString().replace("/", ""))
                    .filter(ResourceLocation::isValidNamespace)
                    .collect(Collectors.toCollection(TreeSet::new));
        } catch (IOException e) {
            return Set.of();
        }
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public String toString() {
        return "PathPackResources" + List.of(location.id(), root);
    }
}
