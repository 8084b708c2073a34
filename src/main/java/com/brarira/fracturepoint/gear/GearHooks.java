/*
 * Connects pack-defined armor items to PackEngine's behaviour hooks, to Curios and to NeoForge
 * item capabilities. Each registration method walks PackEngine's armor items and asks Gear.of for
 * the piece's definition. A Curio bridge is attached only where the definition is worn in Curios,
 * and a GearStorage capability only where it has storage. The single Behavior instance serves all
 * pack armor, and each of its hooks returns null, false or empty when Gear.of finds no definition,
 * so PackEngine's fallback handles the piece. Backpack right-clicks go to GearMenus, bundle-style
 * clicks to GearInteractions, and tooltips to GearTooltips.
 */
package com.brarira.fracturepoint.gear;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.brarira.fracturepoint.init.FPItems;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.fracturepoint.pack.GearSlot;
import com.brarira.fracturepoint.workstation.WorkstationBlockEntity;
import com.brarira.packengine.api.PackEngineArmorApi;
import com.brarira.packengine.common.armor.ArmorBehavior;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.init.PackEngineItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Where equipment's active behaviour hangs off PackEngine's neutral fallbacks. */
public final class GearHooks {

    private GearHooks() {}

    public static void register() {
        // One shared Behavior serves every PackEngine armor item, so each hook filters by its own
        // Gear.of lookup.
        PackEngineArmorApi.addBehavior(new Behavior());
    }

    /** Curios wiring, for the armor the pack declares wearable in their slot. */
    public static void registerCurios() {
        // Only the armor items PackEngine reports at call time are wired. Pieces with no
        // definition, or not marked wornInCurios, get no Curios bridge.
        for (PackEngineArmorItem item : PackEngineItems.getArmorItems()) {
            ArmorDefinition def = Gear.of(item);
            if (def != null && def.wornInCurios()) {
                // The record captures the definition, so later Curios calls read it directly
                // instead of looking it up again.
                CuriosApi.registerCurio(item, new Curio(item, def));
            }
        }
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Workstation and battery capabilities are registered here alongside the per-armor
        // storage.
        WorkstationBlockEntity.registerCapabilities(event);
        BatteryItem.registerCapabilities(event, FPItems.BATTERY.get());
        for (PackEngineArmorItem item : PackEngineItems.getArmorItems()) {
            ArmorDefinition def = Gear.of(item);
            // Pieces with no definition or no storage spec get no item-handler capability, so
            // GearStorage.of finds nothing for them.
            if (def == null || def.storage() == null) continue;
            // The provider wraps whichever stack is queried in a new GearStorage, using the
            // storage spec captured from the definition.
            event.registerItem(Capabilities.ItemHandler.ITEM,
                    (stack, ctx) -> new GearStorage(stack, def.storage()), item);
        }
    }

    /** What the pack actually made each piece do, beyond sitting on the body. */
    private static final class Behavior implements ArmorBehavior {

        @Override
        public @Nullable InteractionResultHolder<ItemStack> use(PackEngineArmorItem item,
                                                                Level level, Player player, InteractionHand hand) {
            ArmorDefinition def = Gear.of(item);
            // A null result means the use is not handled, which leaves it to PackEngine's
            // fallback.
            if (def == null) return null;
            ItemStack stack = player.getItemInHand(hand);
            ArmorDefinition.Storage s = def.storage();
            // Backpacks open by right-click; sneaking falls through to the equip flow.
            if (s != null && s.style() == ArmorDefinition.StorageStyle.BACKPACK
                    && !player.isShiftKeyDown()) {
                // Only the server opens the menu, while sidedSuccess still reports success on both
                // sides, so client and server agree the use was handled.
                if (!level.isClientSide) GearMenus.open(player, stack);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
            }
            // Non-backpacks and sneaking right-clicks return null here, which leaves equipping to
            // the fallback.
            return null;
        }

        @Override
        public boolean stackedOnOther(PackEngineArmorItem item, ItemStack stack, Slot slot,
                                      ClickAction action, Player player) {
            // Only a right-click (SECONDARY) carrying this gear onto a slot is handled. Left
            // clicks and pieces with no definition return false, so the normal pickup and swap
            // runs.
            return Gear.of(item) != null
                    && action == ClickAction.SECONDARY
                    && GearInteractions.gearOntoSlot(stack, slot, player);
        }

        @Override
        public boolean otherStackedOnMe(PackEngineArmorItem item, ItemStack stack, ItemStack carried,
                                        Slot slot, ClickAction action, Player player, SlotAccess access) {
            // A right-click onto this gear in a slot is handled only when the player may modify
            // that slot. The definition check runs first, so GearInteractions never sees foreign
            // armor.
            return Gear.of(item) != null
                    && action == ClickAction.SECONDARY
                    && slot.allowModification(player)
                    && GearInteractions.cursorOntoGear(stack, carried, access, player);
        }

        @Override
        public void appendHoverText(PackEngineArmorItem item, ItemStack stack,
                                    Item.TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
            if (Gear.of(item) != null) GearTooltips.appendGear(stack, lines);
        }

        @Override
        public Optional<TooltipComponent> tooltipImage(PackEngineArmorItem item, ItemStack stack) {
            return Gear.of(item) != null ? GearTooltips.image(stack) : Optional.empty();
        }

        @Override
        public boolean canFitInsideContainerItems(PackEngineArmorItem item) {
            // Gear that carries storage can't be nested inside other container items.
            ArmorDefinition def = Gear.of(item);
            // Armor with no definition returns true, so it keeps the usual nesting rule.
            return def == null || def.storage() == null;
        }
    }

    /** The Curios bridge for pack armor worn in Curios slots. */
    private record Curio(PackEngineArmorItem item, ArmorDefinition gear) implements ICurioItem {

        @Override
        public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
                SlotContext ctx, ResourceLocation id, ItemStack stack) {
            // A new multimap is built on every call from the definition's stats, so nothing is
            // cached between slots.
            Multimap<Holder<Attribute>, AttributeModifier> map = HashMultimap.create();
            ArmorDefinition.Stats stats = gear.stats();
            // The piece's own armor stats, restated as Curios modifiers.
            if (stats.armor() != 0) {
                map.put(Attributes.ARMOR, new AttributeModifier(id, stats.armor(),
                        AttributeModifier.Operation.ADD_VALUE));
            }
            if (stats.toughness() != 0) {
                map.put(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, stats.toughness(),
                        AttributeModifier.Operation.ADD_VALUE));
            }
            if (stats.knockbackResistance() != 0) {
                map.put(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, stats.knockbackResistance(),
                        AttributeModifier.Operation.ADD_VALUE));
            }
            // Ids differ per Curios slot and per attribute entry.
            List<ArmorDefinition.Attribute> extra = stats.attributes();
            for (int i = 0; i < extra.size(); i++) {
                ArmorDefinition.Attribute a = extra.get(i);
                // Attribute ids the registry does not know are skipped. The index i still
                // advances, so each modifier id stays tied to its list position.
                Optional<Holder.Reference<Attribute>> attr = BuiltInRegistries.ATTRIBUTE.getHolder(a.attribute());
                if (attr.isEmpty()) continue;
                // The id key joins the slot identifier and index as a string. For example, a slot
                // named back at index 0 with entry 2 asks extraAttributeId for ("back0", 2).
                map.put(attr.get(), new AttributeModifier(item.extraAttributeId(ctx.identifier() + ctx.index(), i),
                        a.amount(), a.operation()));
            }
            return map;
        }

        @Override
        public boolean canEquip(SlotContext ctx, ItemStack stack) {
            // Only the Curios slots the definition lists accept this piece.
            return gear.curios().contains(ctx.identifier());
        }

        @Override
        public boolean canEquipFromUse(SlotContext ctx, ItemStack stack) {
            // Pieces with no armor slot equip from use freely, unless they are backpacks. Others
            // equip from use only as sneaking backpacks, mirroring use().
            ArmorDefinition.Storage s = gear.storage();
            // A backpack's right-click opens its storage, so it equips from use only while sneaking.
            if (s != null && s.style() == ArmorDefinition.StorageStyle.BACKPACK) return ctx.entity().isShiftKeyDown();
            // The backpack check runs first, so a backpack with an armor slot still equips only
            // while sneaking. Any other piece with an armor slot never equips from use through
            // Curios.
            return gear.slot() == GearSlot.NONE;
        }

        @Override
        public ICurio.SoundInfo getEquipSound(SlotContext ctx, ItemStack stack) {
            // The equip sound comes from the item's armor material, at full volume and normal
            // pitch.
            return new ICurio.SoundInfo(item.getMaterial().value().equipSound().value(), 1.0F, 1.0F);
        }
    }
}
