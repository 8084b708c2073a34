/*
 * Turns one GoggleDefinition into a goggles item: stack size, name, tooltip and client renderer
 * all come from the definition held in def. The tooltip resolves the vision mode through
 * PackContent and states whether a battery is needed.
 */
package com.brarira.fracturepoint.item;

import com.brarira.fracturepoint.client.render.GearClientExtensions;
import com.brarira.fracturepoint.pack.GoggleDefinition;
import com.brarira.fracturepoint.pack.PackContent;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Night/thermal goggles, data-driven. Vision mode, battery need, model and texture come
 * from {@link GoggleDefinition}.
 */
public class GogglesItem extends Item {
    private final GoggleDefinition def;

    public GogglesItem(GoggleDefinition definition) {
        super(new Properties().stacksTo(definition.info().stackSize()));
        this.def = definition;
    }

    public GoggleDefinition definition() { return def; }

    @Override
    public Component getName(ItemStack stack) {
        return def.info().name();
    }

    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        def.info().appendLore(tooltip);
        // If PackContent has no vision entry for the definition's mode, the tooltip falls back to
        // the mode's own string form rather than failing.
        var vision = PackContent.vision(def.vision());
        var modeName = vision == null ? Component.literal(def.vision().toString()) : vision.name();
        tooltip.add(Component.translatable("tooltip.fracturepoint.goggles.mode", modeName)
                .withStyle(net.minecraft.ChatFormatting.GREEN));
        // Exactly one battery line is shown, chosen by requiresBattery.
        tooltip.add(Component.translatable(def.requiresBattery()
                        ? "tooltip.fracturepoint.goggles.needs_battery"
                        : "tooltip.fracturepoint.goggles.no_battery")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Model and texture are passed as method references, so the renderer reads them from the
        // definition when it asks; unlike accessories, no item offset is given.
        consumer.accept(GearClientExtensions.centredGeoItem(def::model, def::texture));
    }
}
