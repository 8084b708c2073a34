/*
 * Turns the fracturepoint parts of pack JSON into one FracturePack per namespace, held in a shared
 * insertion-ordered map. register() hands the engine one gear callback, one pack-level callback
 * for creative tabs and six section callbacks, so it must run before the engine reads any pack.
 * Each section callback finds or creates the pack for its namespace, parses one definition and
 * adds it after a per-pack duplicate-id check. Invalid values are thrown as errors from the
 * PackJson element that holds them, while missing model or texture files are only logged. packs()
 * is meant to be called once parsing is done: its first call scans each pack's patch texture
 * folder and adds unclaimed files as patches, and later calls skip that scan.
 */
package com.brarira.fracturepoint.pack;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.packengine.api.PackEngineArmorApi;
import com.brarira.packengine.pack.loader.PackJson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;

/**
 * Builds {@link FracturePack}s out of pack jsons.
 * <p>
 * The sections and the creative-tab entries are registered as
 * {@link com.brarira.packengine.api.PackEngineArmorApi} hooks below.
 * <p>
 * Loose patch textures are discovered on the first call to {@link #packs()}.
 */
public final class FracturePackLoader {

    /** The engine extension key. */
    public static final String KEY = "fracturepoint";

    /**
     * Packs keyed by namespace; LinkedHashMap keeps the order in which namespaces were first seen,
     * which is the order packs(), tiersSoFar() and materialsSoFar() report. Creation and reads go
     * through synchronized methods.
     */
    private static final Map<String, FracturePack> PACKS = new LinkedHashMap<>();
    /**
     * Set by the first packs() call so the loose-patch scan runs at most once. It is set before
     * the scan starts, so a pack whose folder failed to list is not tried again on a later call.
     */
    private static boolean finished;
    
    private FracturePackLoader() {}

    /** Registers the extension sections. */
    public static void register() {
        // parseGear turns each armor's extension block into the GearSpec handed back to the
        // engine.
        PackEngineArmorApi.registerExtension(KEY,
                FracturePackLoader::parseGear);

        // The pack-level block adds its creative_tabs to the pack's tab list; duplicate tab ids
        // are caught within this one block by parseTabs.
        PackEngineArmorApi.registerPackExtension(KEY, (namespace, block) -> {
            FracturePack pack = pack(namespace);
            pack.tabs.addAll(parseTabs(block, namespace));
        });

        // Every section callback follows one pattern: get the pack, recording the root of the
        // first section file seen, parse one definition, then add() it. Goggles, patches and
        // accessories are compared by their bare item id, while visions, tiers and materials are
        // compared by the path of their ResourceLocation.
        PackEngineArmorApi.registerSection("goggles", (namespace, json, root) -> {
            FracturePack pack = pack(namespace, root);
            add(pack.goggles, parseGoggles(json, context(pack)),
                    g -> g.info().id(), json, "goggles");
        });
        // Visions take only the namespace, not a Context, since they need no assets root or
        // default tab.
        PackEngineArmorApi.registerSection("visions", (namespace, json, root) -> {
            FracturePack pack = pack(namespace, root);
            add(pack.visions, parseVision(json, namespace),
                    v -> v.id().getPath(), json, "vision");
        });
        // Parsed patches land in pack.patches, which discoverLoosePatches later reads to learn
        // which textures and ids are already taken.
        PackEngineArmorApi.registerSection("patches", (namespace, json, root) -> {
            FracturePack pack = pack(namespace, root);
            add(pack.patches, parsePatch(json, context(pack)),
                    p -> p.info().id(), json, "patch");
        });
        PackEngineArmorApi.registerSection("accessories", (namespace, json, root) -> {
            FracturePack pack = pack(namespace, root);
            add(pack.accessories, parseAccessory(json, context(pack)),
                    a -> a.info().id(), json, "accessory");
        });
        // Tiers and materials show up in tiersSoFar() and materialsSoFar() as soon as they are
        // added here.
        PackEngineArmorApi.registerSection("plate_tiers", (namespace, json, root) -> {
            FracturePack pack = pack(namespace, root);
            add(pack.tiers, parseTier(json, namespace),
                    t -> t.id().getPath(), json, "plate tier");
        });
        PackEngineArmorApi.registerSection("plate_materials", (namespace, json, root) -> {
            FracturePack pack = pack(namespace, root);
            add(pack.materials, parseMaterial(json, namespace),
                    m -> m.id().getPath(), json, "plate material");
        });
    }

    /**
     * The completed packs. The first call also discovers the loose patch textures,
     * so this is only called once every file has been parsed.
     */
    public static synchronized Collection<FracturePack> packs() {
        // First call only; later calls return the map as it stands without scanning again.
        if (!finished) {
            finished = true;
            for (FracturePack pack : PACKS.values()) {
                try {
                    // Appends loose patches to this pack; an IOException from listing the folder
                    // is logged and the loop moves on to the next pack.
                    discoverLoosePatches(pack);
                } catch (IOException e) {
                    FracturePoint.LOGGER.error("Could not list the patch textures of pack '{}': {}",
                            pack.namespace(), e.getMessage());
                }
            }
        }
        // A read-only view over the live map values, not a copy, so a pack created after this call
        // also appears in it.
        return Collections.unmodifiableCollection(PACKS.values());
    }

    // ---- the registries a definition may reference ------------------------------

    /** Every tier found so far. */
    public static synchronized List<ResourceLocation> tiersSoFar() {
        // Flattens the tiers of every pack, in namespace order and then each pack's parse order.
        // Only what has been parsed up to now is included, so the result depends on how far
        // loading has got.
        return PACKS.values().stream()
                .flatMap(p -> p.tiers.stream()).map(PlateTier::id).toList();
    }

    /**
     * Same as tiersSoFar(), but over the plate materials.
     */
    public static synchronized List<ResourceLocation> materialsSoFar() {
        return PACKS.values().stream()
                .flatMap(p -> p.materials.stream()).map(PlateMaterial::id).toList();
    }

    // ---- plumbing ---------------------------------------------------------------

    private static synchronized FracturePack pack(String namespace) {
        // Creates an empty pack on first use of a namespace, with the namespace passed to
        // FracturePack's constructor.
        return PACKS.computeIfAbsent(namespace, FracturePack::new);
    }

    /** A section may remember where its pack's textures live, for the missing-file warnings. */
    private static FracturePack pack(String namespace, Path root) {
        FracturePack pack = pack(namespace);
        // Only the first non-null root is kept; later sections leave it unchanged. A pack first
        // created by parseGear or the tab callback gets its root from its first section file.
        if (pack.assetsRoot == null) pack.assetsRoot = root;
        return pack;
    }

    private static <T> void add(List<T> into, T value, Function<T, String> idOf,
                                PackJson json, String what) {
        String id = idOf.apply(value);
        // Linear scan using idOf on both sides. For example, a second goggles file with id "nvg"
        // in the same pack throws on its "id" field, while the same id in another pack passes,
        // since each pack has its own lists.
        for (T other : into) {
            if (idOf.apply(other).equals(id)) {
                throw json.error("id", "is used by another " + what + " in this pack: \"" + id + "\"");
            }
        }
        // Only reached when nothing clashed, so each list keeps unique ids within its pack.
        into.add(value);
    }

    /** What a section parser needs to know about the pack it reads from. */
    private record Context(String namespace, Path assets, String defaultTab) {}

    /**
     * Snapshot of the pack at parse time. The assets root may still be null here, in which case
     * warnMissing skips its check.
     */
    private static Context context(FracturePack pack) {
        return new Context(pack.namespace(), pack.assetsRoot, pack.defaultTab());
    }

    // ---- the engine extension section, plus the creative-tab pack line ----------

    private static List<TabDefinition> parseTabs(PackJson.Element block, String namespace) {
        List<TabDefinition> tabs = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (PackJson.Element entry : block.optObjectArray("creative_tabs")) {
            // The id is lowercased before the path check, so "Gear" becomes "gear", and the
            // duplicate test runs on the lowercased form, so "Gear" and "gear" clash.
            String id = entry.requireString("id").toLowerCase(Locale.ROOT);
            if (!ResourceLocation.isValidPath(id)) {
                throw entry.error("id", "is not a valid id: \"" + id + "\"");
            }
            if (!ids.add(id)) {
                throw entry.error("id", "is declared more than once: \"" + id + "\"");
            }
            // The icon and the extra items go through itemReference, so bare names point at this
            // pack's items; no icon gives null.
            ResourceLocation icon = entry.has("icon")
                    ? itemReference(entry.requireString("icon"), namespace) : null;
            List<ResourceLocation> extras = new ArrayList<>();
            for (String raw : entry.optStringArray("extra_items", List.of())) {
                extras.add(itemReference(raw, namespace));
            }
            // The tab's own id is in the pack's namespace, unlike its item references. The title
            // defaults to the prettified namespace and the translation key to an empty string.
            tabs.add(new TabDefinition(namespace, id,
                    ResourceLocation.fromNamespaceAndPath(namespace, id),
                    entry.optString("title", PackIds.prettify(namespace)),
                    entry.optString("translation_key", ""),
                    icon, List.copyOf(extras)));
        }
        // Returned immutable; the register() callback appends it to the pack's tab list.
        return List.copyOf(tabs);
    }

    /** A bare path is in this pack's registry namespace, "namespace:path" names any item. */
    private static ResourceLocation itemReference(String raw, String namespace) {
        // Any colon marks a full id taken as written, such as "minecraft:compass";
        // ResourceLocation.parse throws ResourceLocationException when that is not a valid id.
        if (raw.indexOf(':') >= 0) return ResourceLocation.parse(raw);
        // A bare name, such as "vest" in pack "alpha", becomes an id in the fracturepoint
        // namespace whose path PackIds.registryPath builds from the namespace and the name.
        return ResourceLocation.fromNamespaceAndPath("fracturepoint",
                PackIds.registryPath(namespace, raw));
    }

    /** The part only the fracturepoint end can consume. Everything else is the engine's. */
    private static GearSpec parseGear(String namespace, String armorId, PackJson.Element block) {
        // A pack that holds only armor gets its pack here, so it is listed like the others.
        pack(namespace);
        // CHESTPLATE unless the block names another category; the category also supplies the
        // default curios slots and the default storage style.
        GearCategory category = block.optEnum("category", GearCategory.class, GearCategory.CHESTPLATE);

        List<String> curios = new ArrayList<>();
        // Each slot id is lowercased and must then use only a-z, 0-9, '_', '-' and '.', so "Back"
        // becomes "back" while "my slot" fails on the space.
        for (String slot : block.optStringArray("curios", category.curios)) {
            String slotId = slot.toLowerCase(Locale.ROOT);
            if (!slotId.matches("[a-z0-9_\\-.]+")) {
                throw block.error("curios", "contains invalid slot id \"" + slot + "\"");
            }
            curios.add(slotId);
        }

        List<ResourceLocation> tags = new ArrayList<>();
        for (String raw : block.optStringArray("tags", List.of())) {
            // A leading '#' is dropped, so "#c:armor" and "c:armor" parse alike; a parse failure
            // is rethrown against the tags field.
            String tag = raw.startsWith("#") ? raw.substring(1) : raw;
            try {
                tags.add(ResourceLocation.parse(tag));
            } catch (ResourceLocationException e) {
                throw block.error("tags", "contains invalid tag \"" + raw + "\"");
            }
        }

        // The recipe stays raw JSON. It only has to be an object here, and it is deep-copied so
        // the spec does not share the parsed tree.
        JsonElement recipe = block.get("recipe");
        if (recipe != null && !recipe.isJsonObject()) {
            throw block.error("recipe", "must be a recipe object");
        }

        // Each single-object part below returns null when its key is left out; curios and tags are
        // frozen as immutable copies.
        return new GearSpec(category,
                List.copyOf(curios),
                parseToggle(block.optElement("toggle")),
                parseGoggleMount(block.optElement("goggles")),
                parsePlates(block),
                parseStorage(block.optElement("storage"), category),
                parseOverlay(block.optElement("overlay")),
                parsePatchSlots(block),
                parseRespirator(block.optElement("respirator")),
                parseAccessorySlots(block),
                List.copyOf(tags), recipe == null ? null : recipe.getAsJsonObject().deepCopy());
    }

    private static ArmorDefinition.Toggle parseToggle(PackJson.Element toggle) {
        if (toggle == null) return null;
        // Defaults to 20 ticks; 0 is allowed, negatives are not.
        int tick = toggle.optInt("toggle_tick", 20);
        if (tick < 0) throw toggle.error("toggle_tick", "must be 0 or greater");
        // hand_animation (default true) decides whether any hand item is used. When it is,
        // hand_item defaults to packengine:fracturepoint_nvg_hand; otherwise hand is null.
        ResourceLocation hand = toggle.optBoolean("hand_animation", true)
                ? toggle.optResourceLocation("hand_item",
                ResourceLocation.fromNamespaceAndPath("packengine", "fracturepoint_nvg_hand"))
                : null;
        // The open and close sounds fall back to the vanilla iron trapdoor sounds. The open and
        // closed animation names default to empty strings, and the hand ones to "flip_up" and
        // "flip_down".
        return new ArmorDefinition.Toggle(
                toggle.optString("open_animation", ""),
                toggle.optString("closed_animation", ""),
                tick,
                toggle.optResourceLocation("open_sound",
                        ResourceLocation.fromNamespaceAndPath("minecraft", "block.iron_trapdoor.open")),
                toggle.optResourceLocation("close_sound",
                        ResourceLocation.fromNamespaceAndPath("minecraft", "block.iron_trapdoor.close")),
                toggle.optBoolean("disables_vision_when_open", true), hand,
                toggle.optString("hand_open_animation", "flip_up"),
                toggle.optString("hand_close_animation", "flip_down"));
    }

    private static ArmorDefinition.GoggleMount parseGoggleMount(PackJson.Element goggles) {
        if (goggles == null) return null;
        // Offset and rotation default to zero vectors, while flip_rotation stays null when absent.
        // The tube glow's default bone is the first show_bones entry, or mount_bone when
        // show_bones is empty; show_bones ["lens_l", "lens_r"], for example, gives "lens_l".
        return new ArmorDefinition.GoggleMount(
                goggles.optString("mount_bone", ""),
                goggles.optFloatArray("offset", 3, new float[3]),
                goggles.optFloatArray("rotation", 3, new float[3]),
                List.copyOf(goggles.optStringArray("show_bones", List.of())),
                List.copyOf(goggles.optStringArray("hide_bones", List.of())),
                goggles.optFloatArray("flip_rotation", 3, null),
                List.copyOf(goggles.optStringArray("accepts", List.of())),
                parseTubeGlow(goggles.optElement("tube_glow"),
                        goggles.optStringArray("show_bones", List.of()).stream()
                                .findFirst().orElse(goggles.optString("mount_bone", ""))));
    }

    /**
     * The glow of the eye-tubes: one or more lens centres, their size, colour and
     * intensity. Left out, there is none. Without a "color" the colour is -1.
     */
    private static TubeGlow parseTubeGlow(PackJson.Element glow, String defaultBone) {
        if (glow == null) return null;

        JsonElement raw = glow.get("lenses");
        // Once tube_glow is present, lenses are required: missing, not an array and empty all fail
        // with the same message.
        if (raw == null || !raw.isJsonArray() || raw.getAsJsonArray().isEmpty()) {
            throw glow.error("lenses", "must be a list of [x, y, z] lens centres");
        }
        List<float[]> lenses = new ArrayList<>();
        for (JsonElement element : raw.getAsJsonArray()) {
            // Each lens must be exactly three numbers, such as [0, 4.5, -3]. [1, 2] fails the size
            // test, and [1, "a", 3] fails the number test.
            if (element.isJsonArray() && element.getAsJsonArray().size() == 3) {
                float[] at = new float[3];
                for (int i = 0; i < 3; i++) {
                    JsonElement value = element.getAsJsonArray().get(i);
                    if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                        throw glow.error("lenses", "every entry must be an [x, y, z] array of numbers");
                    }
                    at[i] = value.getAsFloat();
                }
                lenses.add(at);
            } else {
                throw glow.error("lenses", "every entry must be an [x, y, z] array");
            }
        }

        // Size must lie in (0, 16] and defaults to 1.25, so 0 fails and 16 passes.
        float size = glow.optFloat("size", 1.25f);
        if (size <= 0 || size > 16) throw glow.error("size", "must be above 0 and at most 16");

        float intensity = glow.optFloat("intensity", 0.6f);
        // Intensity is inclusive at both ends and defaults to 0.6.
        if (intensity < 0 || intensity > 1) throw glow.error("intensity", "must be from 0 to 1");

        // -1 marks that no colour was given.
        int color = -1;
        if (glow.has("color")) {
            String hex = glow.requireString("color").trim();
            if (hex.startsWith("#")) hex = hex.substring(1);
            try {
                // Exactly six hex digits after an optional '#': "#55FF55" gives 0x55FF55
                // (5635925), while "#5F5" has three digits and fails. A wrong length is turned
                // into a NumberFormatException so it shares the same error message.
                if (hex.length() != 6) throw new NumberFormatException();
                color = Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                throw glow.error("color", "must be a hex colour like \"#55FF55\"");
            }
        }

        // A "bone" field overrides the default bone chosen by the caller.
        return new TubeGlow(glow.optString("bone", defaultBone), List.copyOf(lenses),
                size, color, intensity);
    }

    /**
     * {@code false} (the default), {@code true} for both sides, or an object that may pick
     * the sides and name which {@link PlateTier} ids fit.
     */
    private static ArmorDefinition.Plates parsePlates(PackJson.Element block) {
        // Read as raw JSON first, so a boolean can be told apart from an object.
        JsonElement raw = block.get("plates");
        if (raw == null) return null;
        if (raw.isJsonPrimitive() && raw.getAsJsonPrimitive().isBoolean()) {
            // true allows both sides with an empty tier list, and false is treated the same as
            // leaving plates out.
            return raw.getAsBoolean() ? new ArmorDefinition.Plates(true, true, List.of()) : null;
        }
        PackJson.Element plates = block.optElement("plates");
        // Any value that optElement does not return as an element, such as a number or a string,
        // is rejected here.
        if (plates == null) throw block.error("plates", "must be true, false or an object");

        List<ResourceLocation> tiers = new ArrayList<>();
        for (String tier : plates.optStringArray("tiers", List.of())) {
            // Tier names go through PackIds.reference without this pack's namespace, unlike the
            // vision reference of goggles.
            tiers.add(PackIds.reference(tier));
        }
        boolean front = plates.optBoolean("front", true);
        boolean back = plates.optBoolean("back", true);
        // Rejects the one combination that leaves a plate with no side to sit on.
        if (!front && !back) {
            throw plates.error("front", "and 'back' are both false, so no plate could ever fit");
        }
        return new ArmorDefinition.Plates(front, back, List.copyOf(tiers));
    }

    /**
     * "slots" is a number for a single tier, or one entry per upgrade tier; tiers may
     * not shrink.
     */
    private static ArmorDefinition.Storage parseStorage(PackJson.Element storage, GearCategory category) {
        if (storage == null) return null;
        // Backpack gear defaults to the BACKPACK style and every other category to POUCH; the
        // style then drives the defaults below.
        ArmorDefinition.StorageStyle style = storage.optEnum("style",
                ArmorDefinition.StorageStyle.class,
                category == GearCategory.BACKPACK ? ArmorDefinition.StorageStyle.BACKPACK
                        : ArmorDefinition.StorageStyle.POUCH);

        JsonElement raw = storage.get("slots");
        int[] slots;
        if (raw == null) {
            // The defaults are three backpack tiers of 9, 27 and 54 slots, or a single pouch tier
            // of 4.
            slots = style == ArmorDefinition.StorageStyle.BACKPACK
                    ? new int[] {9, 27, 54} : new int[] {4};
        } else if (raw.isJsonPrimitive() && raw.getAsJsonPrimitive().isNumber()) {
            // A single number means a single tier.
            slots = new int[] {raw.getAsInt()};
        } else if (raw.isJsonArray() && !raw.getAsJsonArray().isEmpty()) {
            slots = new int[raw.getAsJsonArray().size()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = raw.getAsJsonArray().get(i).getAsInt();
            }
        } else {
            throw storage.error("slots", "must be a number or an array of numbers, one per upgrade tier");
        }
        // Each tier must be from 1 to 54 and no smaller than the one before. [9, 27, 54] passes,
        // [9, 27, 18] fails at the third entry and [0] fails the range check; equal neighbours are
        // allowed.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] < 1 || slots[i] > 54) {
                throw storage.error("slots", "every entry must be from 1 to 54");
            }
            if (i > 0 && slots[i] < slots[i - 1]) {
                throw storage.error("slots", "tiers may not shrink");
            }
        }

        // Pouches default to stacks of 100 and other styles to 64; either way the limit is 1 to
        // 127.
        int maxStack = storage.optInt("max_stack",
                style == ArmorDefinition.StorageStyle.POUCH ? 100 : 64);
        if (maxStack < 1 || maxStack > 127) {
            throw storage.error("max_stack", "must be from 1 to 127");
        }
        // Pouches draw ammo by default.
        boolean ammoSource = storage.optBoolean("ammo_source",
                style == ArmorDefinition.StorageStyle.POUCH);
        return new ArmorDefinition.Storage(style, slots, maxStack, ammoSource);
    }

    private static ArmorDefinition.Overlay parseOverlay(PackJson.Element overlay) {
        if (overlay == null) return null;
        // Opacity defaults to 1 and must lie in 0 to 1.
        float opacity = overlay.optFloat("opacity", 1.0f);
        if (opacity < 0 || opacity > 1) throw overlay.error("opacity", "must be from 0 to 1");
        // Tint strength defaults to 0.25 only when a tint is given, and to 0 otherwise.
        float tintStrength = overlay.optFloat("tint_strength", overlay.has("tint") ? 0.25f : 0f);
        if (tintStrength < 0 || tintStrength > 1) {
            throw overlay.error("tint_strength", "must be from 0 to 1");
        }
        // White when no tint is given.
        int tint = 0xFFFFFF;
        if (overlay.has("tint")) {
            String raw = overlay.requireString("tint").trim();
            String hex = raw.startsWith("#") ? raw.substring(1) : raw;
            try {
                // Exactly six hex digits after an optional '#', such as "#C8DCC8"; other lengths
                // fail with the same message.
                if (hex.length() != 6) throw new NumberFormatException();
                tint = Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                throw overlay.error("tint", "must be a hex colour like \"#C8DCC8\"");
            }
        }
        boolean glass = overlay.optBoolean("glass", false);
        // A texture is required unless glass is true; a glass overlay may still name one, and it
        // is then parsed as usual.
        ResourceLocation texture = overlay.has("texture") || !glass
                ? overlay.requireResourceLocation("texture") : null;
        // hide_when_open defaults to true.
        return new ArmorDefinition.Overlay(texture, overlay.optBoolean("hide_when_open", true),
                opacity, glass, tint, tintStrength);
    }

    // ---- respirators: the blocked effects and the filter bones ------------------

    /** What the cartridges block when a respirator says nothing about it. */
    private static final List<String> DEFAULT_BLOCKED = List.of(
            "minecraft:poison", "minecraft:nausea", "minecraft:wither",
            "minecraft:hunger", "minecraft:blindness", "minecraft:darkness");

    private static ArmorDefinition.Respirator parseRespirator(PackJson.Element respirator) {
        if (respirator == null) return null;
        List<ResourceLocation> effects = new ArrayList<>();
        // blocks_effects falls back to DEFAULT_BLOCKED. Each entry is trimmed first, so "
        // minecraft:poison" is accepted.
        for (String raw : respirator.optStringArray("blocks_effects", DEFAULT_BLOCKED)) {
            // tryParse, not parse: an invalid id gives null, so the error can name the field.
            ResourceLocation id = ResourceLocation.tryParse(raw.trim());
            if (id == null) {
                throw respirator.error("blocks_effects", "contains invalid effect id \"" + raw + "\"");
            }
            effects.add(id);
        }
        // -1 is what leaving capacity out gives, and an explicit -1 is taken the same way. 0 and
        // anything below -1 fail, so -1 and values from 1 up pass.
        int capacity = respirator.optInt("capacity", -1);
        if (capacity == 0 || capacity < -1) {
            throw respirator.error("capacity", "must be 1 or greater (or left out for the config value)");
        }
        // filter_bones defaults to an empty list.
        return new ArmorDefinition.Respirator(List.copyOf(effects),
                List.copyOf(respirator.optStringArray("filter_bones", List.of())), capacity);
    }

    /**
     * Every fitting slot, in declaration order. "requires" may only name a slot declared
     * earlier.
     */
    private static List<ArmorDefinition.AccessorySlot> parseAccessorySlots(PackJson.Element block) {
        List<ArmorDefinition.AccessorySlot> slots = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (PackJson.Element entry : block.optObjectArray("accessories")) {
            // Slot ids are lowercased and checked for duplicates on that form.
            String id = entry.requireString("id").toLowerCase(Locale.ROOT);
            if (!seen.add(id)) {
                throw entry.error("id", "is declared more than once: \"" + id + "\"");
            }

            PackJson.Element accepts = entry.optElement("accepts");
            // accepts must be an object with at least one key; each key is an accessory kind, and
            // its value lists the bones to show for that kind.
            if (accepts == null || accepts.keys().isEmpty()) {
                throw entry.error("accepts", "must name at least one accessory kind");
            }
            Map<String, List<String>> kinds = new LinkedHashMap<>();
            for (String kind : accepts.keys()) {
                // Kind names are lowercased, so keys that differ only in case collapse into one
                // entry holding the later list.
                kinds.put(kind.toLowerCase(Locale.ROOT),
                        List.copyOf(accepts.optStringArray(kind, List.of())));
            }

            String mount = entry.optString("mount_bone", "");
            // A kind with no bones of its own needs a mount_bone to place the accessory on; when
            // every kind lists bones, mount_bone may be blank.
            if (mount.isBlank() && kinds.values().stream().anyMatch(List::isEmpty)) {
                throw entry.error("mount_bone", "is required when a kind has no bones of its own to show");
            }

            String requires = entry.optString("requires", "").toLowerCase(Locale.ROOT);
            // seen already holds this slot's own id, so the equals test is what rejects a slot
            // that requires itself. Otherwise slot "rail" may require "mount" only if "mount" came
            // earlier in the list.
            if (!requires.isEmpty() && (requires.equals(id) || !seen.contains(requires))) {
                throw entry.error("requires", "must name a fitting slot declared before this one");
            }

            slots.add(new ArmorDefinition.AccessorySlot(id, mount,
                    Collections.unmodifiableMap(kinds), requires));
        }
        return List.copyOf(slots);
    }

    private static List<ArmorDefinition.PatchSlot> parsePatchSlots(PackJson.Element block) {
        List<ArmorDefinition.PatchSlot> slots = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (PackJson.Element entry : block.optObjectArray("patch_slots")) {
            String id = entry.requireString("id").toLowerCase(Locale.ROOT);
            if (!seen.add(id)) {
                throw entry.error("id", "is declared more than once: \"" + id + "\"");
            }
            // Size is a two-element width and height that defaults to 4 by 4; both values must be
            // positive.
            float[] size = entry.optFloatArray("size", 2, new float[] {4, 4});
            if (size[0] <= 0 || size[1] <= 0) {
                throw entry.error("size", "must be positive");
            }
            // The bone is required; offset and rotation default to zero vectors.
            slots.add(new ArmorDefinition.PatchSlot(id,
                    entry.requireString("bone"),
                    entry.optFloatArray("offset", 3, new float[3]),
                    entry.optFloatArray("rotation", 3, new float[3]),
                    size[0], size[1]));
        }
        return List.copyOf(slots);
    }

    // ---- shared pieces ----------------------------------------------------------

    private static ItemInfo parseInfo(PackJson json, Context context) {
        String id = json.requireString("id");
        // The id must be a valid path and must also contain no '/', so "camo" passes while
        // "patch/camo" fails.
        if (!ResourceLocation.isValidPath(id) || id.contains("/")) {
            throw json.error("id", "may only contain lowercase letters, digits, '_', '-' and '.': \"" + id + "\"");
        }
        // Defaults to 1 and must be from 1 to 64.
        int stackSize = json.optInt("stack_size", 1);
        if (stackSize < 1 || stackSize > 64) {
            throw json.error("stack_size", "must be from 1 to 64");
        }
        List<ResourceLocation> tags = new ArrayList<>();
        for (String raw : json.optStringArray("tags", List.of())) {
            String tag = raw.startsWith("#") ? raw.substring(1) : raw;
            try {
                tags.add(ResourceLocation.parse(tag));
            } catch (ResourceLocationException e) {
                throw json.error("tags", "contains invalid tag \"" + raw + "\"");
            }
        }
        JsonObject recipe = json.optObject("recipe");
        // The registry id is in the fracturepoint namespace, with a path from
        // PackIds.registryPath(namespace, id), while the info also keeps the namespace and bare
        // id. creative_tab defaults to the pack's default tab and is lowercased, as tab ids are in
        // parseTabs.
        return new ItemInfo(context.namespace(), id,
                ResourceLocation.fromNamespaceAndPath("fracturepoint", PackIds.registryPath(context.namespace(), id)),
                json.optString("display_name", PackIds.prettify(id)),
                json.optString("translation_key", ""),
                List.copyOf(json.optStringArray("lore", List.of())),
                List.copyOf(json.optStringArray("lore_translation_keys", List.of())),
                json.optResourceLocation("icon", null),
                json.optString("creative_tab", context.defaultTab()).toLowerCase(Locale.ROOT),
                stackSize,
                recipe == null ? null : recipe.deepCopy(),
                List.copyOf(tags));
    }

    private static GoggleDefinition parseGoggles(PackJson json, Context context) {
        ItemInfo info = parseInfo(json, context);
        ResourceLocation model = json.optResourceLocation("model", null);
        ResourceLocation texture = json.optResourceLocation("texture", null);
        // A model needs a texture, but a texture on its own is allowed.
        if (model != null && texture == null) {
            throw json.error("texture", "is required when a model is given");
        }
        // Missing files are only logged; see warnMissing.
        if (model != null) warnMissing(context, model, "model", json.fileName());
        if (texture != null) warnMissing(context, texture, "texture", json.fileName());

        // Defaults to 2; 0 is allowed.
        int drain = json.optInt("battery_drain", 2);
        if (drain < 0) throw json.error("battery_drain", "must be 0 or greater");

        // The vision name is resolved by PackIds.reference with this pack's namespace passed in.
        // requires_battery and prefer_builtin default to true, and the tube glow falls back to
        // mount_bone as its bone.
        return new GoggleDefinition(info,
                PackIds.reference(json.requireString("vision"), context.namespace()),
                model, texture,
                json.optString("mount_bone", ""),
                drain,
                json.optBoolean("requires_battery", true),
                json.optBoolean("prefer_builtin", true),
                parseTubeGlow(json.optElement("tube_glow"), json.optString("mount_bone", "")),
                parseLowered(json.optElement("lowered")),
                json.optResourceLocation("hand_item", null),
                parseWornRig(json.optElement("worn_rig")));
    }

    /** The eye position, scale and tube glow of the goggles when worn. Left out, there is none. */
    private static GoggleDefinition.WornRig parseWornRig(PackJson.Element rig) {
        if (rig == null) return null;
        // Scale defaults to 2/3 and must be above 0. The eye defaults to (0, 27.25, -2.9), and the
        // tube glow has no default bone.
        float scale = rig.optFloat("scale", 2f / 3f);
        if (scale <= 0) throw rig.error("scale", "must be greater than 0");
        return new GoggleDefinition.WornRig(
                rig.optFloatArray("eye", 3, new float[] {0f, 27.25f, -2.9f}),
                scale,
                parseTubeGlow(rig.optElement("tube_glow"), ""));
    }

    /** The lowered pose of the goggles and how long moving into it takes. Left out, there is none. */
    private static GoggleDefinition.Lowered parseLowered(PackJson.Element lowered) {
        if (lowered == null) return null;
        // Seconds defaults to 0.35 and must be above 0; pivot, rotation, offset and arc default to
        // zero vectors.
        float seconds = lowered.optFloat("seconds", 0.35f);
        if (seconds <= 0) throw lowered.error("seconds", "must be greater than 0");
        return new GoggleDefinition.Lowered(
                lowered.optFloatArray("pivot", 3, new float[3]),
                lowered.optFloatArray("rotation", 3, new float[3]),
                lowered.optFloatArray("offset", 3, new float[3]),
                lowered.optFloatArray("arc", 3, new float[3]),
                seconds);
    }

    private static AccessoryDefinition parseAccessory(PackJson json, Context context) {
        ItemInfo info = parseInfo(json, context);
        // The kind is lowercased so it can match the lowercased kind keys in parseAccessorySlots.
        String kind = json.requireString("kind").toLowerCase(Locale.ROOT);
        // Unlike goggles, an accessory must name both a model and a texture.
        ResourceLocation model = json.requireResourceLocation("model");
        ResourceLocation texture = json.requireResourceLocation("texture");
        warnMissing(context, model, "model", json.fileName());
        warnMissing(context, texture, "texture", json.fileName());

        String tiltBone = "";
        float tiltLimit = 0f;
        PackJson.Element tilt = json.optElement("tilt");
        if (tilt != null) {
            tiltBone = tilt.optString("bone", "");
            // The limit is clamped to [0, 90] with a default of 15, and forced to 0 when there is
            // no bone. 120 gives 90, and -5 gives 0.
            tiltLimit = tiltBone.isBlank() ? 0f : Math.max(0f, Math.min(90f, tilt.optFloat("limit", 15f)));
        }

        AccessoryDefinition.Lamp lamp = null;
        PackJson.Element beam = json.optElement("beam");
        // A beam object produces a Lamp; "at" defaults to the origin and "dir" to (0, 0, -1).
        if (beam != null) {
            lamp = new AccessoryDefinition.Lamp(
                    beam.optString("bone", ""),
                    beam.optFloatArray("at", 3, new float[3]),
                    beam.optFloatArray("dir", 3, new float[] {0, 0, -1}));
        }

        return new AccessoryDefinition(info, kind, model, texture,
                json.optString("mount_bone", ""),
                json.optFloatArray("item_offset", 3, new float[3]),
                tiltBone, tiltLimit, lamp);
    }

    private static VisionDefinition parseVision(PackJson json, String namespace) {
        String id = json.requireString("id");
        // Only the path check applies here, so unlike item ids a vision id may contain '/'.
        if (!ResourceLocation.isValidPath(id)) {
            throw json.error("id", "is not a valid id: \"" + id + "\"");
        }
        VisionDefinition.Kind kind = json.optEnum("type", VisionDefinition.Kind.class,
                VisionDefinition.Kind.NIGHT_VISION);

        Map<String, float[]> uniforms = new LinkedHashMap<>();
        JsonObject uniformObject = json.optObject("uniforms");
        if (uniformObject != null) {
            // A number becomes a one-element array, so 0.5 gives [0.5]. An array of 1 to 4 entries
            // keeps its length, so [1, 0.8, 0.6] gives three floats. Anything else, including an
            // empty or five-entry array, fails with the uniform's name in the message.
            for (Map.Entry<String, JsonElement> entry : uniformObject.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    uniforms.put(entry.getKey(), new float[] {value.getAsFloat()});
                    continue;
                }
                if (value.isJsonArray() && value.getAsJsonArray().size() >= 1
                        && value.getAsJsonArray().size() <= 4) {
                    float[] values = new float[value.getAsJsonArray().size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = value.getAsJsonArray().get(i).getAsFloat();
                    }
                    uniforms.put(entry.getKey(), values);
                    continue;
                }
                throw json.error("uniforms",
                        "value of '" + entry.getKey() + "' must be a number or an array of 1 to 4 numbers");
            }
        }

        // The default entity rendering follows the kind: THERMAL for thermal, FULLBRIGHT for
        // digital and NONE for the rest. An entity_rendering field overrides it.
        VisionDefinition.EntityRendering defaultEntities = switch (kind) {
            case THERMAL -> VisionDefinition.EntityRendering.THERMAL;
            case DIGITAL -> VisionDefinition.EntityRendering.FULLBRIGHT;
            default -> VisionDefinition.EntityRendering.NONE;
        };
        // Only night vision and digital kinds amplify light by default.
        boolean amplifies = kind == VisionDefinition.Kind.NIGHT_VISION
                || kind == VisionDefinition.Kind.DIGITAL;
        // The vision id uses the pack's namespace as it stands. The colour defaults to 0x55FF55
        // and the toggle sound to FracturePoint's item.armor.warborn_nvg_toggle id.
        return new VisionDefinition(
                ResourceLocation.fromNamespaceAndPath(namespace, id),
                json.optString("display_name", PackIds.prettify(id)),
                json.optString("translation_key", ""),
                kind,
                json.requireResourceLocation("post_effect"),
                Map.copyOf(uniforms),
                json.optBoolean("amplify_light", amplifies),
                json.optEnum("entity_rendering", VisionDefinition.EntityRendering.class, defaultEntities),
                parseColor(json, "color", 0x55FF55),
                json.optResourceLocation("toggle_sound",
                        FracturePoint.id("item.armor.warborn_nvg_toggle")));
    }

    private static PatchDefinition parsePatch(PackJson json, Context context) {
        ItemInfo info = parseInfo(json, context);
        boolean custom = json.optBoolean("custom", false);
        // A custom patch may have no texture at all. A normal one defaults to
        // <namespace>:textures/patch/<id>.png, so id "camo" in pack "alpha" gives
        // alpha:textures/patch/camo.png.
        ResourceLocation texture = custom
                ? json.optResourceLocation("texture", null)
                : json.optResourceLocation("texture",
                ResourceLocation.fromNamespaceAndPath(context.namespace(),
                        "textures/patch/" + info.id() + ".png"));
        if (texture != null) warnMissing(context, texture, "texture", json.fileName());
        // glow and infrared default to false.
        return new PatchDefinition(info, texture,
                json.optBoolean("glow", false), json.optBoolean("infrared", false), custom);
    }

    /**
     * A non-custom definition without a "texture" asks for
     * {@code <namespace>:textures/patch/<id>.png}. A texture in that folder that no
     * definition claims, and whose id no definition uses, becomes a patch of its own.
     * Files whose lowercased name is not a valid path are skipped with a warning.
     */
    private static void discoverLoosePatches(FracturePack pack) throws IOException {
        // A pack with no recorded root, such as one built only from armor or tab blocks, has no
        // folder to scan.
        if (pack.assetsRoot == null) return;
        Path folder = PackIds.resolve(pack.assetsRoot, "textures/patch");
        if (!Files.isDirectory(folder)) return;

        // Claimed textures and used ids are gathered from the parsed definitions before the loop
        // starts.
        Set<ResourceLocation> claimed = new HashSet<>();
        Set<String> ids = new HashSet<>();
        for (PatchDefinition patch : pack.patches) {
            if (patch.texture() != null) claimed.add(patch.texture());
            ids.add(patch.info().id());
        }

        try (Stream<Path> files = Files.list(folder)) {
            // Sorted, so loose patches are added in a stable file-name order whatever order the
            // file system lists them in.
            List<Path> pngs = files
                    .filter(p -> p.getFileName().toString().endsWith(".png"))
                    .sorted()
                    .toList();
            for (Path png : pngs) {
                String fileName = png.getFileName().toString();
                // Drops the 4-character ".png" and lowercases the rest, e.g. "camo.png" gives the
                // id "camo".
                String id = fileName.substring(0, fileName.length() - 4).toLowerCase(Locale.ROOT);
                // The name is checked before the texture location is built from it: a location
                // can't hold capitals or spaces, so "Desert_Camo.png" would throw there and stop
                // the start. Such a file is skipped with a warning.
                if (!ResourceLocation.isValidPath(fileName)) {
                    // The skipped file stays on disk but gets no patch.
                    FracturePoint.LOGGER.warn("Patch texture '{}' in pack '{}' skipped: rename it to lowercase letters, digits and '_'",
                            fileName, pack.namespace());
                    continue;
                }
                ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(pack.namespace(),
                        "textures/patch/" + fileName);
                // Claimed files and taken ids are skipped. Both sets come from the parsed
                // definitions only, gathered before any loose patch is added.
                if (claimed.contains(texture) || ids.contains(id)) continue;
                // A loose file such as "desert_camo.png" gets the id "desert_camo", the same
                // registry id form as parsed items, the display name "<prettified id> Patch", the
                // pack's default tab and a stack size of 16, with no lore, icon, recipe or tags.
                ItemInfo info = new ItemInfo(pack.namespace(), id,
                        ResourceLocation.fromNamespaceAndPath("fracturepoint",
                                PackIds.registryPath(pack.namespace(), id)),
                        PackIds.prettify(id) + " Patch", "", List.of(), List.of(),
                        null, pack.defaultTab(), 16, null, List.of());
                // Added as a non-custom patch without glow or infrared, after the definitions
                // parsed from files.
                pack.patches.add(new PatchDefinition(info, texture, false, false, false));
            }
        }
    }

    private static PlateTier parseTier(PackJson json, String namespace) {
        String id = json.requireString("id");
        // The thresholds default to 7 and 10. Equal values pass, while an upper value below the
        // lower one fails.
        float lower = json.optFloat("lower_threshold", 7);
        float upper = json.optFloat("upper_threshold", 10);
        if (upper < lower) {
            throw json.error("upper_threshold", "must be at or above lower_threshold");
        }
        // Each protection value goes through fraction(), with defaults of 0.9, 0.6 and 0.3.
        float full = fraction(json, "full_protection", 0.9f);
        float partial = fraction(json, "partial_protection", 0.6f);
        float minimal = fraction(json, "minimal_protection", 0.3f);
        // The colour defaults to white (0xFFFFFF).
        return new PlateTier(ResourceLocation.fromNamespaceAndPath(namespace, id),
                json.optString("display_name", PackIds.prettify(id)),
                json.optString("translation_key", ""),
                parseColor(json, "color", 0xFFFFFF),
                lower, upper, full, partial, minimal);
    }

    private static PlateMaterial parseMaterial(PackJson json, String namespace) {
        String id = json.requireString("id");
        // Durability defaults to 60 and must be above 0; wear defaults to 1 and weight to 0, and
        // neither may be negative.
        float durability = json.optFloat("durability", 60);
        if (durability <= 0) throw json.error("durability", "must be positive");
        float wear = json.optFloat("wear", 1f);
        if (wear < 0) throw json.error("wear", "must be 0 or greater");
        float weight = json.optFloat("weight", 0f);
        if (weight < 0) throw json.error("weight", "must be 0 or greater");
        // NaN stands for "no speed_modifier given" and passes through to the material. A given
        // value must lie in (-1, 1], so -1 fails and 1 passes.
        float speed = json.optFloat("speed_modifier", Float.NaN);
        if (!Float.isNaN(speed) && (speed <= -1 || speed > 1)) {
            throw json.error("speed_modifier", "must be above -1 and at most 1");
        }
        // The colour defaults to 0xAAAAAA. The constructor takes durability, weight, speed and
        // wear in that order, which differs from the order they are read in.
        return new PlateMaterial(ResourceLocation.fromNamespaceAndPath(namespace, id),
                json.optString("display_name", PackIds.prettify(id)),
                json.optString("translation_key", ""),
                parseColor(json, "color", 0xAAAAAA),
                durability, weight, speed, wear);
    }

    private static float fraction(PackJson json, String key, float fallback) {
        // Inclusive range: 0.75 passes, while 1.2 fails with the key named in the error.
        float value = json.optFloat(key, fallback);
        if (value < 0 || value > 1) throw json.error(key, "must be from 0 to 1");
        return value;
    }

    private static int parseColor(PackJson json, String key, int fallback) {
        // An absent key gives the caller's fallback without any parsing.
        if (!json.has(key)) return fallback;
        String raw = json.requireString(key).trim();
        // Colour names are tried first, after lowercasing, so "Green" resolves through
        // ChatFormatting. A formatting name with no colour, such as "bold", falls through to the
        // hex parse and fails there.
        ChatFormatting named = ChatFormatting.getByName(raw.toLowerCase(Locale.ROOT));
        if (named != null && named.getColor() != null) return named.getColor();
        String hex = raw.startsWith("#") ? raw.substring(1) : raw;
        try {
            // Exactly six hex digits after an optional '#', the same rule as for tube glow and
            // overlay tints.
            if (hex.length() != 6) throw new NumberFormatException();
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            throw json.error(key, "must be a hex colour like \"#55FF55\" or a colour name like \"green\"");
        }
    }

    /**
     * A missing file in this pack's own namespace is not a parse error, only a warning
     * that points at where the file was expected.
     */
    private static void warnMissing(Context context, ResourceLocation reference, String what,
                                    String source) {
        // Only references in the pack's own namespace are checked, and only once the assets root
        // is known. A reference into another namespace, or a pack whose root was never recorded,
        // produces no warning.
        if (context.assets() == null
                || !reference.getNamespace().equals(context.namespace())) return;
        Path file = PackIds.resolve(context.assets(), reference.getPath());
        // Only a regular file counts, so a directory at the expected path still triggers the
        // warning.
        if (!Files.isRegularFile(file)) {
            FracturePoint.LOGGER.warn("{}: {} file not found for '{}'\n    expected at: {}",
                    source, what, reference, file);
        }
    }
}
