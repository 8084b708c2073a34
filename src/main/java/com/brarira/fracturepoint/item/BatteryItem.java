package com.brarira.fracturepoint.item;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Rechargeable battery. Stores up to {@link #CAPACITY} FE in the stack's data under
 * {@code BatteryEnergy} and exposes itself through the item energy capability so it can
 * be charged.
 */
public class BatteryItem extends Item {
    public static final int CAPACITY = 50_000;

    public BatteryItem() {
        super(new Properties().stacksTo(1));
    }

    /** Stored energy in FE. A fresh battery carries a full charge. */
    public static int energy(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        // No stored value means a full charge, so a new battery starts at 50,000 FE.
        if (tag == null || !tag.contains(ENERGY)) return CAPACITY;
        // Stored values outside 0..CAPACITY read as the nearest bound.
        return Math.max(0, Math.min(CAPACITY, tag.getInt(ENERGY)));
    }

    public static void setEnergy(ItemStack stack, int energy) {
        // Writes are clamped to 0..CAPACITY as well, so callers may pass any int.
        StackData.edit(stack, t -> t.putInt(ENERGY, Math.max(0, Math.min(CAPACITY, energy))));
    }

    private static final String ENERGY = "BatteryEnergy";

    /** Registers the item energy capability for the given battery item. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event, Item battery) {
        // A fresh Storage view per query. The charge itself lives only in the stack's data.
        event.registerItem(Capabilities.EnergyStorage.ITEM, (stack, ctx) -> new Storage(stack), battery);
    }

    /** Cannot be stored inside other items. */
    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is hidden at full charge, including on a battery that has never stored a value.
        return energy(stack) < CAPACITY;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar spans 0 to 13 pixels. At 25,000 FE, 13 × 0.5 = 6.5 rounds to 7.
        return Math.round(13.0F * energy(stack) / CAPACITY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        float charge = energy(stack) / (float) CAPACITY;
        // Red fades out and green fades in: full charge is pure green, half is yellow (both 255),
        // empty is pure red.
        return ((int) (255 * Math.min(1, 2 * (1 - charge))) << 16) | ((int) (255 * Math.min(1, 2 * charge)) << 8);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        int energy = energy(stack);
        tooltip.add(Component.literal(energy + " / " + CAPACITY + " FE")
                .withStyle(energy > CAPACITY / 4 ? net.minecraft.ChatFormatting.GREEN
                        : net.minecraft.ChatFormatting.RED));
    }

    /** Accepts energy into the stack's stored charge; never gives any out. */
    private record Storage(ItemStack stack) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // Accepts only what fits. At 45,000 FE, an offer of 10,000 accepts 5,000.
            int accepted = Math.min(amount, CAPACITY - energy(stack));
            // A simulated receive reports the amount without changing the stack.
            if (accepted > 0 && !simulate) setEnergy(stack, energy(stack) + accepted);
            return accepted;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            return 0; // a cell is not a power source to other machines
        }

        @Override
        public int getEnergyStored() {
            return energy(stack);
        }

        @Override
        public int getMaxEnergyStored() {
            return CAPACITY;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
