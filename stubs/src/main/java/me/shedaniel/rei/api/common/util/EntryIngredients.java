// Stand-in for REI's EntryIngredients (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.common.util;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import me.shedaniel.rei.api.common.entry.EntryIngredient;

/** Entry ingredients of item stacks. */
public final class EntryIngredients {
    public static EntryIngredient of(ItemStack stack) {
        return new EntryIngredient(List.of(EntryStacks.of(stack)));
    }

    public static EntryIngredient ofItemStacks(Collection<ItemStack> stacks) {
        return new EntryIngredient(stacks.stream().map(EntryStacks::of).toList());
    }
}
