/*
 * Adds setters for Slot's final x and y fields; @Mutable removes final, so a slot's screen
 * position can change after construction.
 */
package com.brarira.fracturepoint.mixin.client;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Slot.class)
public interface SlotAccessor {

    @Mutable
    @Accessor("x")
    void fracturepoint$setX(int x);

    @Mutable
    @Accessor("y")
    void fracturepoint$setY(int y);
}
