package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Toggleable visor state for helmets whose definition declares a toggle.
 *  The open state is a boolean flag on the stack, absent when closed. */
public final class Visor {

    private static final String OPEN = "helmet_top_open";

    private Visor() {}

    public static ArmorDefinition.Toggle toggle(ItemStack stack) {
        ArmorDefinition armor = Gear.of(stack);
        // Null when the stack has no armor definition.
        return armor != null ? armor.toggle() : null;
    }

    public static boolean isOpen(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        // A missing flag reads as false, so closed is the default.
        return tag != null && tag.getBoolean(OPEN);
    }

    public static void setOpen(ItemStack stack, boolean open) {
        // Skips the tag write when the state would not change.
        if (open == isOpen(stack)) return; // nothing to change
        StackData.edit(stack, tag -> {
            // Closing removes the flag instead of storing false, so closed stacks carry no flag.
            if (open) tag.putBoolean(OPEN, true);
            else tag.remove(OPEN);
        });
    }

    /** True when the helmet on {@code entity}'s head is open and its toggle
     *  declares that it disables vision when open. */
    public static boolean blocksVision(LivingEntity entity) {
        ItemStack helmet = entity.getItemBySlot(EquipmentSlot.HEAD);
        ArmorDefinition.Toggle toggle = toggle(helmet);
        return toggle != null && toggle.disablesVisionWhenOpen() && isOpen(helmet);
    }
}
