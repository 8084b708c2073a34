/*
 * Registers the mod's items. Crafting materials, upgrades, tools, a weapon, a shield and the
 * workstation block items go through a deferred register, while items built from pack definitions
 * are added straight through a registration helper. Each pack item is checked against earlier pack
 * items and every fixed item id before it is registered. Accepted pack items are kept in an
 * insertion-ordered map that packItems exposes read-only.
 */
package com.brarira.fracturepoint.init;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.item.BackpackUpgradeItem;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.item.FsbShieldItem;
import com.brarira.fracturepoint.item.LensItem;
import com.brarira.fracturepoint.item.MeleeWeaponItem;
import com.brarira.fracturepoint.pack.PackContent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Fracture Point items. Fixed items are registered here; pack items are created
 * from the pack definitions at registration time.
 */
public final class FPItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister
            .create(BuiltInRegistries.ITEM, "fracturepoint");

    /**
     * Filled only by register(); the LinkedHashMap keeps goggles, then patches, then accessories,
     * in the order they were added.
     */
    private static final java.util.Map<net.minecraft.resources.ResourceLocation, Item> PACK_ITEMS =
            new java.util.LinkedHashMap<>();

    private FPItems() {
    }

    // ---- crafting materials ----

    public static final DeferredHolder<Item, Item> RAW_FIBER = material("raw_fiber");
    /**
     * Each material is a plain item with default properties, made by material().
     */
    public static final DeferredHolder<Item, Item> RESIN = material("resin");
    public static final DeferredHolder<Item, Item> STEEL_BLEND = material("steel_blend");
    public static final DeferredHolder<Item, Item> STEEL_PLATE = material("steel_plate");
    public static final DeferredHolder<Item, Item> KEVLAR_FIBER = material("kevlar_fiber");
    public static final DeferredHolder<Item, Item> WOVEN_KEVLAR = material("woven_kevlar");
    public static final DeferredHolder<Item, Item> CERAMIC_COMPOUND = material("ceramic_compound");
    public static final DeferredHolder<Item, Item> CERAMIC_TILE = material("ceramic_tile");
    public static final DeferredHolder<Item, Item> POLYMER_COMPOUND = material("polymer_compound");
    public static final DeferredHolder<Item, Item> POLYETHYLENE_SHEET = material("polyethylene_sheet");
    public static final DeferredHolder<Item, Item> COMPOSITE_MATERIAL = material("composite_material");

    /**
     * The two upgrades differ only in the tier number passed to BackpackUpgradeItem.
     */
    public static final DeferredHolder<Item, Item> BACKPACK_UPGRADE_TIER2 =
            ITEMS.register("backpack_upgrade_tier2", () -> new BackpackUpgradeItem(2));
    public static final DeferredHolder<Item, Item> BACKPACK_UPGRADE_TIER3 =
            ITEMS.register("backpack_upgrade_tier3", () -> new BackpackUpgradeItem(3));

    /**
     * The registry id is nvg_battery, not the field name, so renaming the field does not change
     * the id.
     */
    public static final DeferredHolder<Item, Item> BATTERY =
            ITEMS.register("nvg_battery", BatteryItem::new);

    public static final DeferredHolder<Item, Item> SPARE_LENS =
            ITEMS.register("spare_lens", LensItem::new);

    /**
     * The geo model and texture locations are passed in alongside the three numeric arguments and
     * must match resources with those exact paths.
     */
    public static final DeferredHolder<Item, Item> TAGILLA_MOLOT =
            ITEMS.register("tagilla_molot", () -> new MeleeWeaponItem(
                    7, -3.4f, 500,
                    FracturePoint.id("geo/item/weapon/tagilla_molot.geo.json"),
                    FracturePoint.id("textures/item/weapon/tagilla_molot.png")));

    public static final DeferredHolder<Item, Item> FSB_SHIELD =
            ITEMS.register("fsb_shield", FsbShieldItem::new);

    // Workstation block items
    public static final DeferredHolder<Item, Item> INDUSTRIAL_PRESS = ITEMS.register("industrial_press",
            () -> new net.minecraft.world.item.BlockItem(FPBlocks.INDUSTRIAL_PRESS.get(), new Item.Properties()));
    /**
     * Calls the block holder inside the supplier, which works because the block registry fills
     * before the item registry.
     */
    public static final DeferredHolder<Item, Item> BALLISTICS_BENCH = ITEMS.register("ballistics_bench",
            () -> new net.minecraft.world.item.BlockItem(FPBlocks.BALLISTICS_BENCH.get(), new Item.Properties()));

    private static DeferredHolder<Item, Item> material(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /** Registers one item per pack definition: goggles, patches and accessories. */
    public static void registerPackItems(RegisterEvent.RegisterHelper<Item> helper) {
        // Goggles go first, so on an id clash a goggle keeps the id and a later patch or accessory
        // is dropped; each item is constructed before the clash check, even when it is then
        // skipped.
        for (var def : PackContent.goggles()) {
            register(helper, def.registryName(), new com.brarira.fracturepoint.item.GogglesItem(def));
        }
        for (var def : PackContent.patches()) {
            register(helper, def.registryName(), new com.brarira.fracturepoint.item.PatchItem(def));
        }
        for (var def : PackContent.accessories()) {
            register(helper, def.registryName(), new com.brarira.fracturepoint.item.AccessoryItem(def));
        }
    }

    /**
     * Checks both sources of ids, the pack items already accepted here and every holder in ITEMS,
     * comparing full ids.
     */
    private static void register(RegisterEvent.RegisterHelper<Item> helper,
                                net.minecraft.resources.ResourceLocation id, Item item) {
        // Skip ids already taken by another pack item or a fixed item.
        if (PACK_ITEMS.containsKey(id)
                || ITEMS.getEntries().stream().anyMatch(holder -> holder.getId().equals(id))) {
            // The same message is logged when the clash is with a fixed item.
            com.brarira.fracturepoint.FracturePoint.LOGGER.error(
                    "Two pack items resolve to the same registry name {} - the second was skipped", id);
            return;
        }
        // Recorded before it is handed to the helper, so any later pack item with this id is
        // caught by the containsKey check.
        PACK_ITEMS.put(id, item);
        helper.register(id, item);
    }

    /** Pack items keyed by id. Empty until registration. */
    public static java.util.Map<net.minecraft.resources.ResourceLocation, Item> packItems() {
        // Returns a read-only view rather than a copy, so it shows items added after the call, and
        // callers cannot change it.
        return java.util.Collections.unmodifiableMap(PACK_ITEMS);
    }
}
