package com.brarira.fracturepoint.workstation;

import com.brarira.fracturepoint.init.FPItems;
import com.brarira.fracturepoint.init.FPRecipes;
import com.brarira.fracturepoint.item.BatteryItem;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * A press recipe that charges an nvg_battery: the battery plus its catalyst go in, the same
 * battery comes out holding {@code energyPerCatalyst} FE more for every catalyst item used. JSON:
 * <pre>
 * {"type": "fracturepoint:battery_charge",
 *  "catalyst": {"ingredient": {"item": "minecraft:redstone"}, "count": 1},
 *  "energy_per_catalyst": 10000,
 *  "time": 100}
 * </pre>
 */
public class BatteryChargeRecipe extends WorkstationRecipe {

    public static final MapCodec<BatteryChargeRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            SizedIngredient.CODEC.fieldOf("catalyst").forGetter(BatteryChargeRecipe::catalyst),
            Codec.intRange(1, BatteryItem.CAPACITY).fieldOf("energy_per_catalyst")
                    .forGetter(BatteryChargeRecipe::energyPerCatalyst),
            TIME.forGetter(r -> r.processTime())
    ).apply(i, BatteryChargeRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, BatteryChargeRecipe> STREAM_CODEC = StreamCodec.composite(
            SizedIngredient.STREAM_CODEC, BatteryChargeRecipe::catalyst,
            ByteBufCodecs.VAR_INT, BatteryChargeRecipe::energyPerCatalyst,
            ByteBufCodecs.VAR_INT, r -> r.processTime(),
            BatteryChargeRecipe::new);

    private final int energyPerCatalyst;

    public BatteryChargeRecipe(SizedIngredient catalyst, int energyPerCatalyst, int processTime) {
        // The battery is the first ingredient and the result, so EMI and REI show it going in and
        // coming out; the result shown is a fresh battery, which is a full one.
        super(WorkstationBlock.WorkstationKind.INDUSTRIAL_PRESS,
                List.of(new SizedIngredient(Ingredient.of(FPItems.BATTERY.get()), 1), catalyst),
                new ItemStack(FPItems.BATTERY.get()), processTime);
        this.energyPerCatalyst = energyPerCatalyst;
    }

    public SizedIngredient catalyst() {
        return sizedIngredients().get(1);
    }

    public int energyPerCatalyst() {
        return energyPerCatalyst;
    }

    /** A full battery doesn't match, so catalysts are never burnt for nothing. */
    @Override
    public boolean matches(WorkstationInput input, Level level) {
        ItemStack battery = battery(input);
        return !battery.isEmpty() && BatteryItem.energy(battery) < BatteryItem.CAPACITY && super.matches(input, level);
    }

    /** The grid's battery, keeping its data, with the charge added (capped at capacity). */
    @Override
    public ItemStack assemble(WorkstationInput input, HolderLookup.Provider registries) {
        ItemStack battery = battery(input).copyWithCount(1);
        BatteryItem.setEnergy(battery, BatteryItem.energy(battery) + energyPerCatalyst * catalyst().count());
        return battery;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return FPRecipes.BATTERY_CHARGE.get();
    }

    /** The first battery in the grid: the same one take() consumes. */
    private static ItemStack battery(WorkstationInput input) {
        for (int i = 0; i < input.size(); i++) {
            if (input.getItem(i).getItem() instanceof BatteryItem) return input.getItem(i);
        }
        return ItemStack.EMPTY;
    }
}
