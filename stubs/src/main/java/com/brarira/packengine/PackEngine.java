// Stand-in for packengine's mod class (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine;

import com.brarira.packengine.api.PackEngineArmorApi;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.pack.loader.PackJson;
import com.brarira.packengine.pack.resource.PackEngineVirtualPack;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The engine: finds content packs, runs the registered pack hooks and makes the armor and items.
 * <pre>
 * Where: &lt;gameDir&gt;/packengine/ (FMLPaths.GAMEDIR), or the folder named by -Dpackengine.packs=... ; then the
 * packs mods bundle: the top-level packengine/ folder of each class-path root (directory or jar), i.e. a mod's
 * resources/packengine/&lt;pack&gt;/. All of them load; the game folder's come first, so where two packs give the same
 * registry name or asset, the game folder's wins.
 * One folder a pack, read in folder-name order within each place:
 *   &lt;pack&gt;/pack.json            {"namespace": ns (default: the folder name, lowercased), "&lt;key&gt;": {pack-level block}}
 *   &lt;pack&gt;/&lt;section&gt;/*.json      files of each registered section (plate_tiers, plate_materials first)
 *   &lt;pack&gt;/armor/*.json          armor definitions
 *   &lt;pack&gt;/items/*.json          item definitions
 *   &lt;pack&gt;/assets/&lt;ns&gt;/...       models (.geo.json), animations, textures: the sections' root, served as a resource pack
 * Order: every pack's pack-level blocks, then every pack's sections, then all armor, then all items
 * (so tiers and materials exist before the items whose use actions name them).
 * A bad file is logged with its file and field (and kept in ERRORS) and skipped; the rest still load.
 * A bare resource id in a pack file is in the pack's namespace.
 *
 * Armor file: {"id": "vest" (required; registered as packengine:&lt;ns&gt;_&lt;id&gt;), "display_name", "translation_key",
 *   "lore": [..], "lore_translation_keys": [..], "icon", "creative_tab": tab id, "stack_size": 1,
 *   "slot": HEAD|CHEST|LEGS|FEET|NONE = CHEST, "render_as": HEAD|CHEST|LEGS|FEET|BODY = the slot's (NONE: BODY),
 *   "model": geo id, "texture", "animation": animation file, "idle_animation": clip,
 *   "armor", "toughness", "knockback_resistance", "durability", "enchantability" = 0, "repair_ingredient": item id,
 *   "equip_sound" = minecraft:item.armor.equip_generic, "fire_resistant" = false,
 *   "attributes": [{"attribute", "amount", "operation": add_value|add_multiplied_base|add_multiplied_total}],
 *   "hide_skin_layer": [head|chest|arms|legs], "hidden_bones": [..],
 *   "extra_animations": {name: {"animation": clip = name, "duration": ticks = 20}}, "sounds": {name: sound id},
 *   "&lt;extension key&gt;": {block for that extension's parser}}
 * Item file: {"id", "display_name", "translation_key", "lore", "icon", "creative_tab", "stack_size": 1,
 *   "model", "texture", "animation": first-person animation file, "third_person_animation", "camera_bone",
 *   "auto_third_person": true or a value, "extra_animations", "sounds" (as above), "use_time": busy ticks = 0,
 *   "use_events": [{"tick": 0, "action": {"type": registered use action id, ...its fields}}]}
 * </pre>
 */
@Mod("packengine")
public final class PackEngine {
    public static final Logger LOGGER = LogManager.getLogger("PackEngine");

    /** A pack folder found on disk; manifest is null without a pack.json. */
    public record Pack(String namespace, Path folder, PackJson manifest) {}

    private static final List<Pack> PACKS = new ArrayList<>();
    private static final List<ArmorDefinition> ARMOR = new ArrayList<>();
    private static final List<ItemDefinition> ITEMS = new ArrayList<>();
    /** Every pack file error reported, in order. */
    public static final List<String> ERRORS = new ArrayList<>();
    private static boolean loaded;

    /** The client-only listener is added on every side: its event is only ever posted on the client. */
    public PackEngine(IEventBus modBus) {
        modBus.addListener(PackEngine::registerItems);
        modBus.addListener(PackEngine::fillTabs);
        modBus.addListener(PackEngine::addPackFinders);
        modBus.addListener(PackEngineArmorRenderer::addLayers);
        NeoForge.EVENT_BUS.addListener(PackEngineItem::tickUses);
        NeoForge.EVENT_BUS.addListener(RenderPlayerEvent.Pre.class, PackEngineArmorRenderer::hideSkin);
    }

    public static Path packsFolder() {
        String folder = System.getProperty("packengine.packs");
        return folder != null ? Path.of(folder) : FMLPaths.GAMEDIR.get().resolve("packengine");
    }

    /** Loads every pack once; later calls do nothing. */
    public static synchronized void ensurePacksLoaded() {
        if (loaded) return;
        loaded = true;
        Path root = packsFolder();
        if (Files.isDirectory(root)) discoverIn(root);
        else LOGGER.info("No content packs in the game folder: {} is not a folder", root);
        bundledFolders().forEach(PackEngine::discoverIn);
        for (Pack pack : PACKS) {
            PackJson manifest = pack.manifest();
            if (manifest == null) continue;
            PackEngineArmorApi.packExtensions().forEach((key, handler) -> run(manifest.fileName(), () -> {
                if (!manifest.has(key)) return;
                PackJson.Element block = manifest.optElement(key);
                if (block == null) throw manifest.error(key, "must be an object");
                handler.read(pack.namespace(), block);
            }));
        }
        List<String> order = new ArrayList<>(List.of("plate_tiers", "plate_materials"));
        order.retainAll(PackEngineArmorApi.sections().keySet());
        for (String name : PackEngineArmorApi.sections().keySet()) if (!order.contains(name)) order.add(name);
        for (Pack pack : PACKS) {
            Path assets = pack.folder().resolve("assets").resolve(pack.namespace());
            for (String name : order) {
                PackEngineArmorApi.Section section = PackEngineArmorApi.sections().get(name);
                files(pack, name, json -> section.read(pack.namespace(), json, assets));
            }
        }
        for (Pack pack : PACKS) files(pack, "armor", json -> ARMOR.add(new ArmorDefinition(json)));
        for (Pack pack : PACKS) files(pack, "items", json -> ITEMS.add(new ItemDefinition(json)));
        LOGGER.info("Loaded {} content packs: {} armor, {} items, {} errors", PACKS.size(), ARMOR.size(), ITEMS.size(), ERRORS.size());
    }

    private static void discoverIn(Path root) {
        // Sorted per place: paths of different file systems (a folder, a jar) can't be compared.
        try (Stream<Path> folders = Files.list(root)) {
            folders.filter(Files::isDirectory).sorted().forEach(PackEngine::discover);
        } catch (IOException e) {
            LOGGER.error("Could not list the packs in {}: {}", root, e.toString());
        }
    }

    /** The top-level packengine/ folder of each class-path root that has one: the packs mods bundle. */
    private static List<Path> bundledFolders() {
        List<Path> folders = new ArrayList<>();
        try {
            for (URL url : Collections.list(PackEngine.class.getClassLoader().getResources("packengine"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    // Left open: the pack's files, assets too, are read from the jar after loading.
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        // Opened already; Path.of finds it.
                    }
                }
                folders.add(Path.of(uri));
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            LOGGER.error("Could not find the bundled packs: {}", e.toString());
        }
        return folders;
    }

    private static void discover(Path folder) {
        String name = folder.getFileName().toString();
        Path file = folder.resolve("pack.json");
        String fileName = name + "/pack.json";
        run(fileName, () -> {
            JsonObject json = Files.isRegularFile(file) ? read(file, fileName) : null;
            String namespace = json == null ? name.toLowerCase(Locale.ROOT)
                    : new PackJson(fileName, "", json).optString("namespace", name.toLowerCase(Locale.ROOT));
            if (ResourceLocation.tryParse(namespace + ":x") == null || namespace.contains(":")) {
                throw new PackJson.PackException(fileName + ": 'namespace' is not a valid namespace: \"" + namespace + "\"");
            }
            PACKS.add(new Pack(namespace, folder, json == null ? null : new PackJson(fileName, namespace, json)));
        });
    }

    private static JsonObject read(Path file, String fileName) {
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement json = JsonParser.parseReader(reader);
            if (!json.isJsonObject()) throw new PackJson.PackException(fileName + ": the file must hold one JSON object");
            return json.getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Hands each {@code *.json} of one folder of the pack to {@code use}, reporting and skipping bad files. */
    private static void files(Pack pack, String folder, Consumer<PackJson> use) {
        Path dir = pack.folder().resolve(folder);
        if (!Files.isDirectory(dir)) return;
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) {
            files = list.filter(p -> p.toString().endsWith(".json") && Files.isRegularFile(p)).sorted().toList();
        } catch (IOException e) {
            report(pack.folder().getFileName() + "/" + folder, e);
            return;
        }
        for (Path file : files) {
            String fileName = pack.folder().getFileName() + "/" + folder + "/" + file.getFileName();
            run(fileName, () -> use.accept(new PackJson(fileName, pack.namespace(), read(file, fileName))));
        }
    }

    private static void run(String fileName, Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            report(fileName, e);
        }
    }

    private static void report(String fileName, Exception e) {
        String message = String.valueOf(e.getMessage());
        if (!message.startsWith(fileName)) message = fileName + ": " + message;
        LOGGER.error("Pack file skipped: {}", message);
        ERRORS.add(message);
    }

    /** Creates and registers the engine's items as packengine:&lt;ns&gt;_&lt;id&gt;, before other mods' listeners. */
    private static void registerItems(RegisterEvent event) {
        event.register(Registries.ITEM, helper -> {
            ensurePacksLoaded();
            Set<String> taken = new HashSet<>();
            for (ArmorDefinition def : ARMOR) {
                if (!taken.add(def.registryPath())) {
                    LOGGER.error("Armor '{}' skipped: packengine:{} is already taken", def.id(), def.registryPath());
                    continue;
                }
                PackEngineArmorItem item = new PackEngineArmorItem(def);
                helper.register(ResourceLocation.fromNamespaceAndPath("packengine", def.registryPath()), item);
                PackEngineItems.ARMOR.add(item);
            }
            for (ItemDefinition def : ITEMS) {
                if (!taken.add(def.registryPath())) {
                    LOGGER.error("Item '{}' skipped: packengine:{} is already taken", def.id(), def.registryPath());
                    continue;
                }
                PackEngineItem item = new PackEngineItem(def);
                helper.register(ResourceLocation.fromNamespaceAndPath("packengine", def.registryPath()), item);
                PackEngineItems.ITEMS.add(item);
            }
        });
    }

    /** Puts each engine item into the creative tab its definition names. */
    private static void fillTabs(BuildCreativeModeTabContentsEvent event) {
        ResourceLocation tab = event.getTabKey().location();
        for (PackEngineArmorItem item : PackEngineItems.ARMOR) {
            if (tab.equals(item.definition().creativeTab())) accept(event, item);
        }
        for (PackEngineItem item : PackEngineItems.ITEMS) {
            if (tab.equals(item.getDefinition().creativeTab())) accept(event, item);
        }
    }

    private static void accept(BuildCreativeModeTabContentsEvent event, Item item) {
        event.accept(new ItemStack(item), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    /** Serves every pack's assets folder as one client resource pack. */
    private static void addPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        PackLocationInfo location = new PackLocationInfo("packengine:packs", Component.literal("PackEngine content packs"),
                PackSource.BUILT_IN, Optional.empty());
        net.minecraft.server.packs.repository.Pack.ResourcesSupplier resources = new net.minecraft.server.packs.repository.Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo info) {
                return new PackEngineVirtualPack(info, PackType.CLIENT_RESOURCES, PackEngine::assetFiles);
            }

            @Override
            public PackResources openFull(PackLocationInfo info, net.minecraft.server.packs.repository.Pack.Metadata metadata) {
                return openPrimary(info);
            }
        };
        net.minecraft.server.packs.repository.Pack.Metadata metadata = new net.minecraft.server.packs.repository.Pack.Metadata(
                Component.literal("Assets of the content packs"), PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of());
        event.addRepositorySource(consumer -> consumer.accept(new net.minecraft.server.packs.repository.Pack(location, resources,
                metadata, new PackSelectionConfig(true, net.minecraft.server.packs.repository.Pack.Position.TOP, true))));
    }

    /** Every file under each pack's {@code assets/<ns>/}, keyed {@code <ns>:<path>}. */
    private static Map<ResourceLocation, byte[]> assetFiles() {
        ensurePacksLoaded();
        Map<ResourceLocation, byte[]> files = new HashMap<>();
        for (Pack pack : PACKS) {
            Path assets = pack.folder().resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> walk = Files.walk(assets)) {
                for (Path file : walk.filter(Files::isRegularFile).toList()) {
                    Path relative = assets.relativize(file);
                    if (relative.getNameCount() < 2) continue;
                    ResourceLocation id = ResourceLocation.tryParse(relative.getName(0) + ":"
                            + relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/'));
                    if (id == null) LOGGER.warn("Asset {} of pack {} skipped: not a valid resource id", relative, pack.namespace());
                    // The first pack holding the file wins, as with registry names.
                    else if (!files.containsKey(id)) files.put(id, Files.readAllBytes(file));
                }
            } catch (IOException e) {
                LOGGER.error("Could not read the assets of pack {}: {}", pack.namespace(), e.toString());
            }
        }
        // Armor icons are drawn by the armor's item renderer, which the game calls only for a builtin/entity model;
        // a pack's own model wins.
        for (ArmorDefinition def : ARMOR) {
            files.putIfAbsent(ResourceLocation.fromNamespaceAndPath("packengine", "models/item/" + def.registryPath() + ".json"),
                    "{\"parent\":\"builtin/entity\"}".getBytes(StandardCharsets.UTF_8));
        }
        return files;
    }
}
