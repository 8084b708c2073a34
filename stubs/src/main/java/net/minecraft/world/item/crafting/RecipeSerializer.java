// Stand-in for Minecraft's RecipeSerializer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

/** Reads a recipe from its JSON (the map codec) and from the network. */
public interface RecipeSerializer<T extends Recipe<?>> {
    MapCodec<T> codec();
}
