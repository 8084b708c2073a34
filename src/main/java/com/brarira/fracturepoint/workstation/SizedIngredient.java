package com.brarira.fracturepoint.workstation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * An ingredient wanted {@code count} times, summed over the whole grid. JSON:
 * {@code {"ingredient": {"item": "minecraft:iron_ingot"}, "count": 4}}; "ingredient" takes an
 * item, a tag or a list of them, and "count" defaults to 1.
 */
public record SizedIngredient(Ingredient ingredient, int count) {

    public static final Codec<SizedIngredient> CODEC = RecordCodecBuilder.create(i -> i.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(SizedIngredient::ingredient),
            Codec.intRange(1, 9999).optionalFieldOf("count", 1).forGetter(SizedIngredient::count)
    ).apply(i, SizedIngredient::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, SizedIngredient> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, SizedIngredient::ingredient,
            ByteBufCodecs.VAR_INT, SizedIngredient::count,
            SizedIngredient::new);

    /** Every item the ingredient accepts, each stack holding the count wanted. */
    public ItemStack[] displayStacks() {
        ItemStack[] stacks = ingredient.getItems().clone();
        for (int i = 0; i < stacks.length; i++) stacks[i] = stacks[i].copyWithCount(count);
        return stacks;
    }
}
