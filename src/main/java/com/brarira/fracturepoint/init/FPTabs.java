package com.brarira.fracturepoint.init;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Builds the packs' creative tabs and puts their armour first, grouped by kit.
 *
 * <p>A tab is just a list of items: the pack items that name it (or the pack's first
 * tab when they name none), plus the tab's own extra items.</p>
 *
 * <p>Within a kit, pieces are shown head to toe - mask and helmet, then torso, then
 * shoulders, back, uniform, legs and feet.</p>
 */
public final class FPTabs {
    /** Every tab registered from the packs, so armour ordering is applied only to them. */
    private static final java.util.Set<net.minecraft.resources.ResourceLocation> TAB_IDS = new java.util.HashSet<>();

    private FPTabs() {}

    /**
     * Registers one tab per pack tab definition, each placed after the one registered
     * before it.
     */
    public static void registerPackTabs(RegisterEvent.RegisterHelper<CreativeModeTab> helper) {
        // Carries over from one pack to the next, so every pack tab in every pack is chained into
        // one sequence. Only the very first tab gets no predecessor.
        net.minecraft.resources.ResourceLocation previous = null;
        for (com.brarira.fracturepoint.pack.FracturePack pack : com.brarira.fracturepoint.pack.FracturePackLoader.packs()) {
            for (com.brarira.fracturepoint.pack.TabDefinition tab : pack.tabs()) {
                // Resolved once at registration. The lambdas below capture this list, and each id
                // is looked up in the item registry only when the tab is displayed.
                List<net.minecraft.resources.ResourceLocation> members = members(pack, tab);
                CreativeModeTab.Builder builder = CreativeModeTab.builder()
                        .title(tab.name())
                        .icon(() -> icon(tab, members))
                        .displayItems((params, output) -> {
                            for (net.minecraft.resources.ResourceLocation id : members) {
                                net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.get(id);
                                // Ids with no registered item are skipped rather than shown as
                                // air.
                                if (item != null && item != Items.AIR) output.accept(item);
                            }
                        });
                if (previous != null) {
                    builder.withTabsBefore(net.minecraft.resources.ResourceKey
                            .create(Registries.CREATIVE_MODE_TAB, previous));
                }
                helper.register(tab.registryName(), builder.build());
                // Recorded so armorFirst reorders only these tabs and leaves every other tab
                // untouched.
                TAB_IDS.add(tab.registryName());
                previous = tab.registryName();
            }
        }
    }

    /** Moves the armour pieces of a pack tab in front of its other items, in sorted order. */
    public static void armorFirst(BuildCreativeModeTabContentsEvent event) {
        // Tabs not registered from the packs keep their own order.
        if (!TAB_IDS.contains(event.getTabKey().location())) return;

        List<ItemStack> armor = new java.util.ArrayList<>();
        // Only PackEngineArmorItem stacks move. id() relies on this when Gear.of finds no
        // definition.
        for (ItemStack stack : event.getParentEntries()) {
            if (stack.getItem() instanceof com.brarira.packengine.common.armor.PackEngineArmorItem) armor.add(stack);
        }
        armor = sortArmor(armor);

        // Each insertFirst goes before the previous one, so insert in reverse to keep the
        // sorted order; search visibility is kept as it was.
        for (int i = armor.size() - 1; i >= 0; i--) {
            ItemStack stack = armor.get(i);
            // Read before the remove below, which takes the stack out of the search tab as well.
            CreativeModeTab.TabVisibility keep = event.getSearchEntries().contains(stack)
                    ? CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
                    : CreativeModeTab.TabVisibility.PARENT_TAB_ONLY;
            // Removed from both the tab and search first, so reinserting does not leave the piece
            // in its old place too.
            event.remove(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            event.insertFirst(stack, keep);
        }
    }

    // Slot words an item id can carry; the words around them name the kit and its variant.
    private static final java.util.Set<String> SLOT_WORDS = java.util.Set.of(
            "helmet", "chestplate", "vest", "uniform", "leggings", "boots",
            "shoulderpads", "backpack", "balaclava");

    /**
     * Orders pieces by kit, then by variant within the kit, then head to toe.
     *
     * <p>Two facts an item id carries:</p>
     * <ul>
     *   <li><b>kit</b> - the words before the first slot word. {@code 8ct_mh_helmet} -> {@code 8ct_mh};
     *       {@code replica_gorka_vest} -> {@code replica_gorka}.</li>
     *   <li><b>tail</b> - the words after the last slot word. Items of one kit sharing it form
     *       one group: {@code vest_olive} and {@code helmet_olive} both end {@code olive}.</li>
     * </ul>
     *
     * <p>A kit whose first word is itself a kit joins that kit.</p>
     */
    static List<ItemStack> sortArmor(List<ItemStack> armor) {
        // The kit slot of each array is rewritten below when kits merge, so the comparator sees
        // merged kits.
        List<String[]> split = new java.util.ArrayList<>(); // {kit, tail} per item
        java.util.Set<String> kits = new java.util.HashSet<>();
        for (ItemStack stack : armor) {
            String[] p = split(id(stack));
            split.add(p);
            // All kits are collected before ranking, so a base kit is found even when it appears
            // after its qualified kits.
            kits.add(p[0]);
        }
        // Kits and their tail groups rank by first appearance; within a group pieces go
        // head to toe, then keep their arrival order.
        Map<String, Integer> kitRank = new HashMap<>();
        Map<String, Integer> tailRank = new HashMap<>();
        List<Integer> order = new java.util.ArrayList<>();
        for (int i = 0; i < armor.size(); i++) {
            String[] p = split.get(i);
            // With kits {8ct, 8ct_mh}, 8ct_mh has base 8ct and joins it. A kit with no underscore
            // is its own base and stays as it is.
            String kit = p[0].split("_")[0];
            if (kits.contains(kit)) p[0] = kit; // a qualified kit joins its base kit
            // The next free number gives first-seen order: the first kit is 0, the next new kit 1,
            // and so on.
            kitRank.putIfAbsent(p[0], kitRank.size());
            // Keyed by kit and tail together, so the same tail in two kits forms two separate
            // groups.
            tailRank.putIfAbsent(p[0] + "|" + p[1], tailRank.size());
            order.add(i);
        }
        order.sort(Comparator
                .comparingInt((Integer i) -> kitRank.get(split.get(i)[0]))
                .thenComparingInt(i -> tailRank.get(split.get(i)[0] + "|" + split.get(i)[1]))
                .thenComparingInt(i -> rank(armor.get(i)))
                .thenComparingInt(i -> i));
        List<ItemStack> sorted = new java.util.ArrayList<>();
        for (int i : order) sorted.add(armor.get(i));
        return sorted;
    }

    /** The id a piece keys off, straight from the data model, falling back to the item's own. */
    private static String id(ItemStack stack) {
        // Precondition: the stack has a definition, or its item is a PackEngineArmorItem.
        // Otherwise the cast below throws.
        com.brarira.fracturepoint.pack.ArmorDefinition def = com.brarira.fracturepoint.pack.Gear.of(stack);
        return def != null ? def.info().id()
                : ((com.brarira.packengine.common.armor.PackEngineArmorItem) stack.getItem()).definition().id();
    }

    /** {@code 8ct_mh_vest_olive} -> {@code [8ct_mh, olive]}. No slot word -> whole id is the kit. */
    private static String[] split(String id) {
        // Example: 8ct_mh_vest_olive gives [8ct, mh, vest, olive]. first = last = 2, so the kit is
        // 8ct_mh and the tail is olive.
        String[] parts = id.split("_");
        int first = -1, last = -1;
        for (int i = 0; i < parts.length; i++) if (SLOT_WORDS.contains(parts[i])) {
            if (first < 0) first = i;
            last = i;
        }
        // An id with no slot word has an empty tail, so such items of one kit share one group.
        if (first < 0) return new String[] {id, ""};
        // An id starting with a slot word, such as helmet_olive, gets that slot word as its kit.
        // An id ending with a slot word gets an empty tail.
        String kit = first == 0 ? parts[0] : String.join("_", Arrays.copyOfRange(parts, 0, first));
        String tail = String.join("_", Arrays.copyOfRange(parts, last + 1, parts.length));
        return new String[] {kit, tail};
    }

    /** Head to toe by armour category; 7 for anything without a known category. */
    private static int rank(ItemStack stack) {
        com.brarira.fracturepoint.pack.ArmorDefinition def = com.brarira.fracturepoint.pack.Gear.of(stack);
        // Rank 7 sorts after every known category.
        if (def == null) return 7;
        return switch (def.category()) {
            case HELMET, HEADGEAR, MASK -> 0;
            case CHESTPLATE, VEST -> 1;
            case SHOULDERPADS -> 2;
            case BACKPACK -> 3;
            case UNIFORM -> 4;
            case LEGGINGS -> 5;
            case BOOTS -> 6;
            default -> 7;
        };
    }

    /** A tab's contents from its definition: the items that name it, plus its own list. */
    private static List<net.minecraft.resources.ResourceLocation> members(
            com.brarira.fracturepoint.pack.FracturePack pack,
            com.brarira.fracturepoint.pack.TabDefinition tab) {
        List<net.minecraft.resources.ResourceLocation> out = new java.util.ArrayList<>();
        List<com.brarira.fracturepoint.pack.ItemInfo> infos = new java.util.ArrayList<>();
        // Only goggles, patches and accessories can name a tab. Their order here is the order they
        // appear in the tab.
        pack.goggles().forEach(d -> infos.add(d.info()));
        pack.patches().forEach(d -> infos.add(d.info()));
        pack.accessories().forEach(d -> infos.add(d.info()));

        // Called only while iterating pack.tabs(), so that list has at least one entry.
        String defaultTab = pack.tabs().get(0).id();
        for (var info : infos) {
            // An item with a blank tab name falls into the pack's first tab.
            String named = info.creativeTab().isBlank() ? defaultTab : info.creativeTab();
            if (named.equals(tab.id())) out.add(info.registryName());
        }
        // Extra items come after the pack items that named this tab.
        out.addAll(tab.extraItems());
        return out;
    }

    /**
     * The tab's own icon, else its first member, else an iron chestplate. The chestplate is also
     * used when the chosen id has no registered item.
     */
    private static ItemStack icon(com.brarira.fracturepoint.pack.TabDefinition tab,
                                  List<net.minecraft.resources.ResourceLocation> members) {
        net.minecraft.resources.ResourceLocation id = tab.icon() != null ? tab.icon()
                : members.isEmpty() ? null : members.get(0);
        var item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null || item == Items.AIR ? new ItemStack(Items.IRON_CHESTPLATE) : new ItemStack(item);
    }
}
