/*
 * Works out an armor item's defense from the armor config and, when that differs from the item's
 * registered value, rebuilds its attribute modifiers around it. defenseFor tries a per-item
 * override first, then a per-slot value for the base material the item's material matches. Failing
 * both, it falls back to the item's own defense. Parsed overrides sit in a static map that the
 * config load and reload handlers clear, so the next lookup re-reads the list.
 */
package com.brarira.warborn.common.config;

import com.brarira.warborn.WARBORN;
import com.brarira.warborn.common.item.Materials;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.fml.event.config.ModConfigEvent;

public final class WarbornArmorValues {

    private static final List<Materials.ArmorMaterialSpec> BASE_MATERIALS = List.of(
            Materials.WARBORN_ARMOR,
            Materials.WARBORN_SHOULDERPADS,
            Materials.WARBORN_UNIFORM,
            Materials.WARBORN_BACKPACK,
            Materials.WARBORN_HEADGEAR
    );

    /**
     * Null until first use and again after each armor config load or reload; overrides() fills it
     * lazily.
     */
    private static Map<ResourceLocation, Integer> overrides;

    private WarbornArmorValues() {}

    public static void onConfigLoaded(ModConfigEvent.Loading event) {
        invalidate(event);
    }

    public static void onConfigReloaded(ModConfigEvent.Reloading event) {
        invalidate(event);
    }

    private static void invalidate(ModConfigEvent event) {
        // Events for any other spec leave the cached overrides in place.
        if (event.getConfig().getSpec() == WarbornArmorConfig.SPEC) {
            overrides = null;
        }
    }

    public static int defenseFor(ArmorItem item) {
        if (!WarbornArmorConfig.SPEC.isLoaded()) {
            return item.getDefense();
        }

        // A per-item override wins over everything else and was already clamped to at least 0 when
        // parsed.
        Integer override = overrides().get(BuiltInRegistries.ITEM.getKey(item));
        if (override != null) {
            return override;
        }

        Materials.ArmorMaterialSpec base = baseMaterial(item.getMaterial().value());
        if (base == null) {
            return item.getDefense();
        }

        Integer configured = configuredBase(base, item.getType());
        if (configured == null) {
            return item.getDefense();
        }

        // Keeps the item's offset from its base material: base helmet defense 3, item defense 5
        // and configured helmet 4 give 4 + 2 = 6.
        int indexModifier = WarbornArmorConfig.CONFIG.applyIndexModifiers.get()
                ? item.getDefense() - base.material().value().getDefense(item.getType())
                : 0;
        // Clamped, so configured 1 with an offset of -3 gives 0 rather than -2.
        return Math.max(0, configured + indexModifier);
    }

    public static ItemAttributeModifiers retuned(ArmorItem item, ItemAttributeModifiers registered) {
        int defense = defenseFor(item);
        // An unchanged defense returns the registered modifiers untouched; only a changed value
        // leads to a rebuild.
        if (defense == item.getDefense()) {
            return registered;
        }

        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(item.getType().getSlot());
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + item.getType().getName());
        ArmorMaterial material = item.getMaterial().value();

        // The rebuilt set holds only armor, toughness and, when positive, knockback resistance,
        // all under the one armor.<type> id and the item's slot group.
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(Attributes.ARMOR,
                new AttributeModifier(id, defense, AttributeModifier.Operation.ADD_VALUE), group);
        builder.add(Attributes.ARMOR_TOUGHNESS,
                new AttributeModifier(id, material.toughness(), AttributeModifier.Operation.ADD_VALUE), group);

        float knockbackResistance = material.knockbackResistance();
        if (knockbackResistance > 0.0f) {
            builder.add(Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(id, knockbackResistance, AttributeModifier.Operation.ADD_VALUE), group);
        }
        return builder.build();
    }

    private static Integer configuredBase(Materials.ArmorMaterialSpec base, ArmorItem.Type type) {
        WarbornArmorConfig.Config config = WarbornArmorConfig.CONFIG;
        if (base == Materials.WARBORN_ARMOR) {
            return switch (type) {
                case HELMET -> config.helmetArmor.get();
                case CHESTPLATE -> config.chestplateArmor.get();
                case LEGGINGS -> config.leggingsArmor.get();
                case BOOTS -> config.bootsArmor.get();
                // Null sends defenseFor back to the item's own defense.
                case BODY -> null;
            };
        }
        if (base == Materials.WARBORN_SHOULDERPADS) {
            // These bases configure one slot each; any other slot gets 0 rather than null, so its
            // defense becomes 0 plus the index modifier.
            return type == ArmorItem.Type.CHESTPLATE ? config.shoulderpadArmor.get() : 0;
        }
        if (base == Materials.WARBORN_UNIFORM) {
            return type == ArmorItem.Type.CHESTPLATE ? config.uniformArmor.get() : 0;
        }
        if (base == Materials.WARBORN_BACKPACK) {
            return type == ArmorItem.Type.CHESTPLATE ? config.backpackArmor.get() : 0;
        }
        if (base == Materials.WARBORN_HEADGEAR) {
            return type == ArmorItem.Type.HELMET ? config.headgearArmor.get() : 0;
        }
        // A spec not handled above gets null, so the item keeps its own defense.
        return null;
    }

    // Materials are matched by their texture layers.
    private static Materials.ArmorMaterialSpec baseMaterial(ArmorMaterial material) {
        // The first spec in BASE_MATERIALS with equal layers wins; null means the material is not
        // retuned.
        for (Materials.ArmorMaterialSpec spec : BASE_MATERIALS) {
            if (material.layers().equals(spec.material().value().layers())) {
                return spec;
            }
        }
        return null;
    }

    private static Map<ResourceLocation, Integer> overrides() {
        // Reads the static field once into a local, so the null check and the return see the same
        // map.
        Map<ResourceLocation, Integer> parsed = overrides;
        if (parsed != null) {
            return parsed;
        }

        parsed = new HashMap<>();
        for (String entry : WarbornArmorConfig.CONFIG.itemOverrides.get()) {
            // Splits at the last '=', so in modid:item=7 the id is modid:item and the value is 7;
            // a missing '=' (-1) or one at index 0 leaves no id.
            int separator = entry.lastIndexOf('=');
            if (separator <= 0) {
                WARBORN.LOGGER.warn("Ignoring armor override '{}': expected modid:item_id=value", entry);
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(entry.substring(0, separator).trim());
            if (id == null) {
                WARBORN.LOGGER.warn("Ignoring armor override '{}': not a valid item id", entry);
                continue;
            }
            try {
                // Negative values become 0, and a later entry for the same id replaces an earlier
                // one.
                parsed.put(id, Math.max(0, Integer.parseInt(entry.substring(separator + 1).trim())));
            } catch (NumberFormatException exception) {
                WARBORN.LOGGER.warn("Ignoring armor override '{}': value is not a number", entry);
            }
        }
        // The map is cached even when empty or when entries were skipped, so each bad entry is
        // logged once per cache fill.
        overrides = parsed;
        return parsed;
    }
}
