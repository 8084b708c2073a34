// Stand-in for REI's EntryStacks (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.common.util;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import me.shedaniel.rei.api.common.entry.EntryStack;

/** Entry stacks of item stacks. */
public final class EntryStacks {
    public static EntryStack<ItemStack> of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static EntryStack<ItemStack> of(ItemStack stack) {
        return new EntryStack<>(stack);
    }
}
