package com.brarira.fracturepoint.client.gui;

import com.brarira.fracturepoint.client.vision.VisionClient;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.pack.PackContent;
import com.brarira.fracturepoint.plate.PlateActions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.neoforge.client.IItemDecorator;

/**
 * Small bars on gear icons: battery charge on goggles, contents on storage gear,
 * and remaining integrity on plates. Each is an {@link IItemDecorator}, so they
 * draw wherever items render as GUI icons. Each returns false.
 */
public final class GearDecorations {
    private GearDecorations() {
    }

    /** Headgear battery charge (red to green); uses VisionClient's live energy for the equipped stack. */
    public static final IItemDecorator BATTERY = (graphics, font, stack, x, y) -> {
        if (!GoggleMount.hasBattery(stack)) return false;
        int energy = BatteryItem.energy(GoggleMount.battery(stack));
        var player = Minecraft.getInstance().player;
        // Live energy applies only when this exact stack instance is the worn helmet and
        // VisionClient reports a value of 0 or more.
        if (player != null && VisionClient.active() != null && VisionClient.liveEnergy() >= 0
                && player.getItemBySlot(EquipmentSlot.HEAD) == stack) {
            energy = VisionClient.liveEnergy();
        }
        // 50000 is treated as full. f = 0.25 gives red 255 and green 127; f = 0.5 gives 255 and
        // 255, which is yellow.
        float f = energy / 50000.0F;
        int red = (int) (255 * Math.min(1, 2 * (1 - f)));
        int green = (int) (255 * Math.min(1, 2 * f));
        bar(graphics, x, y, f, 0xFF000000 | (red << 16) | (green << 8));
        return false;
    };

    /** Storage contents: bar shows how full the unlocked slots are. */
    public static final IItemDecorator STORAGE = (graphics, font, stack, x, y) -> {
        var store = com.brarira.fracturepoint.gear.GearStorage.of(stack);
        if (store.isEmpty()) return false;
        int count = store.get().totalCount();
        if (count <= 0) return false;
        // At least 1, so a store with no unlocked slots cannot divide by zero.
        int capacity = Math.max(1, store.get().unlockedSlots() * store.get().spec().maxStack());
        // At least 0.08, so a store holding very little still shows a visible sliver.
        bar(graphics, x, y, Math.max(0.08F, (float) count / capacity), 0xFF6666FF);
        return false;
    };

    /** Plates: remaining integrity as a green-to-red bar, hidden at full integrity. */
    public static final IItemDecorator PLATE = (graphics, font, stack, x, y) -> {
        var insert = com.brarira.fracturepoint.plate.PlateActions.plateOf(stack);
        if (insert == null) return false;
        var material = PackContent.material(insert.material());
        if (material == null) return false;
        float f = PlateActions.durability(stack, material) / material.durability();
        if (f >= 1) return false;
        int red = (int) (255 * Math.min(1, 2 * (1 - f)));
        int green = (int) (255 * Math.min(1, 2 * f));
        // Rows 13–14 sit just below the shared bar's rows 11–12.
        graphics.fill(RenderType.guiOverlay(), x + 2, y + 13, x + 15, y + 15, 0xFF000000);
        graphics.fill(RenderType.guiOverlay(), x + 2, y + 13, x + 2 + Math.round(13 * f), y + 14,
                0xFF000000 | (red << 16) | (green << 8));
        return false;
    };

    private static void bar(GuiGraphics graphics, int x, int y, float f, int color) {
        // Clamped to 1–13 px, so even zero charge shows one pixel. f = 0.5 gives round(6.5) = 7.
        int width = Math.max(1, Math.min(13, Math.round(13 * f)));
        graphics.fill(RenderType.guiOverlay(), x + 2, y + 11, x + 15, y + 13, 0xFF000000);
        graphics.fill(RenderType.guiOverlay(), x + 2, y + 11, x + 2 + width, y + 12, color);
    }
}
