/*
 * Stores and reads a patch id in a PatchItem stack's tag under NBT_PATCH_ITEM_ID. It also scans a
 * ServerPlayer's m_150109_() slots, then the m_21206_() stack, to find or take one item that
 * matches.
 */
package com.brarira.warborn.common.patch;

import com.brarira.warborn.common.init.ModItemRegistry;
import com.brarira.warborn.common.item.PatchItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class PatchItemHelper {
    private PatchItemHelper() {}

    @Nullable
    public static String getPatchId(ItemStack stack) {
        // Both checks must pass before the tag is read; otherwise the stack counts as carrying no
        // patch id.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof PatchItem)) {
            return null;
        }
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(PatchConstants.NBT_PATCH_ITEM_ID)) {
            return null;
        }
        String id = stack.m_41783_().m_128461_(PatchConstants.NBT_PATCH_ITEM_ID);
        // An empty stored id is reported as null, so callers see either null or a non-empty id.
        return id.isEmpty() ? null : id;
    }

    public static ItemStack createPatchStack(String patchId) {
        ItemStack stack = new ItemStack(ModItemRegistry.PATCH.get());
        stack.m_41784_().m_128359_(PatchConstants.NBT_PATCH_ITEM_ID, patchId);
        return stack;
    }

    public static boolean isPatchStackFor(ItemStack stack, String patchId) {
        String id = getPatchId(stack);
        // A null patchId never matches anything.
        return patchId != null && patchId.equals(id);
    }

    public static boolean playerHasPatchItem(ServerPlayer player, String patchId) {
        // Checks indices 0 up to m_6643_() of m_150109_() first, and only then the m_21206_()
        // stack.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (isPatchStackFor(player.m_150109_().m_8020_(i), patchId)) {
                return true;
            }
        }
        return isPatchStackFor(player.m_21206_(), patchId);
    }

    public static boolean consumeOnePatchItem(ServerPlayer player, String patchId) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isPatchStackFor(stack, patchId)) {
                // Takes one from the first matching stack in index order. If m_41619_ then reports
                // true, the slot is set to ItemStack.f_41583_. On both paths, m_6596_ runs after
                // the change.
                stack.m_41774_(1);
                if (stack.m_41619_()) {
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                }
                player.m_150109_().m_6596_();
                return true;
            }
        }
        ItemStack off = player.m_21206_();
        if (isPatchStackFor(off, patchId)) {
            off.m_41774_(1);
            if (off.m_41619_()) {
                // A matching m_21206_() stack is replaced through m_21008_ with
                // InteractionHand.OFF_HAND.
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
            player.m_150109_().m_6596_();
            return true;
        }
        return false;
    }
}
