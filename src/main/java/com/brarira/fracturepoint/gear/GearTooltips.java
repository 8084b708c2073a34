/*
 * Builds tooltip lines and a tooltip image for gear stacks. appendGear adds category, storage,
 * visor and patch lines only when the stack has a gear definition, then runs the plate, goggle and
 * filter helpers, each of which adds nothing unless its own check on the stack passes. image picks
 * one grid source: a storage handler first, otherwise a goggle mount, otherwise no image.
 */
package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.fracturepoint.pack.GearSlot;
import com.brarira.fracturepoint.plate.PlateCarrier;
import com.brarira.fracturepoint.plate.PlateData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Tooltip assembly for fitted gear: worn pieces, plates in their carrier, and
 * goggles/filter state in helmet and mask. Stored items can also be shown as
 * an item grid.
 */
public final class GearTooltips {

    private GearTooltips() {
    }

    /** Custom tooltip body: the contained items drawn in a little grid. */
    public record StoredItemsTooltip(List<ItemStack> items, int columns) implements TooltipComponent {
    }

    /** Everything worth knowing about a fitted piece, as tooltip lines. */
    public static void appendGear(ItemStack stack, List<Component> tooltip) {
        ArmorDefinition def = Gear.of(stack);
        if (def != null) {
            MutableComponent where = Component.translatable(def.category().translationKey());
            // The " - none" suffix marks a piece that declares neither a curios slot nor an armor
            // slot.
            if (def.curios().isEmpty() && def.slot() == GearSlot.NONE) {
                where.append(Component.literal(" - none"));
            }
            tooltip.add(where.withStyle(ChatFormatting.DARK_GRAY));

            // Reports unlocked slots, current upgrade tier and the spec's maximum tier, for
            // example 6 slots at tier 2 of 3.
            if (def.storage() != null) {
                GearStorage.of(stack).ifPresent(storage -> tooltip.add(Component
                        .translatable("tooltip.fracturepoint.storage",
                                storage.unlockedSlots(), GearStorage.tier(stack),
                                storage.spec().maxTier())
                        .withStyle(ChatFormatting.GRAY)));
            }
            // Pieces with a toggle show whether the visor is currently open or closed.
            if (def.toggle() != null) {
                tooltip.add(Component
                        .translatable(Visor.isOpen(stack)
                                ? "tooltip.fracturepoint.visor.open"
                                : "tooltip.fracturepoint.visor.closed")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            // Shows fitted patches against available patch slots, for example 2 of 4.
            if (!def.patchSlots().isEmpty()) {
                tooltip.add(Component.translatable("tooltip.fracturepoint.patches",
                        PatchSlots.patches(stack).size(), def.patchSlots().size())
                        .withStyle(ChatFormatting.GRAY));
            }
        }

        // These run even without a gear definition, since each helper checks for a carrier, goggle
        // helmet or respirator itself.
        appendPlates(stack, tooltip);
        appendGoggles(stack, tooltip);
        appendFilter(stack, tooltip);
    }

    public static void appendPlates(ItemStack chest, List<Component> tooltip) {
        if (!PlateCarrier.isCarrier(chest)) return;
        tooltip.add(Component.translatable("tooltip.fracturepoint.carrier").withStyle(ChatFormatting.BLUE));
        // Only sides the carrier has get a line; a side with no plate, or a plate missing its tier
        // or material definition, is shown as empty with a blank durability argument.
        for (PlateCarrier.Side side : PlateCarrier.Side.values()) {
            if (!PlateCarrier.hasSide(chest, side)) continue;
            PlateData plate = PlateCarrier.get(chest, side);
            String key = side == PlateCarrier.Side.FRONT
                    ? "tooltip.fracturepoint.carrier.front" : "tooltip.fracturepoint.carrier.back";
            if (plate == null || plate.tierDefinition() == null || plate.materialDefinition() == null) {
                tooltip.add(Component.translatable(key,
                        Component.translatable("tooltip.fracturepoint.carrier.empty"),
                        "")
                        .withStyle(ChatFormatting.GRAY));
                continue;
            }
            // Durability is rounded to whole numbers and turns red once the plate is broken.
            tooltip.add(Component.translatable(key, plate.tierDefinition().name(),
                    Component.literal(Math.round(plate.durability()) + "/"
                                    + Math.round(plate.maxDurability()))
                            .withStyle(plate.isBroken() ? ChatFormatting.RED : ChatFormatting.WHITE))
                    .withStyle(ChatFormatting.GRAY));
        }
        float weight = 0f;
        float speedPenalty = 0f;
        // Every plate with a material adds its weight, but only unbroken plates add their speed
        // modifier, so a broken plate still weighs but no longer slows.
        for (PlateCarrier.Side side : PlateCarrier.Side.values()) {
            PlateData plate = PlateCarrier.get(chest, side);
            if (plate == null || plate.materialDefinition() == null) continue;
            weight += plate.materialDefinition().weight();
            if (!plate.isBroken()) speedPenalty += plate.materialDefinition().speedModifier();
        }
        // Weight is shown to one decimal and the penalty as a one-decimal percentage: weight 3.46
        // gives round(34.6)/10 = 3.5, and a modifier of 0.0375 gives round(37.5)/10 = 3.8%.
        if (weight > 0 || speedPenalty != 0f) {
            tooltip.add(Component.translatable("tooltip.fracturepoint.carrier.load",
                            Math.round(weight * 10f) / 10f,
                            (Math.round(speedPenalty * 1000f) / 10f) + "%")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    public static void appendGoggles(ItemStack helmet, List<Component> tooltip) {
        if (!GoggleMount.canMount(helmet)) return;
        ItemStack goggles = GoggleMount.goggles(helmet);
        tooltip.add(Component.translatable("tooltip.fracturepoint.mount.goggles",
                        goggles.isEmpty()
                                ? Component.translatable("tooltip.fracturepoint.mount.none")
                                : goggles.getHoverName())
                .withStyle(ChatFormatting.GRAY));
        // Charge is a whole percentage of BatteryItem.CAPACITY, so a battery holding three
        // quarters of that capacity reads 75%.
        ItemStack battery = GoggleMount.battery(helmet);
        tooltip.add(Component.translatable("tooltip.fracturepoint.mount.battery",
                        battery.isEmpty()
                                ? Component.translatable("tooltip.fracturepoint.mount.none")
                                : Component.literal(Math.round(100f
                                                * BatteryItem.energy(battery) / BatteryItem.CAPACITY) + "%"))
                .withStyle(ChatFormatting.GRAY));
    }

    public static void appendFilter(ItemStack mask, List<Component> tooltip) {
        if (!Respirator.isRespirator(mask)) return;
        // A negative count shows "none"; any count of zero or below also turns the line red,
        // flagging a missing or spent filter.
        int left = Respirator.filterLeft(mask);
        tooltip.add(Component.translatable("tooltip.fracturepoint.filter.mask",
                        left < 0
                                ? Component.translatable("tooltip.fracturepoint.mount.none")
                                : Component.literal(
                                        Math.round(100f * left / Respirator.capacity(mask)) + "%"))
                .withStyle(left <= 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
    }

    /** The rendered item grid for tooltip images, where applicable. */
    public static Optional<TooltipComponent> image(ItemStack stack) {
        List<ItemStack> shown = new ArrayList<>();
        int columns;
        Optional<GearStorage> storage = GearStorage.of(stack);
        if (storage.isPresent()) {
            // Only unlocked slots are drawn, so items left in locked slots do not appear in the
            // grid.
            for (int i = 0; i < storage.get().unlockedSlots(); i++) {
                shown.add(storage.get().getStackInSlot(i));
            }
            // Columns follow the slot count clamped to 1..9: 4 unlocked slots give 4 columns, 12
            // give 9, and 0 still give 1.
            columns = Math.min(9, Math.max(1, shown.size()));
        } else if (GoggleMount.canMount(stack)) {
            // Goggle helmets always show two cells, goggles then battery, even when either is
            // empty.
            shown.add(GoggleMount.goggles(stack));
            shown.add(GoggleMount.battery(stack));
            columns = 2;
        } else {
            // Stacks with neither storage nor a goggle mount get no image.
            return Optional.empty();
        }
        // The copy gives the tooltip its own unmodifiable list of the shown stacks.
        return Optional.of(new StoredItemsTooltip(List.copyOf(shown), columns));
    }
}
