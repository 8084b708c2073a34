package com.brarira.fracturepoint.workstation;

import com.brarira.fracturepoint.init.FPRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A shapeless workstation recipe with counted ingredients, crafted over {@link #processTime()}
 * ticks. One class serves every kind; the kind decides the type and serializer. JSON:
 * <pre>
 * {"type": "fracturepoint:ballistics_bench",           (or "fracturepoint:industrial_press")
 *  "ingredients": [{"ingredient": {"item": "fracturepoint:steel_plate"}, "count": 2},
 *                  {"ingredient": {"tag": "c:leathers"}}],
 *  "time": 200,                                         (ticks, default 200)
 *  "result": {"id": "fracturepoint:vest", "count": 1}}  (count defaults to 1)
 * </pre>
 */
public class WorkstationRecipe implements Recipe<WorkstationInput> {

    static final MapCodec<Integer> TIME = Codec.intRange(1, 72000).optionalFieldOf("time", 200);

    private final WorkstationBlock.WorkstationKind kind;
    private final List<SizedIngredient> ingredients;
    private final ItemStack result;
    private final int processTime;

    public WorkstationRecipe(WorkstationBlock.WorkstationKind kind, List<SizedIngredient> ingredients,
                             ItemStack result, int processTime) {
        this.kind = kind;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
        this.processTime = processTime;
    }

    public List<SizedIngredient> sizedIngredients() {
        return ingredients;
    }

    public int processTime() {
        return processTime;
    }

    /** Whether the grid holds every ingredient's count; extra items in the grid don't matter. */
    @Override
    public boolean matches(WorkstationInput input, Level level) {
        List<ItemStack> copies = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) copies.add(input.getItem(i).copy());
        return take(copies);
    }

    /**
     * Takes each ingredient's count from the stacks, earliest slots first, shrinking them in
     * place. Items are shared out so every ingredient is served whenever some sharing can serve
     * them all, and no item counts for two ingredients. False when one falls short.
     */
    boolean take(List<ItemStack> stacks) {
        int[][] used = new int[ingredients.size()][stacks.size()];
        int[] spare = new int[stacks.size()];
        for (int j = 0; j < stacks.size(); j++) spare[j] = stacks.get(j).isEmpty() ? 0 : stacks.get(j).getCount();
        for (int i = 0; i < ingredients.size(); i++) {
            for (int c = 0; c < ingredients.get(i).count(); c++) {
                if (!augment(i, stacks, used, spare, new boolean[stacks.size()])) return false;
            }
        }
        for (int j = 0; j < stacks.size(); j++) {
            if (!stacks.get(j).isEmpty()) stacks.get(j).shrink(stacks.get(j).getCount() - spare[j]);
        }
        return true;
    }

    /** Finds one more item for ingredient i, moving other ingredients to other stacks if needed. */
    private boolean augment(int i, List<ItemStack> stacks, int[][] used, int[] spare, boolean[] seen) {
        for (int j = 0; j < stacks.size(); j++) {
            if (seen[j] || stacks.get(j).isEmpty() || !ingredients.get(i).ingredient().test(stacks.get(j))) continue;
            seen[j] = true;
            if (spare[j] > 0) {
                spare[j]--;
                used[i][j]++;
                return true;
            }
            for (int k = 0; k < used.length; k++) {
                if (used[k][j] > 0 && augment(k, stacks, used, spare, seen)) {
                    used[k][j]--;
                    used[i][j]++;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(WorkstationInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    /** Shapeless, so any grid size will do. */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    /** The provider isn't needed; EMI and REI pass null. */
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return switch (kind) {
            case INDUSTRIAL_PRESS -> FPRecipes.INDUSTRIAL_PRESS.get();
            case BALLISTICS_BENCH -> FPRecipes.BALLISTICS_BENCH.get();
        };
    }

    @Override
    public RecipeType<?> getType() {
        return FPRecipes.typeFor(kind);
    }

    /** The serializer for one kind's plain recipes: the JSON above, and the same over the network. */
    public static RecipeSerializer<WorkstationRecipe> serializer(WorkstationBlock.WorkstationKind kind) {
        return new Serializer<>(RecordCodecBuilder.mapCodec(i -> i.group(
                        SizedIngredient.CODEC.listOf().fieldOf("ingredients").forGetter(WorkstationRecipe::sizedIngredients),
                        ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result),
                        TIME.forGetter(WorkstationRecipe::processTime)
                ).apply(i, (ingredients, result, time) -> new WorkstationRecipe(kind, ingredients, result, time))),
                StreamCodec.composite(
                        SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), WorkstationRecipe::sizedIngredients,
                        ItemStack.STREAM_CODEC, r -> r.result,
                        ByteBufCodecs.VAR_INT, WorkstationRecipe::processTime,
                        (ingredients, result, time) -> new WorkstationRecipe(kind, ingredients, result, time)));
    }

    /** A serializer is just its two codecs. */
    public record Serializer<T extends WorkstationRecipe>(MapCodec<T> codec,
                                                         StreamCodec<RegistryFriendlyByteBuf, T> streamCodec)
            implements RecipeSerializer<T> {
    }
}
