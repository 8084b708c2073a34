/*
 * Lazily builds one id-keyed index per content type. Armor comes from the engine's armor items
 * that carry the mod extension, and the other types come from each loaded pack. Every public
 * lookup calls index() first, and the indexes are built once on the first call and then reused.
 * The exceptions are armor(Item), which goes straight to the Gear cache, and goggles(ItemStack),
 * which goes through goggles(ResourceLocation).
 */
package com.brarira.fracturepoint.pack;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.init.PackEngineItems;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The resolved content, indexed by id, built from the engine's armor items and
 * the {@link FracturePackLoader#packs() loaded packs}.
 */
public final class PackContent {

    /**
     * Null until the first index() finishes, and that null is what index() tests to decide whether
     * to build.
     */
    private static Map<ResourceLocation, ArmorDefinition> armor;
    private static Map<ResourceLocation, GoggleDefinition> goggles;
    private static Map<ResourceLocation, PatchDefinition> patches;
    private static Map<ResourceLocation, AccessoryDefinition> accessories;
    private static Map<ResourceLocation, VisionDefinition> visions;
    private static Map<ResourceLocation, PlateTier> tiers;
    private static Map<ResourceLocation, PlateMaterial> materials;

    private PackContent() {
    }

    /**
     * Builds every index once; {@code armor} is published last and marks the
     * indexes as ready.
     */
    private static synchronized void index() {
        if (armor != null) {
            return;
        }
        var armorIndex = new LinkedHashMap<ResourceLocation, ArmorDefinition>();
        var gogglesIndex = new LinkedHashMap<ResourceLocation, GoggleDefinition>();
        var patchesIndex = new LinkedHashMap<ResourceLocation, PatchDefinition>();
        var accessoriesIndex = new LinkedHashMap<ResourceLocation, AccessoryDefinition>();
        var visionsIndex = new LinkedHashMap<ResourceLocation, VisionDefinition>();
        var tiersIndex = new LinkedHashMap<ResourceLocation, PlateTier>();
        var materialsIndex = new LinkedHashMap<ResourceLocation, PlateMaterial>();
        // The engine's packs must be loaded before its armor item list is read; otherwise the
        // armor index could be built from an incomplete list.
        PackEngine.ensurePacksLoaded();
        for (PackEngineArmorItem item : PackEngineItems.getArmorItems()) {
            ArmorDefinition gear = Gear.of(item);
            if (gear != null) {
                // Items whose definition has no mod extension give null and are left out of the
                // armor index.
                armorIndex.put(gear.registryName(), gear);
            }
        }
        for (FracturePack pack : FracturePackLoader.packs()) {
            // When two packs use the same key, the later pack's definition replaces the earlier
            // one. The LinkedHashMap keeps the key in the position where it was first inserted.
            pack.goggles().forEach(def -> gogglesIndex.put(def.info().registryName(), def));
            pack.patches().forEach(def -> patchesIndex.put(def.info().registryName(), def));
            pack.accessories().forEach(def -> accessoriesIndex.put(def.info().registryName(), def));
            pack.visions().forEach(def -> visionsIndex.put(def.id(), def));
            pack.tiers().forEach(def -> tiersIndex.put(def.id(), def));
            pack.materials().forEach(def -> materialsIndex.put(def.id(), def));
        }
        goggles = gogglesIndex;
        patches = patchesIndex;
        accessories = accessoriesIndex;
        visions = visionsIndex;
        tiers = tiersIndex;
        materials = materialsIndex;
        // Assigned after the other maps so that a non-null armor means every index is already set.
        // All callers reach these fields through the synchronized index(), which also makes the
        // writes visible to them.
        armor = armorIndex;
    }

    public static Collection<ArmorDefinition> armor() {
        index();
        // Returns a live values view of the map in pack insertion order, not a copy.
        return armor.values();
    }

    public static Collection<GoggleDefinition> goggles() {
        index();
        return goggles.values();
    }

    public static Collection<PatchDefinition> patches() {
        index();
        return patches.values();
    }

    public static Collection<AccessoryDefinition> accessories() {
        index();
        return accessories.values();
    }

    public static Collection<PlateTier> tiers() {
        index();
        return tiers.values();
    }

    public static Collection<PlateMaterial> materials() {
        index();
        return materials.values();
    }

    public static VisionDefinition vision(ResourceLocation id) {
        index();
        // Returns null for a null id instead of passing it to the map.
        return id == null ? null : visions.get(id);
    }

    public static PlateTier tier(ResourceLocation id) {
        index();
        return tiers.get(id);
    }

    public static PlateMaterial material(ResourceLocation id) {
        index();
        return materials.get(id);
    }

    public static GoggleDefinition goggles(ResourceLocation registryName) {
        index();
        return goggles.get(registryName);
    }

    public static GoggleDefinition goggles(ItemStack stack) {
        // An empty stack gives null. Otherwise the lookup uses the item's registry key, which must
        // match the goggle's registryName exactly.
        return stack.isEmpty() ? null : goggles(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static ArmorDefinition armor(Item item) {
        // Does not build the indexes, so this works even before index() has run, as long as the
        // item is a gear item.
        return Gear.of(item);
    }

    public static PatchDefinition patch(Item item) {
        index();
        // Looks up by the item's registry key, so it only finds a patch whose registered name
        // matches the definition's registryName.
        return patches.get(BuiltInRegistries.ITEM.getKey(item));
    }
}
