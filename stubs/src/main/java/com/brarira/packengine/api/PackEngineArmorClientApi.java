// Stand-in for packengine's PackEngineArmorClientApi (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.api;

import com.brarira.packengine.client.armor.ArmorRenderHook;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Client hooks into the engine's armor rendering. */
public final class PackEngineArmorClientApi {
    private static final List<ArmorRenderHook> HOOKS = new ArrayList<>();
    private static final List<BiConsumer<? super LivingEntity, Consumer<ItemStack>>> WORN = new ArrayList<>();
    private static final List<BiConsumer<? super Player, Set<ArmorDefinition.SkinRegion>>> SKIN_RULES = new ArrayList<>();
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public static void addRenderHook(ArmorRenderHook hook) {
        HOOKS.add(hook);
    }

    /** The hooks in registration order. */
    public static List<ArmorRenderHook> renderHooks() {
        return Collections.unmodifiableList(HOOKS);
    }

    /** A provider of further stacks an entity wears (beyond its armor slots), e.g. in Curios slots: their skin layers count. */
    public static void addWornStacks(BiConsumer<? super LivingEntity, Consumer<ItemStack>> provider) {
        WORN.add(provider);
    }

    /** A rule adding the skin overlay regions to hide on a player. */
    public static void addSkinLayerRule(BiConsumer<? super Player, Set<ArmorDefinition.SkinRegion>> rule) {
        SKIN_RULES.add(rule);
    }

    /** The armor slots' stacks, then every provider's, each non-empty stack once. */
    public static List<ItemStack> wornStacks(LivingEntity entity) {
        Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<ItemStack> out = new ArrayList<>();
        Consumer<ItemStack> add = stack -> {
            if (stack != null && !stack.isEmpty() && seen.add(stack)) out.add(stack);
        };
        for (EquipmentSlot slot : ARMOR_SLOTS) add.accept(entity.getItemBySlot(slot));
        for (BiConsumer<? super LivingEntity, Consumer<ItemStack>> provider : WORN) provider.accept(entity, add);
        return out;
    }

    /** The skin regions to hide on this player: its worn pieces' hide_skin_layer plus every rule's, in a fresh set. */
    public static Set<ArmorDefinition.SkinRegion> hiddenSkin(Player player) {
        Set<ArmorDefinition.SkinRegion> hide = EnumSet.noneOf(ArmorDefinition.SkinRegion.class);
        for (ItemStack stack : wornStacks(player)) {
            if (stack.getItem() instanceof PackEngineArmorItem item) hide.addAll(item.definition().hideSkinLayer());
        }
        for (BiConsumer<? super Player, Set<ArmorDefinition.SkinRegion>> rule : SKIN_RULES) rule.accept(player, hide);
        return hide;
    }

    /** Turns off the model's overlay parts for the player's hidden skin regions. */
    public static void hideSkinLayers(Player player, PlayerModel<?> model) {
        Set<ArmorDefinition.SkinRegion> hide = hiddenSkin(player);
        model.hat.visible &= !hide.contains(ArmorDefinition.SkinRegion.HEAD);
        model.jacket.visible &= !hide.contains(ArmorDefinition.SkinRegion.CHEST);
        model.leftSleeve.visible &= !hide.contains(ArmorDefinition.SkinRegion.ARMS);
        model.rightSleeve.visible &= !hide.contains(ArmorDefinition.SkinRegion.ARMS);
        model.leftPants.visible &= !hide.contains(ArmorDefinition.SkinRegion.LEGS);
        model.rightPants.visible &= !hide.contains(ArmorDefinition.SkinRegion.LEGS);
    }
}
