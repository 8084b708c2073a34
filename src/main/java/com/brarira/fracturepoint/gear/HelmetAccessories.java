package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.item.AccessoryItem;
import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.AccessoryDefinition;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;

import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Accessories that mount on a helmet.
 *
 * Which mounts a helmet has, and what fits each, comes from its definition.
 * Fitted accessories, their tilt and the lamp switch are stored on the
 * helmet stack.
 */
public final class HelmetAccessories {
    private HelmetAccessories() {}

    /** Key prefix for the accessory fitted in a slot. */
    private static final String PREFIX = "fp_accessory_";

    /** Key prefix for a slot's tilt angle. */
    private static final String TILT = "fp_accessory_tilt_";

    /** The lamp switch, only of interest to accessories where {@code lamp} is non-null. */
    private static final String LIGHT_ON = "fp_accessory_light_on";

    /**
     * The helmet's mounting points. Empty => none. Resolved
     * from its definition.
     */
    public static List<ArmorDefinition.AccessorySlot> slots(ItemStack helmet) {
        // An empty stack has no mounts, so no definition lookup is made for it.
        if (helmet.isEmpty()) return List.of();
        ArmorDefinition definition = Gear.of(helmet);
        return definition == null ? List.of() : definition.accessories();
    }

    /** The definition carried by an accessory item, {@code null} for none. */
    @Nullable
    public static AccessoryDefinition definition(ItemStack stack) {
        return stack.getItem() instanceof AccessoryItem item ? item.definition() : null;
    }

    /** Whether {@code offered} belongs in {@code slot}. */
    public static boolean accepts(@Nullable ArmorDefinition.AccessorySlot slot, ItemStack offered) {
        AccessoryDefinition definition = definition(offered);
        // A null slot or a stack that is not an accessory item is never accepted.
        return slot != null && definition != null && slot.accepts().containsKey(definition.kind());
    }

    /**
     * The accessory actually mounted in {@code slot}, or
     * {@code null}. Requires the slot to be available, and re-checks the kind
     * against the slot, so a stray accessory doesn't count.
     */
    @Nullable
    public static AccessoryDefinition fitted(ItemStack helmet, ArmorDefinition.AccessorySlot slot) {
        if (!available(helmet, slot)) return null;
        // The stored stack is checked against the slot again, so an item of a kind the slot no
        // longer accepts counts as not fitted.
        AccessoryDefinition definition = definition(get(helmet, slot.id()));
        return definition != null && slot.accepts().containsKey(definition.kind()) ? definition : null;
    }

    /**
     * A slot is usable only when it requires no other slot, or the slot it
     * requires has an accessory fitted.
     */
    public static boolean available(ItemStack helmet, ArmorDefinition.AccessorySlot slot) {
        // A slot that requires another is usable only while the required slot holds an accessory
        // that counts as fitted.
        if (slot.requires().isEmpty()) return true;
        ArmorDefinition.AccessorySlot under = slot(helmet, slot.requires());
        return under != null && fitted(helmet, under) != null;
    }

    /**
     * The first slot that requires {@code slot} and has something fitted,
     * or {@code null} when nothing depends on it.
     */
    @Nullable
    public static ArmorDefinition.AccessorySlot heldBy(ItemStack helmet, ArmorDefinition.AccessorySlot slot) {
        for (ArmorDefinition.AccessorySlot other : slots(helmet)) {
            // This reads the raw stored stack rather than fitted(), so any item stored in a
            // dependent slot holds its base slot in place.
            if (other.requires().equals(slot.id()) && !get(helmet, other.id()).isEmpty()) {
                return other;
            }
        }
        return null;
    }

    /** The slot with {@code id}, if the helmet has one. */
    @Nullable
    public static ArmorDefinition.AccessorySlot slot(ItemStack helmet, String id) {
        for (ArmorDefinition.AccessorySlot slot : slots(helmet)) {
            if (slot.id().equals(id)) return slot;
        }
        return null;
    }

    /** The tilt stored for one slot, {@code 0} when unset. */
    public static float tilt(ItemStack helmet, String slot) {
        CompoundTag tag = StackData.tag(helmet);
        return tag == null ? 0f : tag.getFloat(TILT + slot);
    }

    /** Writes or clears the tilt for one slot. */
    public static void setTilt(ItemStack helmet, String slot, float tilt) {
        // Zero is stored by removing the key, which tilt() already reads as 0.
        if (tilt == 0f) {
            // Clearing only edits a stack that already has data.
            if (StackData.tag(helmet) != null) StackData.edit(helmet, nbt -> nbt.remove(TILT + slot));
            return;
        }
        StackData.edit(helmet, nbt -> nbt.putFloat(TILT + slot, tilt));
    }

    /**
     * Tilts one slot's accessory by {@code delta}, clamped to its limit and
     * rounded to half steps; a zero delta resets it. False when the fitted
     * accessory can't tilt.
     */
    public static boolean nudgeTilt(ItemStack helmet, ArmorDefinition.AccessorySlot slot, float delta) {
        AccessoryDefinition accessory = fitted(helmet, slot);
        if (accessory == null || accessory.tiltLimit() <= 0f) return false;
        float limit = accessory.tiltLimit();
        // A zero delta resets the tilt; otherwise the sum is rounded to half steps before
        // clamping. For example, 2.3 + 0.4 = 2.7, doubled is 5.4, rounds to 5, giving 2.5; with a
        // limit of 2 it ends at 2.
        float tilt = delta == 0f ? 0f
            : Math.round((tilt(helmet, slot.id()) + delta) * 2f) / 2f; 
        setTilt(helmet, slot.id(), Math.max(-limit, Math.min(limit, tilt)));
        return true;
    }

    /** The accessory mounted in a slot, or empty. */
    public static ItemStack get(ItemStack helmet, String slot) {
        return StackData.fitted(helmet, PREFIX + slot);
    }

    /** Mounts a single item in one slot, or clears it. {@link #fit} checks whether it fits. */
    public static void set(ItemStack helmet, String slot, ItemStack accessory) {
        // Emptying a slot also clears its tilt, so the next accessory mounted there starts level.
        if (accessory.isEmpty()) setTilt(helmet, slot, 0f);
        // Only one item is ever stored, whatever the count of the given stack.
        ItemStack one = accessory.isEmpty() ? ItemStack.EMPTY : accessory.copyWithCount(1);
        StackData.setFitted(helmet, PREFIX + slot, one);
    }

    /**
     * Fits one accessory into the first free slot it's accepted in.
     * Mutates {@code offered} (count - 1). Returns false if it didn't fit
     * anywhere.
     */
    public static boolean fit(ItemStack helmet, ItemStack offered) {
        for (ArmorDefinition.AccessorySlot slot : slots(helmet)) {
            // Skips slots of the wrong kind, slots whose required slot is empty, and slots already
            // holding something.
            if (!accepts(slot, offered) || !available(helmet, slot)
                || !get(helmet, slot.id()).isEmpty()) {
                continue;
            }
            set(helmet, slot.id(), offered.split(1));
            return true;
        }
        return false;
    }

    /**
     * Removes the last fitted accessory that no other fitted accessory
     * depends on, or returns empty.
     */
    public static ItemStack takeLast(ItemStack helmet) {
        List<ArmorDefinition.AccessorySlot> slots = slots(helmet);
        // Walks from the last slot back. A slot that a filled slot depends on is skipped, so
        // removing it never leaves a dependent stranded.
        for (int i = slots.size() - 1; i >= 0; i--) {
            ItemStack fitted = get(helmet, slots.get(i).id());
            if (!fitted.isEmpty() && heldBy(helmet, slots.get(i)) == null) {
                set(helmet, slots.get(i).id(), ItemStack.EMPTY);
                return fitted;
            }
        }
        return ItemStack.EMPTY;
    }

    /** The slot holding the helmet's fitted lamp, {@code null} without one. */
    @Nullable
    public static ArmorDefinition.AccessorySlot lampSlot(ItemStack helmet) {
        for (ArmorDefinition.AccessorySlot slot : slots(helmet)) {
            AccessoryDefinition fitted = fitted(helmet, slot);
            if (fitted != null && fitted.lamp() != null) return slot;
        }
        return null;
    }

    /** Whether the helmet's lamp is switched on. */
    public static boolean lightOn(ItemStack helmet) {
        CompoundTag tag = StackData.tag(helmet);
        return tag != null && tag.getBoolean(LIGHT_ON);
    }

    /** Stores whether the helmet's lamp is switched on. */
    public static void setLightOn(ItemStack helmet, boolean on) {
        // Off is stored by removing the key, which lightOn() reads as false. Taking the lamp off
        // does not touch this flag.
        if (on) StackData.edit(helmet, tag -> tag.putBoolean(LIGHT_ON, true));
        else if (StackData.tag(helmet) != null) StackData.edit(helmet, tag -> tag.remove(LIGHT_ON));
    }

    /**
     * Flips the helmet's lamp. Returns whether there was one to flip.
     */
    public static boolean toggleLight(ItemStack helmet) {
        // Flips only while a lamp counts as fitted, so the switch cannot change with no lamp
        // mounted.
        if (helmet.isEmpty() || lampSlot(helmet) == null) return false;
        setLightOn(helmet, !lightOn(helmet));
        return true;
    }

    /** Toggles the lamp on the player's worn helmet and plays a click. */
    public static void toggleLight(ServerPlayer player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!toggleLight(helmet)) return;
        // The state is read after the flip: a higher click for on (1.8) and a lower one for off
        // (1.5).
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
            SoundEvents.LEVER_CLICK, SoundSource.PLAYERS, 0.25f, lightOn(helmet) ? 1.8f : 1.5f);
    }

    /** Display name for an accessory kind, translation keyed by the kind's id. */
    public static Component kindName(String kind) {
        // Falls back to the kind id with underscores as spaces, e.g. "side_rail" becomes "side
        // rail".
        return Component.translatableWithFallback(
            "tooltip.fracturepoint.accessory.kind." + kind, kind.replace('_', ' '));
    }

    /** Display name for a mount point, translation keyed by the slot's id. */
    public static Component slotName(String id) {
        String fallback = id.replace('_', ' ');
        // Capitalises the first letter, e.g. "chin_mount" becomes "Chin mount". The empty check
        // keeps substring off an empty id.
        fallback = fallback.isEmpty() ? fallback : fallback.substring(0, 1).toUpperCase(Locale.ROOT) + fallback.substring(1);
        return Component.translatableWithFallback("gui.fracturepoint.bench.fitting." + id, fallback);
    }
}
