/*
 * Plays a visor toggle's hand animation for an entity given by id. It reads the helmet's toggle,
 * picks a hand item, plays the open or close clip in third person and, for the local player,
 * drives the first-person PhantomHand and schedules a vision fade when goggles are mounted. It
 * returns early with no level, a non-living entity or a helmet without a toggle.
 */
package com.brarira.fracturepoint.client.hand;

import com.brarira.fracturepoint.client.gui.VisionFade;
import com.brarira.fracturepoint.client.render.WornGoggleFlip;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.GoggleDefinition;
import com.brarira.packengine.client.anim.ThirdPersonAnimations;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ExtraAnimation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Plays the hand animation a visor's helmet toggle points at: the hand item is animated
 * in third person, and for the local player the first-person hand gets that item overlaid.
 */
public final class VisorAnimations {
    private VisorAnimations() {}

    public static void start(int entity, boolean open, int toggleTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!(mc.level.getEntity(entity) instanceof LivingEntity living)) return;
        ItemStack helmet = living.getItemBySlot(EquipmentSlot.HEAD);
        ArmorDefinition.Toggle toggle = Visor.toggle(helmet);
        if (toggle == null) return;

        LocalPlayer player = mc.player;
        boolean local = player != null && player.getId() == entity;

        // With goggles mounted and both defining a hand item, the goggles' one is used; otherwise the visor's own.
        GoggleDefinition goggles = GoggleMount.hasGoggles(helmet) ? GoggleMount.gogglesDefinition(helmet) : null;
        // The goggles' item wins only when both define one; if the toggle's is null, item stays
        // null even when the goggles have one.
        ResourceLocation item = goggles != null && goggles.handItem() != null && toggle.handItem() != null
                ? goggles.handItem() : toggle.handItem();
        if (item != null && BuiltInRegistries.ITEM.get(item) instanceof PackEngineItem hand) {
            String clip = open ? toggle.handOpenAnimation() : toggle.handCloseAnimation();
            ThirdPersonAnimations.play(entity, hand, clip);
            // The worn goggles flip only when the chosen item came from the goggles.
            if (goggles != null && item.equals(goggles.handItem())) WornGoggleFlip.start(entity, clip);
            ExtraAnimation anim = hand.getDefinition().extraAnimation(clip);
            // First person needs the clip as an extra animation; its duration becomes the
            // phantom's lifetime in ticks.
            if (local && anim != null) {
                PhantomHand.start(new ItemStack(hand), clip, anim.duration());
            }
        }
        // Runs even when no hand item resolved.
        if (local && GoggleMount.hasGoggles(helmet)) VisionFade.schedule(toggleTick);
    }
}
