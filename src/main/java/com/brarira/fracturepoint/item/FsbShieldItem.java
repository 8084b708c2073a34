package com.brarira.fracturepoint.item;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.client.render.GearClientExtensions;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * FSB ballistic shield, carried in the offhand.
 *
 * <p>Using it from the main hand moves it into the offhand. From the offhand, holding
 * use braces it; sprinting into use bashes anyone just ahead instead. Neither happens
 * while a TACZ gun is in the main hand.</p>
 */
public class FsbShieldItem extends Item {
    /** Re-equip only when the slot or the item changes, not when its data does. */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Toggling the light changes only the stack's data, so it does not replay the equip
        // animation.
        return slotChanged || !ItemStack.isSameItem(oldStack, newStack);
    }

    public static final ResourceLocation MODEL =
            FracturePoint.id("geo/item/shield/fsb_shield.geo.json");
    public static final ResourceLocation TEXTURE =
            FracturePoint.id("textures/item/shield/fsb_shield.png");
    public static final ResourceLocation GLOW =
            FracturePoint.id("textures/item/shield/fsb_shield_glow.png");

    public FsbShieldItem() {
        // Durability of 500 points. Bashes wear it down, and woven kevlar repairs it.
        super(new Properties().durability(500));
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return repair.is(com.brarira.fracturepoint.init.FPItems.WOVEN_KEVLAR.get());
    }

    /** The shield the player carries, in the offhand. Empty if they carry none. */
    public static ItemStack carried(LivingEntity player) {
        ItemStack offhand = player.getOffhandItem();
        // Only the offhand counts. A shield held in the main hand is not carried.
        return offhand.getItem() instanceof FsbShieldItem ? offhand : ItemStack.EMPTY;
    }

    /** Mirror for the bracing pose: {@code 1} when the main arm is the right one, {@code -1} otherwise. */
    public static float side(LivingEntity player) {
        return player.getMainArm() == HumanoidArm.RIGHT ? 1F : -1F;
    }

    /**
     * From the main hand, swaps the shield into the offhand; the item that was there
     * goes to the main hand.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (hand != InteractionHand.MAIN_HAND) {
            // Already in the offhand: brace or bash.
            return offHandUse(level, player, stack);
        }
        // Read before the offhand is overwritten. Returning it as the result puts it in the main
        // hand in the shield's place.
        ItemStack displaced = player.getOffhandItem();
        player.setItemInHand(InteractionHand.OFF_HAND, stack);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_GENERIC.value(), SoundSource.PLAYERS, 1.0F, 0.8F);
        return InteractionResultHolder.sidedSuccess(displaced, level.isClientSide());
    }

    /** A plausible TACZ gun id; the namespace check alone would catch ammo too. */
    public static boolean isGun(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Example: an item in the tacz namespace whose path lacks "gun" is not treated as a gun.
        return "tacz".equals(id.getNamespace()) && id.getPath().contains("gun");
    }

    /** Whether this living entity is bracing, i.e. using an FSB shield. */
    public static boolean braced(LivingEntity player) {
        return player.isUsingItem() && player.getUseItem().getItem() instanceof FsbShieldItem;
    }

    public static final float BASH_DAMAGE = 3.0F;
    public static final float BASH_KNOCKBACK = 1.1F;
    /**
     * In ticks. At 20 ticks a second this is 1.2 seconds between bashes.
     */
    public static final int BASH_COOLDOWN = 24;

    private InteractionResultHolder<ItemStack> offHandUse(Level level, Player player, ItemStack stack) {
        // Do nothing while a TACZ gun is in the main hand.
        if (isGun(player.getMainHandItem())) {
            // Pass lets the use fall through to other handling.
            return InteractionResultHolder.pass(stack);
        }
        // Sprint into it to bash instead of bracing.
        if (player.isSprinting()) {
            bash(level, player, stack);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        // Otherwise hold it up to brace.
        player.startUsingItem(InteractionHand.OFF_HAND);
        // Consume keeps the use going for as long as the button is held.
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Damages and knocks back living entities in a box just ahead of the sprinting
     * player; the client only applies the lunge.
     */
    private void bash(Level level, Player player, ItemStack stack) {
        // The cooldown and the end of the sprint apply on both client and server, so both sides
        // agree.
        player.getCooldowns().addCooldown(this, BASH_COOLDOWN);
        player.setSprinting(false); // end the sprint
        Vec3 fwd = com.brarira.fracturepoint.gear.ShieldGuard.forward(player);
        if (level.isClientSide()) {
            // The client applies the lunge because player motion is driven there. The server only
            // deals the hits.
            player.setDeltaMovement(player.getDeltaMovement().add(fwd.scale(0.35))); // lunge
            return;
        }
        // The player's box shifted 1.1 blocks forward, then widened by 0.5 on each horizontal side
        // and 0.1 vertically.
        AABB box = player.getBoundingBox().move(fwd.scale(1.1)).inflate(0.5, 0.1, 0.5);
        boolean hit = false;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && !player.isAlliedTo(e))) {
            target.hurt(player.damageSources().playerAttack(player), BASH_DAMAGE);
            // The negated forward vector pushes the target away from the player along the bash
            // direction.
            target.knockback(BASH_KNOCKBACK, -fwd.x, -fwd.z);
            hit = true;
        }
        // Always play the attack sound; the block sound and durability loss only when
        // something actually connected.
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                hit ? SoundEvents.PLAYER_ATTACK_KNOCKBACK : SoundEvents.PLAYER_ATTACK_NODAMAGE,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        if (!hit) return;
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.7F, 0.6F);
        // Damage is charged to the offhand slot, where the shield is carried.
        stack.hurtAndBreak(1, player, EquipmentSlot.OFFHAND); // one point per connecting bash
    }

    /** Long enough that the brace lasts as long as use is held. */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72,000 ticks is one hour.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        // NONE: no vanilla use pose while bracing.
        return UseAnim.NONE;
    }

    @Override
    public void appendHoverText(ItemStack shield, TooltipContext context, java.util.List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // Tooltip lines appear in this fixed order.
        for (String key : new String[] {"carry", "brace", "bash", "rest"}) {
            tooltip.add(Component.translatable("tooltip.fracturepoint.fsb_shield." + key)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }

    private static final String LIGHT_ON = "fp_shield_light";

    /** Whether the shield's integrated light is switched on. Off (absent tag) by default. */
    public static boolean lightOn(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        // A missing tag reads as false, so the light is off.
        return tag != null && tag.getBoolean(LIGHT_ON);
    }

    /** Switches the integrated light on or off; off removes the tag. */
    public static void setLightOn(ItemStack stack, boolean on) {
        if (on) StackData.edit(stack, t -> t.putBoolean(LIGHT_ON, true));
        else if (StackData.tag(stack) != null) StackData.edit(stack, t -> t.remove(LIGHT_ON));
    }

    /** Flips the light if {@code stack} is the shield; returns false for any other item. */
    public static boolean toggleLight(ItemStack stack) {
        if (!(stack.getItem() instanceof FsbShieldItem)) return false;
        setLightOn(stack, !lightOn(stack));
        return true;
    }

    /** Toggles the integrated light on the shield the player carries, with a click. */
    public static void toggleLight(ServerPlayer player) {
        ItemStack shield = carried(player);
        if (!toggleLight(shield)) return;
        player.level().playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.LEVER_CLICK, SoundSource.PLAYERS, 0.25F, lightOn(shield) ? 1.8F : 1.5F);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GearClientExtensions.shield());
    }
}
