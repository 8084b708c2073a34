package com.brarira.fracturepoint.plate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.FracturePackLoader;
import com.brarira.fracturepoint.pack.PackContent;
import com.brarira.fracturepoint.pack.PackIds;
import com.brarira.fracturepoint.pack.PlateMaterial;
import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.event.UseAction;
import com.brarira.packengine.event.UseActionRegistry;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The data-driven plate-insert action.
 *
 * <p>A plate is a PackEngine {@link com.brarira.packengine.pack.definition.ItemDefinition} whose use
 * events carry an {@code insert_plate} action naming a tier and a material. This class is the
 * action's parsing and logic.
 *
 * <p>The plate's remaining durability rides on the item stack, so inserting a cracked plate carries
 * the crack, and removing one hands back a stack with the same damage.
 */
public final class PlateActions {
    /** The action's id, as referenced by a plate's pack JSON. */
    public static final ResourceLocation INSERT = FracturePoint.id("insert_plate");

    /** NBT key carrying a plate stack's remaining durability. */
    public static final String DURABILITY = "PlateDurability";

    private PlateActions() {}

    /** Registers the action with PackEngine. */
    public static void register() {
        // PackEngine calls parse for each insert_plate action found in a use event, so a malformed
        // action fails when its pack loads, not when the plate is used.
        UseActionRegistry.register(INSERT, InsertPlate::parse);
    }

    /**
     * Inserts the named tier and material as a plate — what a plate item's {@code insert_plate} use
     * does. Parsing rejects a tier or material that the packs loaded so far don't define.
     */
    public record InsertPlate(ResourceLocation tier, ResourceLocation material) implements UseAction {
        /**
         * Only tiers and materials from packs already loaded are known here. A plate pack loaded
         * before the pack defining its tier or material is rejected.
         */
        static InsertPlate parse(JsonObject json) {
            ResourceLocation tier = PackIds.reference(string(json, "tier"));
            ResourceLocation material = PackIds.reference(string(json, "material"));
            List<ResourceLocation> tiers = FracturePackLoader.tiersSoFar();
            if (!tiers.contains(tier)) {
                throw new IllegalArgumentException(
                        "unknown plate tier '" + tier + "' (known: " + tiers + ")");
            }
            List<ResourceLocation> materials = FracturePackLoader.materialsSoFar();
            if (!materials.contains(material)) {
                throw new IllegalArgumentException(
                        "unknown plate material '" + material + "' (known: " + materials + ")");
            }
            return new InsertPlate(tier, material);
        }

        /**
         * Accepts JSON strings only. A missing field, an object, an array, or a number or boolean
         * such as 3 or true is an error, not coerced.
         */
        private static String string(JsonObject json, String field) {
            JsonElement value = json.get(field);
            if (value == null || !value.isJsonPrimitive()
                    || !value.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("'" + field + "' is required and must be a string");
            }
            return value.getAsString();
        }

        @Override
        public void execute(Player user, LivingEntity target, ItemStack stack) {
            // The chest stack is edited in place below, so the plate lands on the worn item
            // itself.
            ItemStack chest = target.getItemBySlot(EquipmentSlot.CHEST);

            // Checked again at execution because the wearer's chest or the plate stack may have
            // changed since the right-click pre-check passed.
            Component failure = checkInsert(target, this, stack);
            PlateMaterial material = PackContent.material(this.material);
            // checkInsert lets an undefined material pass, so it is reported here.
            if (failure == null && material == null) {
                failure = Component.literal("unknown plate material '" + this.material + "'").withStyle(ChatFormatting.RED);
            }
            if (failure != null) {
                // Name the cause and give the plate item back.
                user.displayClientMessage(failure, true);
                refund(user, stack);
                return;
            }

            // Not null here, since checkInsert has already ruled out slots_full. Front is tried
            // before back, and a broken plate there is overwritten.
            PlateCarrier.Side side = PlateCarrier.freeSide(chest);
            // The maximum always comes from the material, never from the stack, so a cracked plate
            // is stored as damaged rather than as a smaller plate.
            float max = material.durability();
            float durability = durability(stack, material);
            PlateCarrier.set(chest, side, new PlateData(tier, this.material, durability, max,
                    BuiltInRegistries.ITEM.getKey(itemFor(this))));

            user.displayClientMessage(Component.translatable(
                    side == PlateCarrier.Side.FRONT ? "message.fracturepoint.plate.front_installed"
                            : "message.fracturepoint.plate.back_installed").withStyle(ChatFormatting.GREEN), true);
        }

        /**
         * Puts the plate item back in the player's inventory (or drops it) after a failed insert,
         * restoring the stack's data patch (the PlateDurability crack) too. Creative players get
         * nothing back.
         */
        private void refund(Player user, ItemStack stack) {
            // Creative players keep nothing, matching a use that consumed nothing from them.
            if (user.getAbilities().instabuild) return;
            Item item = itemFor(this);
            if (item == null) return;
            ItemStack refund = new ItemStack(item);
            // Copying the data patch carries PlateDurability over, so a refunded cracked plate
            // stays cracked.
            refund.applyComponents(stack.getComponentsPatch());
            // With a full inventory the plate is dropped at the player's feet instead of lost.
            if (!user.getInventory().add(refund)) {
                user.drop(refund, false);
            }
        }
    }

    /**
     * The reason a plate stack can't be inserted into {@code wearer}'s worn chestplate right now,
     * or {@code null} when it can — the validation behind both the use action and the
     * right-click pre-check in {@link PlateEvents}.
     */
    public static Component checkInsert(LivingEntity wearer, PlateActions.InsertPlate plate, ItemStack plateStack) {
        ItemStack chest = wearer.getItemBySlot(EquipmentSlot.CHEST);

        // The order sets which reason is shown when several apply: no chest item, then an
        // incompatible chest item, a refused tier, full positions, and finally a broken plate.
        if (chest.isEmpty()) return failure("missing_chestplate");
        if (!PlateCarrier.isCarrier(chest)) return failure("incompatible_chestplate");
        if (!PlateCarrier.acceptsTier(chest, plate.tier())) return failure("tier_not_accepted");
        if (PlateCarrier.freeSide(chest) == null) return failure("slots_full");

        // A plate with no durability left can't be installed.
        PlateMaterial material = PackContent.material(plate.material());
        // A material the packs don't define skips the broken check, since there is no full
        // durability to fall back on.
        if (material != null && durability(plateStack, material) <= 0f) return failure("is_broken");

        return null;
    }

    private static Component failure(String key) {
        return Component.translatable("message.fracturepoint.plate." + key).withStyle(ChatFormatting.RED);
    }

    /** The remaining durability carried on {@code plateStack}, or the material's full durability. */
    public static float durability(ItemStack plateStack, PlateMaterial material) {
        CompoundTag tag = StackData.tag(plateStack);
        // A missing key means an undamaged plate at full material durability. A stored 0 means a
        // broken plate.
        return tag != null && tag.contains(DURABILITY) ? tag.getFloat(DURABILITY) : material.durability();
    }

    /**
     * The item stack to hand back for a removed plate — carrying its current (possibly damaged)
     * durability. The item is identified by the plate's stored registry id. Empty only if that
     * item can't be resolved.
     */
    public static ItemStack stackFor(PlateData plate) {
        // The item registry returns air for an unknown id, so air is treated as unresolved too.
        Item item = plate.item() == null ? null : BuiltInRegistries.ITEM.get(plate.item());
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;

        ItemStack stack = new ItemStack(item);
        // Only a damaged plate gets the tag. A full one comes back as a plain stack that matches a
        // fresh plate item.
        if (plate.durability() < plate.maxDurability()) {
            StackData.edit(stack, tag -> tag.putFloat(DURABILITY, plate.durability()));
        }
        return stack;
    }

    /** The plate this stack inserts — the action among its item's use events — or {@code null}. */
    public static InsertPlate plateOf(ItemStack stack) {
        return stack.isEmpty() ? null : index().get(stack.getItem());
    }

    /** The plate item for {@code tier}/{@code material}, or {@code null}. */
    public static ResourceLocation itemFor(ResourceLocation tier, ResourceLocation material) {
        // Linear scan over the index. If several items share a tier and material, the identity
        // map's iteration order decides which is returned.
        for (Map.Entry<Item, InsertPlate> entry : index().entrySet()) {
            if (entry.getValue().tier().equals(tier) && entry.getValue().material().equals(material)) {
                return BuiltInRegistries.ITEM.getKey(entry.getKey());
            }
        }
        return null;
    }

    /** The plate item for {@code action} among the PackEngine pack items, or {@code null}. */
    static Item itemFor(InsertPlate action) {
        // Called for its side effect: byAction is filled only while building the index.
        index();
        return byAction.get(action);
    }

    // plate item <-> its insert action, built lazily from PackEngine item definitions.
    private static Map<Item, InsertPlate> byItem;
    private static Map<InsertPlate, Item> byAction;

    /**
     * Built on the first call and never rebuilt, so it reflects the pack items registered at that
     * moment.
     */
    private static synchronized Map<Item, InsertPlate> index() {
        if (byItem != null) return byItem;

        // Identity maps, because InsertPlate is a record. Two items with equal tier and material
        // would collide as keys in a value-equal map, so each action instance keeps its own item.
        Map<Item, InsertPlate> items = new IdentityHashMap<>();
        Map<InsertPlate, Item> actions = new IdentityHashMap<>();
        for (PackEngineItem item : PackEngineItems.getPackItems()) {
            for (AnimationEvent event : item.getDefinition().useEvents()) {
                if (event.action() instanceof InsertPlate insert) {
                    // An item with several insert_plate events keeps only the last one.
                    items.put(item, insert);
                    actions.put(insert, item);
                }
            }
        }
        byAction = actions;
        // byItem is the built marker checked above, so it is assigned after byAction.
        byItem = items;
        return items;
    }
}
