// Stand-in for NeoForge's mod loader and the game's launch (neither is available here): finds, loads and starts the mods.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.annotation.ElementType;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The host: {@code main("server")} runs a dedicated server reading console commands from
 * standard input; {@code main("client")} runs the client. Tests call {@link #boot(Dist)},
 * {@link #startServer()} and, before booting, {@link #addOptionalMod(String)}.
 *
 * <p>It scans the class-path directories for {@code @Mod} and {@code @EventBusSubscriber}
 * classes (reading class files, not loading them), constructs the mods present for the side,
 * registers the subscribers, then posts the loading events in NeoForge's order.</p>
 */
public final class StandInLauncher {
    /** Stand-in mods FracturePoint needs: always present. */
    private static final List<String> REQUIRED = List.of("packengine", "curios");
    /** Stand-in mods present only when named in {@code -Dfml.optionalMods=a,b} or added by a test. */
    private static final Set<String> OPTIONAL = Set.of("emi", "rei", "roughlyenoughitems", "jei", "tacz", "lambent",
            "cruor", "autohud", "superbwarfare", "ragdollified", "footprintparticle", "legendarysurvivaloverhaul");
    private static final String MOD = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(EventBusSubscriber.class);

    private static final Set<String> added = new HashSet<>();
    private static final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private static final Map<PackType, List<RepositorySource>> packSources = new HashMap<>();
    /** Classes already constructed or registered, so a later client boot adds only the client ones. */
    private static final Set<String> done = new HashSet<>();
    private static ModFileScanData scan;
    private static Map<String, Map<String, String>> toml;
    private static List<String[]> order;
    private static Dist booted;
    private static boolean clientBooted;
    private static MinecraftServer server;

    public static void main(String[] args) throws IOException {
        // The game logs at INFO; log4j's own default shows errors only.
        org.apache.logging.log4j.core.config.Configurator.setRootLevel(org.apache.logging.log4j.Level.INFO);
        String side = args.length > 0 ? args[0] : "";
        if (side.equals("client")) {
            boot(Dist.CLIENT);
            Minecraft.getInstance().run();
        } else if (side.equals("server")) {
            runConsole(startServer());
        } else {
            System.err.println("Usage: StandInLauncher server|client");
            System.exit(2);
        }
    }

    /** The server console: one command per line, the server ticking between lines, until stop or end of input. */
    private static void runConsole(MinecraftServer srv) throws IOException {
        System.out.println("Server started; type a command (e.g. fracturepoint packs) or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.startsWith("/")) line = line.substring(1);
            if (line.equals("stop")) break;
            if (!line.isEmpty()) {
                try {
                    srv.getCommands().getDispatcher().execute(line, srv.createCommandSourceStack());
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
            srv.tickServer();
        }
        System.out.println("Stopping the server");
        srv.stop();
    }

    /** Makes an optional stand-in mod present; call before boot. */
    public static void addOptionalMod(String modId) {
        added.add(modId);
    }

    /** Whether a mod will load: required and found mods always, optional ones when asked for. */
    public static boolean isPresent(String modId) {
        if (OPTIONAL.contains(modId)) {
            Set<String> wanted = new HashSet<>(added);
            for (String id : System.getProperty("fml.optionalMods", "").split(",")) wanted.add(id.strip().split("@")[0]);
            // REI goes by two ids.
            if (wanted.contains("rei") || wanted.contains("roughlyenoughitems")) wanted.addAll(Set.of("rei", "roughlyenoughitems"));
            return wanted.contains(modId);
        }
        return REQUIRED.contains(modId) || mods().stream().anyMatch(m -> modId.equals(m.get("value")));
    }

    /** A mod's version: from {@code -Dfml.optionalMods=id@version}, else its neoforge.mods.toml, else null. */
    public static String modVersion(String modId) {
        for (String id : System.getProperty("fml.optionalMods", "").split(",")) {
            if (id.strip().startsWith(modId + "@")) return id.strip().substring(modId.length() + 1);
        }
        return tomlValue(modId, "version");
    }

    /** The loaded mods by id, in load order. */
    public static Map<String, ModContainer> containers() {
        return Collections.unmodifiableMap(containers);
    }

    public static synchronized ModFileScanData scanData() {
        if (scan == null) scan = scanClassPath();
        return scan;
    }

    /** A key of the mod's [[mods]] entry in a META-INF/neoforge.mods.toml, or null. */
    public static String tomlValue(String modId, String key) {
        readTomls();
        return toml.getOrDefault(modId, Map.of()).get(key);
    }

    /** The repository sources mods added for a pack type (the server's data packs, the client's resource packs). */
    public static List<RepositorySource> packSources(PackType type) {
        return packSources.getOrDefault(type, List.of());
    }

    /**
     * Loads the mods for a side, once: common loading, then on the client the client's part too.
     * Booting the client after the server adds the client part; the reverse does nothing more.
     */
    public static synchronized void boot(Dist dist) {
        if (booted == null) {
            booted = dist;
            StandInMixinService.boot(dist);
            Bootstrap.bootStrap();
            for (String id : loadOrder()) {
                containers.put(id, new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).build()));
                String name = tomlValue(id, "displayName");
                System.out.println((name == null ? id : name) + " loaded");
            }
            construct(dist);
            List<Registry<?>> registries = new ArrayList<>();
            BuiltInRegistries.REGISTRY.forEach(registries::add);
            // Blocks first, then items, then the rest in registry order (tabs and block entities need items).
            registries.sort((a, b) -> rank(a) - rank(b));
            for (Registry<?> registry : registries) postAll(new RegisterEvent(registry.key(), registry));
            ModConfig.loadAll(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
            if (dist == Dist.CLIENT) ModConfig.loadAll(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
            postWork(new FMLCommonSetupEvent());
            postAll(new RegisterPayloadHandlersEvent());
            postAll(new RegisterCapabilitiesEvent());
            findPacks(PackType.SERVER_DATA);
            for (var entry : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) buildTab(entry.getKey(), entry.getValue());
        }
        if (dist == Dist.CLIENT && !clientBooted) {
            clientBooted = true;
            if (booted != Dist.CLIENT) {
                StandInMixinService.boot(Dist.CLIENT);
                construct(Dist.CLIENT);
                ModConfig.loadAll(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
            }
            findPacks(PackType.CLIENT_RESOURCES);
            for (Item item : BuiltInRegistries.ITEM) {
                item.initializeClient(extensions -> IClientItemExtensions.EXTENSIONS.put(item, extensions));
            }
            Minecraft mc = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft(FMLPaths.GAMEDIR.get());
            postWork(new FMLClientSetupEvent());
            postAll(new RegisterMenuScreensEvent());
            postAll(new RegisterKeyMappingsEvent(mc.options));
            postAll(new RegisterGuiLayersEvent());
            postAll(new RegisterItemDecorationsEvent());
            postAll(new RegisterClientTooltipComponentFactoriesEvent());
            postAll(new EntityRenderersEvent.AddLayers(mc.getEntityRenderDispatcher().getSkinMap()));
            postAll(new RegisterShadersEvent(mc.getResourceManager()));
            postAll(new RegisterClientReloadListenersEvent(mc::registerReloadListener));
            for (var texture : List.copyOf(mc.getTextureManager().textures().values())) {
                if (texture instanceof TextureAtlas atlas) postAll(new TextureAtlasStitchedEvent(atlas));
            }
        }
    }

    /**
     * The server of {@code <gameDir>/world}, started once (booting the server side first if nothing
     * is booted): its SERVER configs come from the world's serverconfig folder.
     */
    public static synchronized MinecraftServer startServer() {
        if (booted == null) boot(Dist.DEDICATED_SERVER);
        if (server == null) {
            Path world = FMLPaths.GAMEDIR.get().resolve("world");
            server = new MinecraftServer(world,
                    new PackRepository(packSources(PackType.SERVER_DATA).toArray(RepositorySource[]::new)));
            ModConfig.loadAll(ModConfig.Type.SERVER, world.resolve("serverconfig"));
            server.start();
        }
        return server;
    }

    private static int rank(Registry<?> registry) {
        return registry == BuiltInRegistries.BLOCK ? 0 : registry == BuiltInRegistries.ITEM ? 1 : 2;
    }

    private static void postAll(Event event) {
        for (ModContainer mod : containers.values()) mod.getEventBus().post(event);
    }

    private static void postWork(ParallelDispatchEvent event) {
        postAll(event);
        event.runWork();
    }

    private static void findPacks(PackType type) {
        List<RepositorySource> sources = packSources.computeIfAbsent(type, t -> new ArrayList<>());
        postAll(new AddPackFindersEvent(type, sources::add));
    }

    /** Runs the tab's own item list, lets the mods change it, then keeps the result on the tab. */
    private static void buildTab(ResourceKey<CreativeModeTab> key, CreativeModeTab tab) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab, key);
        // Nothing here reads the display parameters (features, permissions), so none are built.
        tab.getDisplayItemsGenerator().accept(null, event);
        postAll(event);
        tab.setDisplayItems(event.getParentEntries(), event.getSearchEntries());
    }

    /** Constructs the side's @Mod classes and registers its subscribers, mod by mod in load order. */
    private static void construct(Dist dist) {
        for (ModContainer mod : containers.values()) {
            for (Map<String, Object> m : mods()) {
                if (!mod.getModId().equals(m.get("value")) || !onSide(m.get("dist"), dist) || !done.add(className(m))) continue;
                try {
                    Constructor<?> ctor = Class.forName(className(m)).getConstructors()[0];
                    // Parameters by type: IEventBus, ModContainer, Dist.
                    Object[] args = Arrays.stream(ctor.getParameterTypes())
                            .map(t -> t == Dist.class ? dist : t == ModContainer.class ? mod : mod.getEventBus()).toArray();
                    ctor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct mod " + className(m), e);
                }
            }
            for (ModFileScanData.AnnotationData a : scanData().getAnnotations()) {
                if (!a.annotationType().getDescriptor().equals(SUBSCRIBER)) continue;
                Map<String, Object> s = a.annotationData();
                if (!mod.getModId().equals(subscriberMod(a)) || !onSide(s.get("value"), dist) || !done.add(a.memberName())) continue;
                try {
                    Class<?> type = Class.forName(a.memberName());
                    (("MOD".equals(s.get("bus"))) ? mod.getEventBus() : NeoForge.EVENT_BUS).register(type);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static boolean onSide(Object dists, Dist dist) {
        return dists == null || ((List<?>) dists).contains(dist.name());
    }

    private static String className(Map<String, Object> annotation) {
        return (String) annotation.get("class");
    }

    // A subscriber without a modid belongs to the @Mod class sharing the longest package prefix.
    private static String subscriberMod(ModFileScanData.AnnotationData a) {
        String modId = (String) a.annotationData().getOrDefault("modid", "");
        if (!modId.isEmpty()) return modId;
        String best = null;
        int length = -1;
        for (Map<String, Object> m : mods()) {
            String pkg = className(m).substring(0, className(m).lastIndexOf('.') + 1);
            if (a.memberName().startsWith(pkg) && pkg.length() > length) {
                best = (String) m.get("value");
                length = pkg.length();
            }
        }
        return best;
    }

    /** The data of every @Mod annotation found, with "class" added; classes for both sides first. */
    private static List<Map<String, Object>> mods() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (ModFileScanData.AnnotationData a : scanData().getAnnotations()) {
            if (!a.annotationType().getDescriptor().equals(MOD)) continue;
            Map<String, Object> m = new HashMap<>(a.annotationData());
            m.put("class", a.memberName());
            out.add(m);
        }
        out.sort((a, b) -> (a.containsKey("dist") ? 1 : 0) - (b.containsKey("dist") ? 1 : 0));
        return out;
    }

    /**
     * Present mods: required stand-ins first, then the rest by id; a mod whose neoforge.mods.toml
     * says another loads BEFORE or AFTER it is moved accordingly.
     */
    private static List<String> loadOrder() {
        Set<String> ids = new TreeSet<>(OPTIONAL);
        mods().forEach(m -> ids.add((String) m.get("value")));
        List<String> pending = new ArrayList<>(REQUIRED);
        ids.stream().filter(id -> !pending.contains(id) && isPresent(id)).forEach(pending::add);
        readTomls();
        List<String> result = new ArrayList<>();
        while (!pending.isEmpty()) {
            String next = pending.stream().filter(id -> order.stream()
                    .noneMatch(e -> e[1].equals(id) && pending.contains(e[0]))).findFirst().orElse(pending.get(0));
            pending.remove(next);
            result.add(next);
        }
        return result;
    }

    /** Reads every META-INF/neoforge.mods.toml on the class path: [[mods]] keys and dependency ordering. */
    private static synchronized void readTomls() {
        if (toml != null) return;
        toml = new HashMap<>();
        order = new ArrayList<>();
        try {
            var urls = StandInLauncher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    readToml(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void readToml(String[] lines) {
        String owner = null;
        Map<String, String> entry = new HashMap<>();
        for (String raw : lines) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                addTomlEntry(owner, entry);
                owner = line.startsWith("[[dependencies.") ? line.substring(15, line.indexOf(']')) : line;
                entry = new HashMap<>();
            } else if (line.contains("=") && !line.startsWith("#")) {
                String value = line.substring(line.indexOf('=') + 1).strip();
                if (value.startsWith("\"")) value = value.substring(1, value.indexOf('"', 1));
                entry.put(line.substring(0, line.indexOf('=')).strip(), value);
            }
        }
        addTomlEntry(owner, entry);
    }

    private static void addTomlEntry(String owner, Map<String, String> entry) {
        String modId = entry.get("modId");
        if (owner == null || modId == null) return;
        if (owner.equals("[[mods]]")) {
            toml.put(modId, entry);
        } else if ("AFTER".equals(entry.get("ordering"))) {
            order.add(new String[] {modId, owner});
        } else if ("BEFORE".equals(entry.get("ordering"))) {
            order.add(new String[] {owner, modId});
        }
    }

    /** Reads the class annotations of every class file in the class path's directories. */
    private static ModFileScanData scanClassPath() {
        ModFileScanData data = new ModFileScanData();
        try {
            var roots = StandInLauncher.class.getClassLoader().getResources("");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!root.getProtocol().equals("file")) continue;
                try (Stream<Path> files = Files.walk(Path.of(root.toURI()))) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) scanClass(file, data);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    private static void scanClass(Path file, ModFileScanData data) throws IOException {
        new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
            private final List<ModFileScanData.AnnotationData> found = new ArrayList<>();
            private Type type;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                type = Type.getObjectType(name);
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new HashMap<>();
                found.add(new ModFileScanData.AnnotationData(Type.getType(descriptor), ElementType.TYPE,
                        type, type.getClassName(), values));
                return collect(values::put);
            }

            // Added once the values are read, since the records hash their values.
            @Override
            public void visitEnd() {
                data.getAnnotations().addAll(found);
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** Annotation values into a sink: enum constants as their names, arrays as lists. */
    private static AnnotationVisitor collect(java.util.function.BiConsumer<String, Object> sink) {
        return new AnnotationVisitor(Opcodes.ASM9) {
            @Override
            public void visit(String name, Object value) {
                sink.accept(name, value);
            }

            @Override
            public void visitEnum(String name, String descriptor, String value) {
                sink.accept(name, value);
            }

            @Override
            public AnnotationVisitor visitArray(String name) {
                List<Object> list = new ArrayList<>();
                sink.accept(name, list);
                return collect((n, v) -> list.add(v));
            }
        };
    }
}
