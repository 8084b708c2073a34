/*
 * Turns one AccessoryDefinition into a helmet accessory item: the stack size, display name,
 * tooltip and client renderer all read from the definition held in def, so every accessory shares
 * this class and differs only in its data.
 */
package com.brarira.fracturepoint.item;

import com.brarira.fracturepoint.client.render.GearClientExtensions;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.pack.AccessoryDefinition;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Generic helmet accessory. Kind, model and texture come from {@link AccessoryDefinition}. */
public class AccessoryItem extends Item {
    private final AccessoryDefinition def;

    public AccessoryItem(AccessoryDefinition definition) {
        // Stack size is fixed when the item is constructed, taken from the definition's info.
        super(new Properties().stacksTo(definition.info().stackSize()));
        this.def = definition;
    }

    public AccessoryDefinition definition() { return def; }

    @Override
    public Component getName(ItemStack stack) {
        // The name comes from the definition for every stack, whatever data the stack itself
        // carries.
        return def.info().name();
    }

    @Override
    public boolean canFitInsideContainerItems() {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        def.info().appendLore(tooltip);
        // Lore lines come first, then a gray line naming the accessory's kind.
        tooltip.add(Component.translatable("tooltip.fracturepoint.accessory.kind",
                        HelmetAccessories.kindName(def.kind()))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GearClientExtensions.geoItem(
                def::model, def::texture, def::itemOffset));
    }
}
