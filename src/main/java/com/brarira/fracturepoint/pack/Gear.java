/*
 * Converts the engine's armor definitions into this mod's ArmorDefinition and caches the result
 * for each definition object. The ItemStack and Item overloads narrow down to that definition and
 * return null for empty stacks and non-engine items. build reads the "fracturepoint" GearSpec
 * extension, copies identity, stats and attributes from the engine side, and fills in toggle
 * defaults. A definition without that extension is cached as empty, so every lookup for it returns
 * null.
 */
package com.brarira.fracturepoint.pack;

import com.brarira.packengine.common.armor.PackEngineArmorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Widens the engine's armor definition into the mod's {@link ArmorDefinition},
 * using the {@link GearSpec} the definition carries. An item whose definition
 * carries no {@link GearSpec} is not this mod's gear.
 */
public final class Gear {

    /**
     * Keyed by object identity, not equals, so two equal but separate engine definitions each get
     * their own entry. Optional lets a "not gear" answer be cached too, since the map cannot tell
     * a stored null from a missing key.
     */
    private static final Map<Object, Optional<ArmorDefinition>> CACHE =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private Gear() {
    }

    public static ArmorDefinition of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : of(stack.getItem());
    }

    public static ArmorDefinition of(Item item) {
        return item instanceof PackEngineArmorItem armor ? of(armor.definition()) : null;
    }

    /** Cached per definition instance. */
    public static ArmorDefinition of(com.brarira.packengine.pack.definition.ArmorDefinition definition) {
        if (definition == null) {
            return null;
        }
        // The synchronized wrapper holds its lock during computeIfAbsent, so build runs at most
        // once per definition even when several threads look it up at once.
        return CACHE.computeIfAbsent(definition, key -> Optional.ofNullable(build(definition))).orElse(null);
    }

    public static boolean is(ItemStack stack) {
        return of(stack) != null;
    }

    private static ArmorDefinition build(com.brarira.packengine.pack.definition.ArmorDefinition def) {
        // Without the mod's extension the item belongs to the engine alone, and the null result
        // marks it as not this mod's gear.
        GearSpec spec = def.extension("fracturepoint", GearSpec.class);
        if (spec == null) {
            return null;
        }

        var icon = def.icon();
        ResourceLocation tab = def.creativeTab();
        // The registry name is always under the "packengine" namespace with the engine's registry
        // path. A missing creative tab becomes the empty string.
        ItemInfo info = new ItemInfo(
                def.namespace(), def.id(),
                ResourceLocation.fromNamespaceAndPath("packengine", def.registryPath()),
                def.displayName(), def.translationKey(), def.lore(), def.loreTranslationKeys(),
                icon, tab == null ? "" : tab.getPath(), def.stackSize(),
                spec.recipe(), spec.tags());

        var attributes = new ArrayList<ArmorDefinition.Attribute>();
        for (var attribute : def.attributes()) {
            attributes.add(new ArmorDefinition.Attribute(
                    attribute.attribute(), attribute.amount(),
                    PackEngineArmorItem.operation(attribute.operation())));
        }

        var stats = new ArmorDefinition.Stats(
                def.armor(), def.toughness(), def.knockbackResistance(), def.durability(),
                def.enchantability(), def.repairIngredient(), def.equipSound(),
                def.fireResistant(), List.copyOf(attributes));

        // valueOf on the engine enum names throws IllegalArgumentException if the engine has a
        // slot or render name with no match here. A present hideSkinLayer value of any content
        // becomes TRUE, and an empty one becomes null.
        return new ArmorDefinition(
                info, spec.category(), GearSlot.valueOf(def.slot().name()),
                spec.curios(), com.brarira.fracturepoint.pack.RenderPart.valueOf(def.renderAs().name()),
                def.model(), def.texture(), def.animation(), def.idleAnimation(),
                stats, def.hideSkinLayer().isEmpty() ? null : Boolean.TRUE, def.hiddenBones(),
                toggle(spec.toggle(), def.animation() != null),
                spec.goggles(), spec.plates(), spec.storage(), spec.overlay(),
                spec.patchSlots(), spec.respirator(), spec.accessories());
    }

    private static ArmorDefinition.Toggle toggle(ArmorDefinition.Toggle toggle, boolean animated) {
        if (toggle == null) {
            return null;
        }
        // Animation names are only kept when the piece has an animation file. For example, an
        // animated piece with a blank openAnimation gets "helmet_open", while a piece with no
        // animation gets "" whatever was authored.
        String open = animated ? (toggle.openAnimation().isBlank() ? "helmet_open" : toggle.openAnimation()) : "";
        String closed = animated ? (toggle.closedAnimation().isBlank() ? "helmet_closed" : toggle.closedAnimation()) : "";
        return new ArmorDefinition.Toggle(
                open, closed, toggle.toggleTick(), toggle.openSound(), toggle.closeSound(),
                toggle.disablesVisionWhenOpen(), toggle.handItem(),
                toggle.handOpenAnimation(), toggle.handCloseAnimation());
    }
}
