/*
 * A spare lens that, when used, finds the replaceable worn gear piece with the highest wear and
 * restores its lens through LensGlass.replace. One lens is consumed unless the player is in
 * creative. The swap, sound and success message happen only on the server. Both sides apply the
 * same cooldown and return matching results.
 */
package com.brarira.fracturepoint.item;

import com.brarira.fracturepoint.gear.GearMenus;
import com.brarira.fracturepoint.gear.LensGlass;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class LensItem extends Item {

    public LensItem() {
        super(new Properties().stacksTo(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Pick the worn, replaceable lens with the most wear
        ItemStack worn = ItemStack.EMPTY;
        // Starting below zero lets the first replaceable mask win even at zero wear; the strict
        // comparison means that on a tie the earlier mask in GearMenus.worn order is kept.
        float worst = -1f;
        for (ItemStack mask : GearMenus.worn(player)) {
            if (!LensGlass.canReplace(mask)) continue;
            float wear = LensGlass.wear(mask);
            if (wear > worst) {
                worst = wear;
                worn = mask;
            }
        }
        // Still empty means no worn item passed LensGlass.canReplace, so nothing is consumed and
        // no cooldown is set.
        if (worn.isEmpty()) {
            if (!level.isClientSide) player.displayClientMessage(Component.translatable("message.fracturepoint.lens.none")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide) {
            LensGlass.replace(worn);
            // Creative players (instabuild) keep the lens.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 0.8f, 1.3f);
            player.displayClientMessage(Component.translatable("message.fracturepoint.lens.replaced")
                    .withStyle(ChatFormatting.GREEN), true);
        }
        // The cooldown is set on both sides, a 20-tick lockout, so a held use button cannot chain
        // replacements.
        player.getCooldowns().addCooldown(this, 20);
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server for the same
        // interaction.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.fracturepoint.spare_lens").withStyle(ChatFormatting.GRAY));
    }
}
