/*
 * Defines an armor item that GeckoLib animates and renders and that also implements ICurioItem.
 * Its chestplate variants store other items in an "Items" list tag on the stack. Chestplates and
 * backpacks are told apart only by whether the item's registry path contains "chestplate" or
 * "backpack". Both slot-click overrides, the use action, and the tooltip and bar methods read or
 * write that one list through getAvailableSpace, addItems, removeItem and getContents. Entries are
 * written with id, Count and optional tag keys and read back with ItemStack.m_41712_. Insertion
 * tops up matching entries before opening new ones, removal takes the last entry, and sneaking
 * with a chestplate either drops everything, opens a backpack, or falls through to equipping.
 */
package com.brarira.warborn.item;

import com.brarira.warborn.client.renderer.armor.WarbornGenericArmorRenderer;
import com.brarira.warborn.common.network.ModNetworking;
import com.brarira.warborn.common.object.capability.BackpackCapabilityProvider;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.BundleTooltip;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Armor item whose chestplates also hold items like a bundle: up to MAX_SLOTS entries in the
 * "Items" list tag, each up to MAX_STACK_SIZE items (fewer where the item's own stack limit is
 * lower), so 4 × 100 = 400 in total.
 */
public class WarbornArmorItem extends ArmorItem implements GeoItem, ICurioItem {
    /**
     * Per-entry cap used by both getAvailableSpace and addItems; addItems also caps each entry at
     * the item's own stack limit.
     */
    private static final int MAX_STACK_SIZE = 100;
    /**
     * Maximum number of entries in the "Items" list; it is also the divisor for the bar width.
     */
    private static final int MAX_SLOTS = 4;
    private static final int BAR_COLOR = Mth.m_14159_(0.4F, 0.4F, 1.0F);

    /**
     * GeckoLib instance cache, created once per item and returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Free-form label set by the constructor and exposed only through getArmorType.
     */
    private final String armorType;

    public WarbornArmorItem(ArmorMaterial armorMaterial, ArmorItem.Type type, Item.Properties properties, String armorType) {
        super(armorMaterial, type, properties.m_41487_(1));
        this.armorType = armorType;
    }

    /**
     * Returns true for every stack of this item. The slot handlers call this same method on other
     * items to decide whether they may go inside, and isArmor still refuses these items at
     * insertion.
     */
    @Override
    public boolean m_142095_() {
        return true;
    }

    // Chestplates are recognised by their registry path
    private static boolean isChestplateItem(ItemStack stack) {
        // The match is case-insensitive and uses the path only, so any namespace counts; a null id
        // means the stack is not a chestplate.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id != null && id.m_135815_().toLowerCase().contains("chestplate");
    }

    /**
     * Acts only on a secondary click with a chestplate of this class, and returns true only when
     * items actually moved between the slot and the chestplate.
     */
    @Override
    public boolean m_142207_(ItemStack chestplate, Slot slot, ClickAction action, Player player) {
        if (!(chestplate.m_41720_() instanceof WarbornArmorItem) || !isChestplateItem(chestplate)) {
            return false;
        }

        if (action != ClickAction.SECONDARY) {
            return false;
        }

        ItemStack slotStack = slot.m_7993_();
        // An empty slot takes the last stored entry, but only while the player sneaks; whatever
        // m_150659_ hands back is returned to the chestplate.
        if (slotStack.m_41619_()) {
            if (!player.m_6144_()) {
                return false;
            }
            Optional<ItemStack> extracted = removeItem(chestplate);
            if (extracted.isPresent()) {
                addItems(chestplate, slot.m_150659_(extracted.get()));
                playRemoveOneSound(player);
                return true;
            }
        } else if (slotStack.m_41720_().m_142095_()) {
            int canAdd = getAvailableSpace(chestplate, slotStack);
            if (canAdd > 0) {
                // Only a copy of at most canAdd items is offered, first to a copy of the chestplate.
                // The slot then gives up what addItems reports, so on a partial insert the rest stays
                // in the slot.
                ItemStack toAdd = slotStack.m_255036_(Math.min(canAdd, slotStack.m_41613_()));
                int actuallyAdded = addItems(chestplate.m_41777_(), toAdd);

                if (actuallyAdded > 0) {
                    // Only up to actuallyAdded items are requested from the slot, and only what
                    // m_150647_ really returns is stored, so the trial insert on the copy never
                    // changes the real list. Example: the slot holds 50 and the copy accepts 30,
                    // so 30 are requested.
                    ItemStack taken = slot.m_150647_(slotStack.m_41613_(), actuallyAdded, player);
                    if (!taken.m_41619_()) {
                        addItems(chestplate, taken);
                        playInsertSound(player);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_142305_(ItemStack chestplate, ItemStack itemBeingMoved, Slot slot, ClickAction action,
                             Player player, SlotAccess access) {
        // Here the chestplate is the stack in the slot, and access receives the stack that
        // replaces itemBeingMoved.
        if (!(chestplate.m_41720_() instanceof WarbornArmorItem) || !isChestplateItem(chestplate)) {
            return false;
        }

        if (action != ClickAction.SECONDARY || !slot.m_150651_(player)) {
            return false;
        }

        // With nothing being moved, the last entry goes to access; true is returned even when the
        // chestplate held nothing.
        if (itemBeingMoved.m_41619_()) {
            removeItem(chestplate).ifPresent(removed -> {
                access.m_142104_(removed);
                playRemoveOneSound(player);
            });
            return true;
        }

        if (itemBeingMoved.m_41720_().m_142095_()) {
            int canAdd = getAvailableSpace(chestplate, itemBeingMoved);
            if (canAdd <= 0) {
                return false;
            }

            // Unlike the slot path, this inserts straight into the real chestplate and then
            // shrinks itemBeingMoved by the accepted count. Example: 70 held and getAvailableSpace
            // returns 50, so 50 are stored and 20 go back through access; a stack shrunk to
            // nothing is replaced by f_41583_.
            ItemStack toAdd = itemBeingMoved.m_255036_(Math.min(canAdd, itemBeingMoved.m_41613_()));
            int added = addItems(chestplate, toAdd);

            if (added > 0) {
                itemBeingMoved.m_41774_(added);
                access.m_142104_(itemBeingMoved.m_41619_() ? ItemStack.f_41583_ : itemBeingMoved);
                playInsertSound(player);
                return true;
            }
        }
        return false;
    }

    @Override
    public Optional<TooltipComponent> m_142422_(ItemStack stack) {
        if (!isChestplateItem(stack)) {
            return Optional.empty();
        }

        // Only the first four entries are shown, and the weight is the raw sum of their counts;
        // entries of 100 and 30 give 130.
        List<ItemStack> contents = getContents(stack).limit(4).toList();
        NonNullList<ItemStack> result = NonNullList.m_122779_();
        result.addAll(contents);
        int totalWeight = contents.stream().mapToInt(ItemStack::m_41613_).sum();

        return Optional.of(new BundleTooltip(result, totalWeight));
    }

    /**
     * Sums the Count of every stored entry; a missing tag or list gives 0.
     */
    private static int getTotalStoredItems(ItemStack chestplate) {
        CompoundTag tag = chestplate.m_41783_();
        if (tag == null || !tag.m_128441_("Items")) {
            return 0;
        }

        int total = 0;
        ListTag items = tag.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            total += ItemStack.m_41712_(items.m_128728_(i)).m_41613_();
        }
        return total;
    }

    /**
     * Returns how many items of stackToAdd may go in, never more than its own count; armor always
     * gets 0.
     */
    public static int getAvailableSpace(ItemStack chestplate, ItemStack stackToAdd) {
        if (isArmor(stackToAdd)) {
            return 0;
        }

        CompoundTag tag = chestplate.m_41784_();
        ListTag items = tag.m_128437_("Items", 10);

        int totalStored = 0;
        int matchingStackSpace = 0;

        for (int i = 0; i < items.size(); i++) {
            ItemStack existing = ItemStack.m_41712_(items.m_128728_(i));
            totalStored += existing.m_41613_();

            if (ItemStack.m_150942_(existing, stackToAdd)) {
                matchingStackSpace += MAX_STACK_SIZE - existing.m_41613_();
            }
        }

        int totalSpace = MAX_STACK_SIZE * MAX_SLOTS;
        int remainingSpace = totalSpace - totalStored;

        // Example: entries of 100 and 30 leave 400 − 130 = 270, so asking with 50 returns min(270,
        // 50) = 50. While fewer than four entries exist, the result is at least min(100, count)
        // because a fresh entry can still open. Four entries holding 400 give 0.
        if (items.size() < MAX_SLOTS) {
            remainingSpace = Math.max(remainingSpace, MAX_STACK_SIZE);
        }

        return Math.min(remainingSpace, stackToAdd.m_41613_());
    }

    /**
     * Stores as much of stackToAdd as fits and returns the number taken. stackToAdd itself is
     * never shrunk, so callers must remove that many from their source. Empty stacks, stacks whose
     * m_142095_ is false, and armor all give 0.
     */
    public static int addItems(ItemStack chestplate, ItemStack stackToAdd) {
        if (stackToAdd.m_41619_() || !stackToAdd.m_41720_().m_142095_() || isArmor(stackToAdd)) {
            return 0;
        }

        CompoundTag tag = chestplate.m_41784_();
        ListTag items = tag.m_128437_("Items", 10);

        // A full list with no matching entry is rejected at once, before any merging.
        if (items.size() >= MAX_SLOTS &&
                !items.stream().map(CompoundTag.class::cast).map(ItemStack::m_41712_).anyMatch(s -> ItemStack.m_150942_(s, stackToAdd))) {
            return 0;
        }

        int remaining = stackToAdd.m_41613_();
        int added = 0;

        // Top up matching stacks first, then fill free slots
        for (int i = 0; i < items.size() && remaining > 0; i++) {
            CompoundTag itemTag = items.m_128728_(i);
            ItemStack existing = ItemStack.m_41712_(itemTag);

            if (ItemStack.m_150942_(existing, stackToAdd)) {
                // Example: an entry of 60 of an item whose limit is 64 has room for min(100, 64) −
                // 60 = 4. Adding 10 puts 4 here and, if a slot is free, 6 into a new entry.
                int spaceInStack = Math.min(MAX_STACK_SIZE, existing.m_41741_()) - existing.m_41613_();
                int toAdd = Math.min(remaining, spaceInStack);

                if (toAdd > 0) {
                    existing.m_41769_(toAdd);
                    // The entry is rebuilt from the grown stack and replaces index i, keeping id,
                    // Count and any stack tag.
                    CompoundTag updatedTag = new CompoundTag();
                    updatedTag.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(existing.m_41720_()).toString());
                    updatedTag.m_128405_("Count", existing.m_41613_());
                    if (existing.m_41782_()) {
                        updatedTag.m_128365_("tag", existing.m_41783_());
                    }
                    items.set(i, updatedTag);

                    added += toAdd;
                    remaining -= toAdd;
                }
            }
        }

        // Leftover items open new entries until four exist; anything still left is not taken and
        // is not counted in the result.
        while (remaining > 0 && items.size() < MAX_SLOTS) {
            // A new entry never exceeds MAX_STACK_SIZE or the item's own stack limit.
            int toAdd = Math.min(remaining, Math.min(MAX_STACK_SIZE, stackToAdd.m_41741_()));
            ItemStack newStack = stackToAdd.m_255036_(toAdd);
            CompoundTag newTag = new CompoundTag();
            newTag.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(newStack.m_41720_()).toString());
            newTag.m_128405_("Count", newStack.m_41613_());
            if (newStack.m_41782_()) {
                newTag.m_128365_("tag", newStack.m_41783_());
            }
            items.add(newTag);

            added += toAdd;
            remaining -= toAdd;
        }

        // The list is written back to the tag only when something was stored.
        if (added > 0) {
            tag.m_128365_("Items", items);
        }

        return added;
    }

    // Takes out the most recently stored stack
    public static Optional<ItemStack> removeItem(ItemStack chestplate) {
        // A non-chestplate, a missing list and an empty list all give Optional.empty.
        if (!isChestplateItem(chestplate)) {
            return Optional.empty();
        }

        CompoundTag tag = chestplate.m_41784_();
        if (!tag.m_128441_("Items")) {
            return Optional.empty();
        }

        ListTag items = tag.m_128437_("Items", 10);
        if (items.isEmpty()) {
            return Optional.empty();
        }

        CompoundTag itemTag = items.m_128728_(items.size() - 1);
        ItemStack removed = ItemStack.m_41712_(itemTag);
        items.remove(items.size() - 1);

        // The key is dropped once the last entry leaves, so an emptied chestplate has no "Items"
        // list, which getContents, getTotalStoredItems and the use action all treat as empty.
        if (items.isEmpty()) {
            chestplate.m_41749_("Items");
        } else {
            tag.m_128365_("Items", items);
        }

        return Optional.of(removed);
    }

    private static Stream<ItemStack> getContents(ItemStack stack) {
        // Builds a new stream on each call, so the bar methods call it again rather than reuse
        // one. Non-compound entries are skipped, and a stack without a tag or list gives an empty
        // stream.
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("Items")) {
            return Stream.empty();
        }

        ListTag items = tag.m_128437_("Items", 10);
        return items.stream()
                .filter(CompoundTag.class::isInstance)
                .map(CompoundTag.class::cast)
                .map(ItemStack::m_41712_);
    }

    private static boolean isArmor(ItemStack stack) {
        // Any ArmorItem, including this class, is refused by getAvailableSpace and addItems.
        return stack.m_41720_() instanceof ArmorItem;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // Because && binds before ||, the bar shows for a chestplate with at least one entry;
        // otherwise the decision is left to ArmorItem.
        return isChestplateItem(stack) && getContents(stack).findAny().isPresent() || super.m_142522_(stack);
    }

    @Override
    public int m_142158_(ItemStack stack) {
        if (!isChestplateItem(stack) || getContents(stack).findAny().isEmpty()) {
            return super.m_142158_(stack);
        }
        long count = getContents(stack).count();
        // The width counts entries, not items: 1→4, 2→7, 3→10, 4→13, capped at 13.
        return Math.min(13, 1 + (int)(12.0 * (count / (double)MAX_SLOTS)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // A chestplate with at least one entry uses BAR_COLOR; anything else uses the inherited
        // colour.
        return isChestplateItem(stack) && getContents(stack).findAny().isPresent() ? BAR_COLOR : super.m_142159_(stack);
    }

    private void playRemoveOneSound(Entity entity) {
        // Volume is 0.8, and pitch is 0.8 plus up to 0.4 times a random float from the entity's
        // level, so repeated clicks vary in pitch; the other two sound helpers use the same
        // formula.
        entity.m_5496_(SoundEvents.f_184216_, 0.8F,
                0.8F + entity.m_9236_().m_213780_().m_188501_() * 0.4F);
    }

    private void playInsertSound(Entity entity) {
        entity.m_5496_(SoundEvents.f_184215_, 0.8F,
                0.8F + entity.m_9236_().m_213780_().m_188501_() * 0.4F);
    }

    public String getArmorType() {
        return this.armorType;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // When sneaking with a chestplate on the side where f_46443_ is false, each entry is
        // passed to m_36176_ with true and then the whole list is removed. An item whose path
        // matches both chestplate and backpack drops its contents here before the backpack branch
        // is reached.
        if (isChestplateItem(stack) && player.m_6144_()) {
            if (!level.f_46443_ && stack.m_41783_() != null && stack.m_41783_().m_128441_("Items")) {
                ListTag items = stack.m_41783_().m_128437_("Items", 10);

                for (int i = 0; i < items.size(); i++) {
                    player.m_36176_(ItemStack.m_41712_(items.m_128728_(i)), true);
                }

                stack.m_41749_("Items");
                playDropContentsSound(player);
                return InteractionResultHolder.m_19090_(stack);
            }

            // The backpack request is sent only where f_46443_ is true. A backpack then skips
            // the equip logic below.
            if (isBackpackItem(stack)) {
                if (level.f_46443_) {
                    ModNetworking.openBackpack(stack);
                }
                return InteractionResultHolder.m_19090_(stack);
            }
        }

        // Reached without sneaking, or when the branches above did not return. If the item's slot
        // is empty, a copy is equipped there and the held stack is set to count 0; an occupied
        // slot leaves the decision to ArmorItem.
        EquipmentSlot slot = this.m_40402_();
        if (player.m_6844_(slot).m_41619_()) {
            player.m_8061_(slot, stack.m_41777_());
            stack.m_41764_(0);
            return InteractionResultHolder.m_19090_(stack);
        }

        return super.m_7203_(level, player, hand);
    }

    private void playDropContentsSound(Entity entity) {
        entity.m_5496_(SoundEvents.f_184214_, 0.8F,
                0.8F + entity.m_9236_().m_213780_().m_188501_() * 0.4F);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created on first request and then reused by this extension object; prepForRender
            // runs on every request before the renderer is returned as the model.
            private GeoArmorRenderer<?> renderer;

            @Override
            public @NotNull HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {

                if (renderer == null) {
                    renderer = new WarbornGenericArmorRenderer(WarbornArmorItem.this);
                }
                renderer.prepForRender(livingEntity, itemStack, equipmentSlot, original);
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registered with a transition value of 20 and a handler that always returns CONTINUE; no
        // animation is set here.
        controllers.add(new AnimationController<>(this, 20, state -> {
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // Backpacks, chosen by registry path, get a BackpackCapabilityProvider bound to the stack;
        // all other stacks get ArmorItem's providers.
        return isBackpackItem(stack) ? new BackpackCapabilityProvider(stack) : super.initCapabilities(stack, nbt);
    }

    public static boolean isBackpackItem(ItemStack stack) {
        // Null and empty stacks are never backpacks; otherwise this uses the same case-insensitive
        // path test as isChestplateItem.
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return id != null && id.m_135815_().toLowerCase().contains("backpack");
    }
}
