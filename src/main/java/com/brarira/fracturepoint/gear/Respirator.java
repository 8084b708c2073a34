package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.jetbrains.annotations.Nullable;

/** Gas masks, defined by the respirator spec of an armor definition.
 *  A worn, intact mask with filter left blocks the effects its spec lists:
 *  the effect is not applied and part of the filter is used up instead. */
@EventBusSubscriber(modid = "fracturepoint")
public final class Respirator {

    /**
     * An absent key means the filter was never set and reads as -1, while 0 means spent.
     */
    private static final String FILTER = "FilterLeft";
    /** No single effect can eat more than this, however long it would last. */
    private static final int MAX_COST = 15;

    private Respirator() {}

    @Nullable
    public static ArmorDefinition.Respirator spec(ItemStack stack) {
        ArmorDefinition armor = stack.isEmpty() ? null : Gear.of(stack);
        return armor == null ? null : armor.respirator();
    }

    public static boolean isRespirator(ItemStack stack) {
        return spec(stack) != null;
    }

    public static int filterLeft(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        return tag != null && tag.contains(FILTER) ? tag.getInt(FILTER) : -1;
    }

    public static boolean hasFilter(ItemStack stack) {
        return filterLeft(stack) > 0;
    }

    public static void setFilterLeft(ItemStack stack, int left) {
        StackData.edit(stack, tag -> {
            // A negative value removes the key, returning the mask to the unset state.
            if (left < 0) tag.remove(FILTER);
            else tag.putInt(FILTER, left);
        });
    }

    /** The mask's filter capacity from its spec, or the config default when
     *  the spec gives none. */
    public static int capacity(ItemStack mask) {
        ArmorDefinition.Respirator spec = spec(mask);
        // A negative spec capacity means the spec gives none.
        return spec != null && spec.capacity() >= 0 ? spec.capacity() : FPConfig.filterCapacity();
    }

    /** The worn mask with the smallest share of its filter left, or empty. */
    public static ItemStack maskFor(LivingEntity wearer) {
        if (wearer instanceof Player player) {
            ItemStack best = ItemStack.EMPTY;
            float bestLeft = Float.MAX_VALUE;
            for (ItemStack stack : GearMenus.worn(player)) {
                if (!isRespirator(stack)) continue;
                // An unset filter counts as empty, so such a mask is picked first. With a capacity
                // of 0 the share is NaN or infinity, which never beats bestLeft, so that mask is
                // never picked. Ties keep the earlier worn mask.
                float left = (float) Math.max(0, filterLeft(stack)) / capacity(stack);
                if (left < bestLeft) {
                    best = stack;
                    bestLeft = left;
                }
            }
            return best;
        }
        return ItemStack.EMPTY;
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity wearer = event.getEntity();
        // Filter use is decided on the server and only for players.
        if (wearer.level().isClientSide() || !(wearer instanceof Player player)) return;
        MobEffectInstance instance = event.getEffectInstance();
        ResourceLocation effect = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
        // An effect with no registry key is never blocked.
        if (effect == null) return;
        for (ItemStack mask : GearMenus.worn(player)) {
            ArmorDefinition.Respirator spec = spec(mask);
            if (spec == null || !spec.blocksEffects().contains(effect)) continue;
            // A broken mask gives no protection.
            if (LensGlass.broken(mask)) continue;
            int left = filterLeft(mask);
            if (left <= 0) continue; // no filter left: no protection from this mask
            // One point per second of effect, between 1 and MAX_COST: 200 ticks cost 10, 30 ticks
            // cost 1, 1200 ticks cost 15.
            int cost = Math.max(1, Math.min(MAX_COST, instance.getDuration() / 20));
            int after = Math.max(0, left - cost);
            setFilterLeft(mask, after);
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            warn(player, mask, left, after);
            return; // only one mask pays for the blocked effect
        }
    }

    private static void warn(Player player, ItemStack mask, int before, int after) {
        int capacity = capacity(mask);
        if (after == 0) {
            player.displayClientMessage(Component.translatable("message.fracturepoint.filter.spent")
                    .withStyle(ChatFormatting.RED), true);
            player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.5f, 1.4f);
        } else if (before > capacity / 5 && after <= capacity / 5) {
            player.displayClientMessage(Component.translatable("message.fracturepoint.filter.low")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }
}
