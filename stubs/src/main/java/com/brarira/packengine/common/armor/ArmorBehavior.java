// Stand-in for packengine's ArmorBehavior (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.common.armor;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Behaviour another mod adds to every engine armor item; each method's default adds nothing. */
public interface ArmorBehavior {
    /** Null means no opinion: the next behaviour, then the normal equip, decides. */
    default @Nullable InteractionResultHolder<ItemStack> use(PackEngineArmorItem item, Level level, Player player, InteractionHand hand) {
        return null;
    }

    /** True when the click was handled. */
    default boolean stackedOnOther(PackEngineArmorItem item, ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    default boolean otherStackedOnMe(PackEngineArmorItem item, ItemStack stack, ItemStack carried, Slot slot,
                                     ClickAction action, Player player, SlotAccess access) {
        return false;
    }

    default void appendHoverText(PackEngineArmorItem item, ItemStack stack, Item.TooltipContext context,
                                 List<Component> lines, TooltipFlag flag) {
    }

    default Optional<TooltipComponent> tooltipImage(PackEngineArmorItem item, ItemStack stack) {
        return Optional.empty();
    }

    /** Combined with AND over every behaviour. */
    default boolean canFitInsideContainerItems(PackEngineArmorItem item) {
        return true;
    }
}
