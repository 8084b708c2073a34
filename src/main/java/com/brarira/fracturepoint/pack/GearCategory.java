/*
 * Lists the authored gear categories. Each constant fixes which equipment slot and render part the
 * piece uses, the curios slot names it binds to, and its armor, toughness, knockback resistance
 * and durability numbers. Categories whose slot is NONE, such as UNIFORM, BELT and GLOVES, rely on
 * curios names instead of an equipment slot. The translation key is derived from the constant's
 * name.
 */
package com.brarira.fracturepoint.pack;

import java.util.List;
import java.util.Locale;

/**
 * The expanded type a piece is authored with. Each maps onto a
 * {@link GearSlot}, a {@link RenderPart}, the curios slots it binds to and
 * default armor stats.
 */
public enum GearCategory {

    //               slot                   render            curios     armor  tough  kb   durability
    HELMET          (GearSlot.HEAD,  RenderPart.HEAD,  List.of(),         3,     3,   0.1f, 440),
    /**
     * The toughness column takes int literals here and in most rows, which Java widens to float,
     * so 3 becomes 3.0f.
     */
    HEADGEAR        (GearSlot.HEAD,  RenderPart.HEAD,  List.of(),         1,     3,   0.1f, 308),
    MASK            (GearSlot.HEAD,  RenderPart.HEAD,  List.of("mask"),   1,     3,   0.1f, 308),
    CHESTPLATE      (GearSlot.CHEST, RenderPart.CHEST, List.of(),         8,     3,   0.1f, 640),
    VEST            (GearSlot.CHEST, RenderPart.CHEST, List.of(),         6,     2,   0f,   560),
    /**
     * NONE gives no equipment slot, so this piece is only worn through its "uniform" curios slot.
     */
    UNIFORM         (GearSlot.NONE,  RenderPart.BODY,  List.of("uniform"),1,     3,   0.1f, 480),
    LEGGINGS        (GearSlot.LEGS,  RenderPart.LEGS,  List.of(),         6,     3,   0.1f, 600),
    BOOTS           (GearSlot.FEET,  RenderPart.FEET,  List.of(),         3,     3,   0.1f, 520),
    SHOULDERPADS    (GearSlot.NONE,  RenderPart.CHEST, List.of("shoulderpads"), 4, 3, 0.1f, 544),
    /**
     * This row binds to two curios slots, "backpack" and "back", while still using the CHEST
     * equipment slot.
     */
    BACKPACK        (GearSlot.CHEST, RenderPart.CHEST, List.of("backpack", "back"), 1, 0f, 0f, 512),
    BELT            (GearSlot.NONE,  RenderPart.LEGS,  List.of("belt"),    1,    0,   0f,   375),
    GLOVES          (GearSlot.NONE,  RenderPart.CHEST, List.of("hands"),   1,    0,   0f,   325),
    /** No armor points and no curios slots. */
    ACCESSORY       (GearSlot.NONE,  RenderPart.CHEST, List.of(),          0,    0,   0f,   0);

    public final GearSlot slot;
    public final RenderPart renderAs;
    /**
     * Built with List.of, so the list is immutable and any attempt to change it throws.
     */
    public final List<String> curios;
    public final int armor;
    public final float toughness;
    public final float knockbackResistance;
    public final int durability;

    GearCategory(GearSlot slot, RenderPart renderAs, List<String> curios,
                 int armor, float toughness, float knockbackResistance, int durability) {
        this.slot = slot;
        this.renderAs = renderAs;
        this.curios = curios;
        this.armor = armor;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.durability = durability;
    }

    public String translationKey() {
        // Locale.ROOT keeps the lowercasing independent of the system language. For example,
        // SHOULDERPADS gives "category.fracturepoint.shoulderpads".
        return "category.fracturepoint." + name().toLowerCase(Locale.ROOT);
    }
}
