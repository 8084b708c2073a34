/*
 * Supplies fixed position and scale deltas keyed by armor type, with one table for the head slot
 * and one for every other slot. The patch renderer adds them to catalog values and live deltas.
 */
package com.brarira.warborn.client.patch;

import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Optional static offset/scale nudges per {@code armor_type} and slot. Merged on top of per-patch catalog values.
 */
public final class PatchArmorTypeAdjustments {

    /**
     * All four fields are additive, scale included: the renderer sums it with the catalog scale.
     * So ZERO changes nothing, and -0.030 turns a catalog scale of 0.25 into 0.22.
     */
    public record Offset(float x, float y, float z, float scale) {
        public static final Offset ZERO = new Offset(0f, 0f, 0f, 0f);
    }

    private static final Offset FRONTLINE_CHEST = new Offset(0.000f, 0.020f, 0.030f, -0.030f);
    private static final Map<String, Offset> CHEST = Map.ofEntries(
            Map.entry("frontline_russian_armor", FRONTLINE_CHEST),
            Map.entry("frontline_russian_armor_2", FRONTLINE_CHEST),
            Map.entry("elite_frontline_russian_armor", FRONTLINE_CHEST),
            Map.entry("frontline_nato_armor", FRONTLINE_CHEST),
            Map.entry("frontline_nato_armor_2", FRONTLINE_CHEST),
            Map.entry("elite_frontline_nato_armor", FRONTLINE_CHEST));

    private static final Offset FRONTLINE_HEAD = new Offset(0.000f, 0.020f, 0.030f, -0.030f);
    /**
     * Same entries as the chest table plus tankist, which therefore gets ZERO on the chest.
     */
    private static final Map<String, Offset> HEAD = Map.ofEntries(
            Map.entry("frontline_russian_armor", FRONTLINE_HEAD),
            Map.entry("frontline_russian_armor_2", FRONTLINE_HEAD),
            Map.entry("elite_frontline_russian_armor", FRONTLINE_HEAD),
            Map.entry("frontline_nato_armor", FRONTLINE_HEAD),
            Map.entry("frontline_nato_armor_2", FRONTLINE_HEAD),
            Map.entry("elite_frontline_nato_armor", FRONTLINE_HEAD),
            Map.entry("tankist", FRONTLINE_HEAD));

    private PatchArmorTypeAdjustments() {}

    public static Offset get(String armorType, EquipmentSlot slot) {
        // Null or empty types, such as the empty type the renderer uses for other items, and
        // unlisted types all yield ZERO.
        if (armorType == null || armorType.isEmpty()) {
            return Offset.ZERO;
        }
        Map<String, Offset> map = slot == EquipmentSlot.HEAD ? HEAD : CHEST;
        return map.getOrDefault(armorType, Offset.ZERO);
    }
}
