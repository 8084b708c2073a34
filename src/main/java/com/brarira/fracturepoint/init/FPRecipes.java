package com.brarira.fracturepoint.init;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.workstation.BatteryChargeRecipe;
import com.brarira.fracturepoint.workstation.WorkstationBlock;
import com.brarira.fracturepoint.workstation.WorkstationRecipe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Workstation recipe types and serializers. Each kind's type and serializer share the kind's
 * name, so a recipe's "type" in JSON names the station that crafts it.
 */
public final class FPRecipes {

    public static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister
            .create(BuiltInRegistries.RECIPE_TYPE, "fracturepoint");

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister
            .create(BuiltInRegistries.RECIPE_SERIALIZER, "fracturepoint");

    public static final DeferredHolder<RecipeType<?>, RecipeType<WorkstationRecipe>> INDUSTRIAL_PRESS_TYPE =
            TYPES.register("industrial_press", () -> RecipeType.simple(FracturePoint.id("industrial_press")));

    public static final DeferredHolder<RecipeType<?>, RecipeType<WorkstationRecipe>> BALLISTICS_BENCH_TYPE =
            TYPES.register("ballistics_bench", () -> RecipeType.simple(FracturePoint.id("ballistics_bench")));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<WorkstationRecipe>> INDUSTRIAL_PRESS =
            SERIALIZERS.register("industrial_press",
                    () -> WorkstationRecipe.serializer(WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS));

    /** Pack recipes without a "type" are written with this one by PackResourceProvider. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<WorkstationRecipe>> BALLISTICS_BENCH =
            SERIALIZERS.register("ballistics_bench",
                    () -> WorkstationRecipe.serializer(WorkstationBlock.WorkstationKind.BALLISTICS_BENCH));

    /** Battery charging is a press recipe with its own JSON shape. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BatteryChargeRecipe>> BATTERY_CHARGE =
            SERIALIZERS.register("battery_charge", () -> new WorkstationRecipe.Serializer<>(
                    BatteryChargeRecipe.CODEC, BatteryChargeRecipe.STREAM_CODEC));

    private FPRecipes() {
    }

    /** Like FPBlocks.typeFor: no default, so a new kind fails to compile until it has a type. */
    public static RecipeType<WorkstationRecipe> typeFor(WorkstationBlock.WorkstationKind kind) {
        return switch (kind) {
            case INDUSTRIAL_PRESS -> INDUSTRIAL_PRESS_TYPE.get();
            case BALLISTICS_BENCH -> BALLISTICS_BENCH_TYPE.get();
        };
    }
}
