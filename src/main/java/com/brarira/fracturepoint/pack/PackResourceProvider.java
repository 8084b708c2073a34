/*
 * Publishes generated resources for loaded content as one in-memory pack per pack type. On the
 * pack finders event, a pack is registered whose contents come from a supplier of path-to-bytes
 * maps: item models for client resources, and item tags plus recipes for server data. Both maps
 * are built from the goggles, patches, accessories and armor lists in PackContent. Each file is
 * JSON text encoded as UTF-8. A later entry written to an already used path replaces the earlier
 * one.
 */
package com.brarira.fracturepoint.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.packengine.pack.resource.PackEngineVirtualPack;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/** Builds runtime client models and data resources contributed by all loaded packs. */
public final class PackResourceProvider {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private PackResourceProvider() {
    }

    /**
     * Registers a pack only for the event's own pack type, so the method runs once per type. The
     * selection config marks the pack required and fixes it at the top position, so its files sit
     * above lower packs that use the same paths.
     */
    public static void addPackFinders(AddPackFindersEvent event) {
        PackType type = event.getPackType();
        // One virtual pack per pack type: models for client resources, tags and recipes for server data.
        boolean client = type == PackType.CLIENT_RESOURCES;
        // The id resolves to fracturepoint:generated_assets or fracturepoint:generated_data, which
        // keeps the two packs distinct.
        PackLocationInfo location = new PackLocationInfo("fracturepoint:generated_" + (client ? "assets" : "data"),
                Component.literal("Fracture Point Generated"), PackSource.BUILT_IN, Optional.empty());
        // openFull ignores the metadata and delegates to openPrimary, so each open builds a new
        // virtual pack around the same file supplier.
        Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
            @Override public PackResources openPrimary(PackLocationInfo info) {
                return new PackEngineVirtualPack(info, type,
                        client ? PackResourceProvider::clientFiles : PackResourceProvider::dataFiles);
            }
            @Override public PackResources openFull(PackLocationInfo info, Pack.Metadata metadata) { return openPrimary(info); }
        };
        // The metadata declares the pack compatible, requests no feature flags and passes an empty
        // list.
        Pack.Metadata metadata = new Pack.Metadata(Component.literal("Models, tags and recipes for pack items"),
                PackCompatibility.COMPATIBLE, FeatureFlagSet.of(), List.of());
        // Hands the same Pack instance to every consumer that asks.
        event.addRepositorySource(consumer -> consumer.accept(new Pack(location, resources, metadata,
                new PackSelectionConfig(true, Pack.Position.TOP, true))));
    }

    /**
     * Keys each model as models/item/<path>.json under the item's own namespace. Patches share one
     * parent, and accessories swap only their GUI view for the icon.
     */
    private static Map<ResourceLocation, byte[]> clientFiles() {
        Map<ResourceLocation, byte[]> files = new HashMap<>();
        // Goggles without a model get a flat icon; modelled goggles show their icon in GUI and hands.
        for (GoggleDefinition goggles : PackContent.goggles()) {
            // Picks the goggle model. With no model, a flat sprite is used: either the icon's
            // sprite or fracturepoint:item/goggles when there is no icon. With a model, the gear
            // display is used and the icon replaces it in GUI and hands.
            String model = goggles.model() == null
                    ? flat(goggles.info().icon() == null ? "fracturepoint:item/goggles" : sprite(goggles.info().icon()))
                    : heldAsIcon("fracturepoint:item/gear_display", goggles.info().icon());
            putModel(files, goggles.registryName(), model);
        }
        for (PatchDefinition patch : PackContent.patches()) {
            putModel(files, patch.registryName(), "{\"parent\":\"fracturepoint:item/patch_display\"}");
        }
        for (AccessoryDefinition accessory : PackContent.accessories()) {
            putModel(files, accessory.registryName(), withIcon("fracturepoint:item/gear_display", accessory.info().icon()));
        }
        return files;
    }

    /**
     * Collects tag members first and writes them at the end. LinkedHashMap keeps tag files in
     * first-seen order. Each TreeSet sorts item ids and drops duplicates, so an item added to the
     * same tag twice appears once.
     */
    private static Map<ResourceLocation, byte[]> dataFiles() {
        Map<ResourceLocation, TreeSet<String>> tags = new LinkedHashMap<>();
        Map<ResourceLocation, byte[]> files = new HashMap<>();
        for (ArmorDefinition armor : PackContent.armor()) {
            String item = armor.registryName().toString();
            // Each curios slot name becomes a curios:<slot> tag, for example slot back gives
            // curios:back.
            for (String slot : armor.curios()) {
                tag(tags, ResourceLocation.fromNamespaceAndPath("curios", slot), item);
            }
            for (ResourceLocation tag : armor.info().tags()) {
                tag(tags, tag, item);
            }
            // Internal tags mark armor that carries plates or can hold goggles.
            if (armor.plates() != null) {
                tag(tags, FracturePoint.id("plate_carriers"), item);
            }
            if (armor.goggles() != null) {
                tag(tags, FracturePoint.id("can_have_goggles"), item);
            }
            recipe(files, armor.info());
        }
        for (GoggleDefinition goggles : PackContent.goggles()) {
            for (ResourceLocation tag : goggles.info().tags()) {
                tag(tags, tag, goggles.registryName().toString());
            }
            tag(tags, FracturePoint.id("goggles"), goggles.registryName().toString());
            recipe(files, goggles.info());
        }
        for (PatchDefinition patch : PackContent.patches()) {
            for (ResourceLocation tag : patch.info().tags()) {
                tag(tags, tag, patch.registryName().toString());
            }
            tag(tags, FracturePoint.id("patches"), patch.registryName().toString());
            recipe(files, patch.info());
        }
        for (AccessoryDefinition accessory : PackContent.accessories()) {
            for (ResourceLocation tag : accessory.info().tags()) {
                tag(tags, tag, accessory.registryName().toString());
            }
            tag(tags, FracturePoint.id("accessories"), accessory.registryName().toString());
            recipe(files, accessory.info());
        }
        // Writes every tag with replace false, so its values join other packs' entries for the
        // same tag rather than replacing them.
        tags.forEach((tag, values) -> {
            JsonObject json = new JsonObject();
            json.addProperty("replace", false);
            JsonArray array = new JsonArray();
            values.forEach(array::add);
            json.add("values", array);
            // For example, tag fracturepoint:goggles becomes the file
            // fracturepoint:tags/item/goggles.json.
            files.put(ResourceLocation.fromNamespaceAndPath(tag.getNamespace(), "tags/item/" + tag.getPath() + ".json"),
                    bytes(json.toString()));
        });
        return files;
    }

    /**
     * Skips items without a recipe. Otherwise it fills in a default type and result and stores the
     * recipe under this mod's namespace.
     */
    private static void recipe(Map<ResourceLocation, byte[]> files, ItemInfo info) {
        if (info.recipe() == null) {
            return;
        }
        // Works on a deep copy, so the defaults added below never change the JSON held by the item
        // info.
        JsonObject recipe = info.recipe().deepCopy();
        if (!recipe.has("type")) {
            recipe.addProperty("type", "fracturepoint:ballistics_bench");
        }
        // A missing result becomes {"id": <registry name>}. A result that is not an object, or
        // that already has an id, is left as written.
        if (!recipe.has("result")) {
            JsonObject result = new JsonObject();
            result.addProperty("id", info.registryName().toString());
            recipe.add("result", result);
        } else if (recipe.get("result") instanceof JsonObject result && result.has("item") && !result.has("id")) {
            // Accept an "item" key in authored JSON and emit it as "id".
            result.add("id", result.remove("item"));
        }
        // Puts the pack namespace in the path so identical ids from different packs don't collide.
        // For example, namespace alpha and id vest give fracturepoint:recipe/pack/alpha/vest.json.
        // Two items with the same namespace and id share a path, and the later one wins.
        files.put(FracturePoint.id("recipe/pack/" + info.namespace() + "/" + info.id() + ".json"),
                bytes(recipe.toString()));
    }

    /**
     * Creates the sorted member set the first time a tag is seen.
     */
    private static void tag(Map<ResourceLocation, TreeSet<String>> tags, ResourceLocation tag, String item) {
        tags.computeIfAbsent(tag, ignored -> new TreeSet<>()).add(item);
    }

    private static void putModel(Map<ResourceLocation, byte[]> files, ResourceLocation item, String json) {
        files.put(ResourceLocation.fromNamespaceAndPath(item.getNamespace(), "models/item/" + item.getPath() + ".json"),
                bytes(json));
    }

    /**
     * Without an icon, returns a plain child of the base parent. With one, it uses the
     * separate-transforms loader: the base model everywhere, and a flat icon lit from the front in
     * the GUI only.
     */
    private static String withIcon(String baseParent, ResourceLocation icon) {
        if (icon == null) {
            return "{\"parent\":\"" + baseParent + "\"}";
        }
        return "{\"loader\":\"neoforge:separate_transforms\",\"gui_light\":\"front\",\"base\":{\"parent\":\"" + baseParent + "\"},"
                + "\"perspectives\":{\"gui\":" + flat(sprite(icon)) + "}}";
    }

    /** Uses the base model in the world, but the icon sprite in the GUI and first and third person hands. */
    private static String heldAsIcon(String baseParent, ResourceLocation icon) {
        // A null icon falls back to the plain parent, as in withIcon.
        if (icon == null) {
            return "{\"parent\":\"" + baseParent + "\"}";
        }
        String sprite = flat(sprite(icon));
        // Builds the comma-separated perspective entries, such as
        // "gui":{...},"firstperson_righthand":{...}. Each of the five views gets the same flat
        // sprite model.
        StringBuilder perspectives = new StringBuilder();
        for (String view : new String[]{"gui", "firstperson_righthand", "firstperson_lefthand", "thirdperson_righthand", "thirdperson_lefthand"}) {
            if (perspectives.length() > 0) {
                perspectives.append(',');
            }
            perspectives.append('"').append(view).append("\":").append(sprite);
        }
        return "{\"loader\":\"neoforge:separate_transforms\",\"gui_light\":\"front\",\"base\":{\"parent\":\"" + baseParent + "\"},"
                + "\"perspectives\":{" + perspectives + "}}";
    }

    /**
     * Wraps a sprite id in a minecraft:item/generated model with the sprite as layer0.
     */
    private static String flat(String sprite) {
        return "{\"parent\":\"minecraft:item/generated\",\"textures\":{\"layer0\":\"" + sprite + "\"}}";
    }

    /**
     * Turns a texture file location into a sprite id by stripping a leading textures/ and a
     * trailing .png, each only if present. For example, mymod:textures/item/nvg.png becomes
     * mymod:item/nvg, and mymod:item/nvg passes unchanged.
     */
    public static String sprite(ResourceLocation icon) {
        String path = icon.getPath();
        if (path.startsWith("textures/")) {
            path = path.substring("textures/".length());
        }
        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - 4);
        }
        return icon.getNamespace() + ":" + path;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** One summary line per loaded pack, listing its content counts. */
    public static List<String> describe() {
        // Armor is counted by filtering every armor definition by the pack's namespace, rechecked
        // for each pack. The other counts come from the pack's own lists, as in "alpha - 2 armor,
        // 1 goggles, 0 patches, 1 visions, 3 plate tiers".
        return FracturePackLoader.packs().stream().map(pack -> pack.namespace() + " - "
                + PackContent.armor().stream().filter(armor -> armor.info().namespace().equals(pack.namespace())).count() + " armor, "
                + pack.goggles().size() + " goggles, " + pack.patches().size() + " patches, "
                + pack.visions().size() + " visions, " + pack.tiers().size() + " plate tiers").toList();
    }
}
