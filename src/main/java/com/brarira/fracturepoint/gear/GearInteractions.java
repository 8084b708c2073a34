/*
 * Performs bundle-style equipping on gear stacks. A right-click either inserts the other stack
 * into the gear or, with nothing to insert, pulls one thing back out. gearOntoSlot handles gear
 * carried on the cursor and clicked onto a slot, and cursorOntoGear handles a click onto gear
 * sitting in a slot. Both share putIn and takeOut, which try destinations in a fixed order and
 * change the gear stack in place. Each returns false when nothing changed, so the caller's normal
 * click proceeds, and returns true only after writing the result back and playing a bundle sound.
 */
package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.item.BackpackUpgradeItem;
import com.brarira.fracturepoint.item.BatteryItem;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Put on / take off, bundle-style: right-click with the thing on the cursor. */
public final class GearInteractions {

    private GearInteractions() {}

    public static boolean gearOntoSlot(ItemStack gear, Slot slot, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            // Empty slot: only sneaking pulls things back out.
            if (!player.isShiftKeyDown()) return false;
            // Taking out with the gear on the cursor needs sneaking, so a plain right-click on an
            // empty slot still acts as a normal click.
            ItemStack out = takeOut(gear, player);
            if (out.isEmpty()) return false;
            slot.set(out);
            playRemove(player);
            return true;
        }
        // putIn shrinks a copy of the slot's stack, and the remainder is then written back through
        // slot.set.
        Optional<ItemStack> left = putIn(gear, inSlot.copy(), player);
        if (left.isEmpty()) return false;
        slot.set(left.get());
        playInsert(player);
        return true;
    }

    public static boolean cursorOntoGear(ItemStack gear, ItemStack carried, SlotAccess cursor, Player player) {
        if (carried.isEmpty()) {
            // An empty cursor pulls one item out without sneaking, unlike the empty-slot case
            // above.
            ItemStack out = takeOut(gear, player);
            if (out.isEmpty()) return false;
            cursor.set(out);
            playRemove(player);
            return true;
        }
        Optional<ItemStack> left = putIn(gear, carried.copy(), player);
        if (left.isEmpty()) return false;
        cursor.set(left.get());
        playInsert(player);
        return true;
    }

    /** Tries each way the offered stack can go into the gear; empty when nothing was taken. */
    private static Optional<ItemStack> putIn(ItemStack gear, ItemStack offered, Player player) {
        if (GoggleMount.accepts(gear, offered) && !GoggleMount.hasGoggles(gear)) {
            GoggleMount.setGoggles(gear, offered.split(1));
            return Optional.of(offered);
        }
        // One battery mounts on gear that can carry goggles.
        if (offered.getItem() instanceof BatteryItem
                && GoggleMount.canMount(gear) && !GoggleMount.hasBattery(gear)) {
            GoggleMount.setBattery(gear, offered.split(1));
            return Optional.of(offered);
        }
        // Helmet accessories are tried before storage.
        if (HelmetAccessories.fit(gear, offered)) return Optional.of(offered);
        Optional<GearStorage> storage = GearStorage.of(gear);
        // Gear without a storage capability takes nothing beyond the mounts and accessories above.
        if (storage.isEmpty()) return Optional.empty();
        if (offered.getItem() instanceof BackpackUpgradeItem up) {
            int cur = GearStorage.tier(gear);
            // The upgrade must be strictly above the current tier and no higher than maxTier. At
            // tier 2 with max 3, a tier 2 or tier 4 upgrade is refused and tier 3 is accepted. A
            // refused upgrade is not stored as an ordinary item.
            if (up.tier() <= cur || up.tier() > storage.get().spec().maxTier()) return Optional.empty();
            ItemStack replaced = GearStorage.upgrade(gear);
            GearStorage.setUpgrade(gear, offered.split(1));
            // The replaced upgrade goes back on the cursor if that emptied,
            // otherwise into the player's inventory.
            if (!replaced.isEmpty()) {
                // If the offered upgrade was a single item, the cursor or slot is now empty, so
                // the old upgrade takes its place there.
                if (offered.isEmpty()) return Optional.of(replaced);
                player.getInventory().placeItemBackInInventory(replaced);
            }
            return Optional.of(offered);
        }
        ItemStack left = storage.get().insert(offered);
        // A leftover the same size as the offer means storage took nothing.
        if (left.getCount() == offered.getCount()) return Optional.empty();
        return Optional.of(left);
    }

    /** Takes one thing out: battery, goggles, accessories, stored items, patches, then the upgrade. */
    private static ItemStack takeOut(ItemStack gear, Player player) {
        if (GoggleMount.hasBattery(gear)) {
            ItemStack battery = GoggleMount.battery(gear);
            GoggleMount.setBattery(gear, ItemStack.EMPTY);
            return battery;
        }
        if (GoggleMount.hasGoggles(gear)) {
            ItemStack goggles = GoggleMount.goggles(gear);
            GoggleMount.setGoggles(gear, ItemStack.EMPTY);
            return goggles;
        }
        ItemStack top = HelmetAccessories.takeLast(gear);
        if (!top.isEmpty()) return top;
        Optional<GearStorage> storage = GearStorage.of(gear);
        if (storage.isPresent()) {
            ItemStack out = storage.get().extractLast();
            if (!out.isEmpty()) return out;
        }
        ItemStack patch = PatchSlots.detachLast(gear);
        if (!patch.isEmpty()) return patch;
        // The upgrade comes off last, and only once the slots beyond the lower tier are empty.
        if (storage.isPresent() && !GearStorage.upgrade(gear).isEmpty()) {
            ItemStack upgrade = GearStorage.upgrade(gear);
            // The check looks one tier below the fitted upgrade, but never below tier 1. A tier 3
            // upgrade checks past tier 2's slot count, and a tier 1 upgrade checks tier 1's own
            // count.
            int prev = Math.max(1, ((BackpackUpgradeItem) upgrade.getItem()).tier() - 1);
            if (storage.get().hasItemsFrom(storage.get().spec().slots(prev))) {
                // The message shows on the action bar, and returning EMPTY makes the click report
                // false.
                player.displayClientMessage(
                        Component.translatable("message.fracturepoint.storage.clear_first")
                                .withStyle(ChatFormatting.RED), true);
                return ItemStack.EMPTY;
            }
            GearStorage.setUpgrade(gear, ItemStack.EMPTY);
            return upgrade;
        }
        return ItemStack.EMPTY;
    }

    private static void playInsert(Player player) {
        // Pitch varies randomly between 0.8 and 1.2.
        player.playSound(SoundEvents.BUNDLE_INSERT, 0.8F, 0.8F + player.level().getRandom().nextFloat() * 0.4F);
    }

    private static void playRemove(Player player) {
        player.playSound(SoundEvents.BUNDLE_REMOVE_ONE, 0.8F, 0.8F + player.level().getRandom().nextFloat() * 0.4F);
    }
}
