// Stand-in for Minecraft's SlotAccess (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** A read/write handle on one stack position (a slot, the cursor...). */
public interface SlotAccess {
    boolean set(ItemStack stack);
}
