// Stand-in for Minecraft's PackRepository (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.repository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * The packs on offer and the ones in use. Every repository first offers the built-in "vanilla"
 * pack and, like NeoForge's loader, the mods' own resources: each classpath root holding assets/
 * or data/ is a pack. All packs found are selected: BOTTOM ones first, then TOP ones, later ones
 * winning.
 */
public class PackRepository {
    // The part of the game's own data pack the stand-in objects need: its vanilla fluid and sand tags.
    private static final Map<String, String> VANILLA_DATA = Map.of(
            "tags/block/sand.json", "{\"values\":[\"minecraft:sand\"]}",
            "tags/fluid/water.json", "{\"values\":[\"minecraft:water\"]}",
            "tags/fluid/lava.json", "{\"values\":[\"minecraft:lava\"]}");

    private final List<RepositorySource> sources = new ArrayList<>();
    private List<Pack> selected = List.of();

    public PackRepository(RepositorySource... sources) {
        // Minecraft's PackRepository uses only the sources it is given; this stub puts its own
        // built-in source ahead of them.
        this.sources.add(PackRepository::builtInPacks);
        this.sources.addAll(List.of(sources));
    }

    /** Asks every source again and selects every pack found. */
    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) source.loadPacks(pack -> found.put(pack.getId(), pack));
        List<Pack> order = new ArrayList<>();
        for (Pack pack : found.values()) if (pack.getDefaultPosition() == Pack.Position.BOTTOM) order.add(pack);
        for (Pack pack : found.values()) if (pack.getDefaultPosition() == Pack.Position.TOP) order.add(pack);
        // In Minecraft, reload keeps the previously selected pack ids, adds the required packs and
        // places them by their positions. This stub selects every pack found instead, ignoring
        // required and fixedPosition.
        selected = List.copyOf(order);
    }

    public List<PackResources> openAllSelected() {
        return selected.stream().map(Pack::open).toList();
    }

    private static void builtInPacks(Consumer<Pack> onLoad) {
        PackLocationInfo vanilla = new PackLocationInfo("vanilla", Component.literal("Default"), PackSource.BUILT_IN, Optional.empty());
        PackResources data = new PackResources() {
            @Override
            public IoSupplier<InputStream> getResource(PackType type, ResourceLocation id) {
                String text = type == PackType.SERVER_DATA && id.getNamespace().equals("minecraft") ? VANILLA_DATA.get(id.getPath()) : null;
                return text == null ? null : () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
                if (!namespace.equals("minecraft")) return;
                for (String file : new TreeSet<>(VANILLA_DATA.keySet())) {
                    IoSupplier<InputStream> in = getResource(type, ResourceLocation.withDefaultNamespace(file));
                    if (file.startsWith(path + "/") && in != null) output.accept(ResourceLocation.withDefaultNamespace(file), in);
                }
            }

            @Override
            public Set<String> getNamespaces(PackType type) {
                return type == PackType.SERVER_DATA ? Set.of("minecraft") : Set.of();
            }

            @Override
            public PackLocationInfo location() {
                return vanilla;
            }
        };
        onLoad.accept(new Pack(vanilla, new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return data;
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                return data;
            }
        }, new Pack.Metadata(Component.literal("The default data"), PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of()),
                new PackSelectionConfig(true, Pack.Position.BOTTOM, true)));
        classpathPacks(onLoad);
    }

    private static void classpathPacks(Consumer<Pack> onLoad) {
        ClassLoader loader = Optional.ofNullable(Thread.currentThread().getContextClassLoader())
                .orElse(PackRepository.class.getClassLoader());
        Set<Path> roots = new LinkedHashSet<>();
        for (PackType type : PackType.values()) {
            try {
                Enumeration<URL> dirs = loader.getResources(type.getDirectory());
                while (dirs.hasMoreElements()) {
                    Path root = root(dirs.nextElement().toURI());
                    if (root != null) roots.add(root);
                }
            } catch (IOException | java.net.URISyntaxException e) {
                // An unreadable classpath entry offers no pack.
            }
        }
        for (Path root : roots) {
            PackLocationInfo info = new PackLocationInfo("mod_resources:" + root.toUri(), Component.literal("Mod resources"),
                    PackSource.BUILT_IN, Optional.empty());
            Pack.ResourcesSupplier files = new Pack.ResourcesSupplier() {
                @Override
                public PackResources openPrimary(PackLocationInfo location) {
                    return new PathPackResources(location, root);
                }

                @Override
                public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                    return openPrimary(location);
                }
            };
            // In Minecraft, readMetaAndCreate gives null for a pack with no usable pack.mcmeta, so
            // no pack is offered. This stub's version always makes a pack, so every classpath root
            // found here is offered even without pack.mcmeta.
            onLoad.accept(Pack.readMetaAndCreate(info, files, PackType.SERVER_DATA,
                    new PackSelectionConfig(true, Pack.Position.BOTTOM, true)));
        }
    }

    /** The classpath root above an assets/ or data/ folder (a folder, or the root of a jar). */
    private static Path root(URI dir) throws IOException {
        if ("jar".equals(dir.getScheme())) {
            try {
                FileSystems.newFileSystem(dir, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // opened by an earlier lookup
            }
            return Path.of(dir).getParent();
        }
        return "file".equals(dir.getScheme()) ? Path.of(dir).getParent() : null;
    }
}
