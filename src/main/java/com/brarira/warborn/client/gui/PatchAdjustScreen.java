/*
 * Shows a key-driven panel for tuning a patch's X, Y, Z and scale offsets for the chest or head
 * armor piece. openFromPlayer chooses the armor type and slot and stores them in
 * PatchAdjustClientState before opening the screen. The screen keeps no offsets of its own: each
 * frame it reads base and live values from that shared state, and key presses send nudges, resets
 * and slot toggles back to it. The current values can be posted to chat.
 */
package com.brarira.warborn.client.gui;

import com.brarira.warborn.client.patch.PatchAdjustClientState;
import com.brarira.warborn.client.patch.PatchArmorTypeAdjustments;
import com.brarira.warborn.common.item.WBArmorItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class PatchAdjustScreen extends Screen {

    /**
     * Coarse step for X, Y and Z nudges. The fine modifier replaces it with about 0.002.
     */
    private static final float STEP = 0.01F;
    private static final float SCALE_STEP = 0.005F;

    public PatchAdjustScreen() {
        super(Component.m_237115_("warborn.gui.patch_adjust_title"));
    }

    public static void openFromPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        String slot = "chest";
        String armorType = readArmorType(mc.f_91074_.m_6844_(EquipmentSlot.CHEST));
        // Chest is preferred. If the chest item is not a WBArmorItem, the head is read, and the
        // slot becomes head even when the head item is not one either, which leaves an empty armor
        // type.
        if (armorType.isEmpty()) {
            armorType = readArmorType(mc.f_91074_.m_6844_(EquipmentSlot.HEAD));
            slot = "head";
        }
        PatchAdjustClientState.setActive(armorType, slot);
        mc.m_91152_(new PatchAdjustScreen());
    }

    /**
     * The empty string is the "no WBArmorItem" signal that the callers test for.
     */
    private static String readArmorType(ItemStack stack) {
        if (stack.m_41720_() instanceof WBArmorItem armorItem) {
            return armorItem.getArmorType();
        }
        return "";
    }

    @Override
    protected void m_7856_() {
        syncActiveFromPlayer();
    }

    /**
     * Any slot value other than head maps to the chest. An empty result keeps the previous armor
     * type rather than clearing it.
     */
    private void syncActiveFromPlayer() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        EquipmentSlot slot = "head".equals(PatchAdjustClientState.getActiveSlot())
                ? EquipmentSlot.HEAD
                : EquipmentSlot.CHEST;
        String armorType = readArmorType(this.f_96541_.f_91074_.m_6844_(slot));
        if (!armorType.isEmpty()) {
            PatchAdjustClientState.setActive(armorType, PatchAdjustClientState.getActiveSlot());
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int panelW = 300;
        int panelH = 150;
        int x = 8;
        int y = 8;
        gfx.m_280509_(x, y, x + panelW, y + panelH, 0xCC101010);
        gfx.m_280637_(x, y, panelW, panelH, 0xFFFFD700);

        PatchArmorTypeAdjustments.Offset base = PatchAdjustClientState.activeBase();
        PatchAdjustClientState.LiveAdjust live = PatchAdjustClientState.activeLive();

        int ty = y + 8;
        gfx.m_280614_(this.f_96547_, Component.m_237115_("warborn.gui.patch_adjust_title"), x + 8, ty, 0xFFFFD700, false);
        ty += 12;
        gfx.m_280614_(this.f_96547_, Component.m_237110_("warborn.gui.patch_adjust_armor", new Object[]{PatchAdjustClientState.getActiveArmorType()}), x + 8, ty, 0xFFFFFF, false);
        ty += 10;
        gfx.m_280614_(this.f_96547_, Component.m_237110_("warborn.gui.patch_adjust_slot", new Object[]{PatchAdjustClientState.getActiveSlot()}), x + 8, ty, 0xAAAAAA, false);
        ty += 12;
        // Shown values are base plus live delta, formatted to three decimals. For example, a base
        // x of 0.10 with dx 0.02 shows "X: 0.120".
        gfx.m_280614_(this.f_96547_, formatLine("X", base.x() + live.dx), x + 8, ty, 0x55FF55, false);
        ty += 10;
        gfx.m_280614_(this.f_96547_, formatLine("Y", base.y() + live.dy), x + 8, ty, 0x55FF55, false);
        ty += 10;
        gfx.m_280614_(this.f_96547_, formatLine("Z", base.z() + live.dz), x + 8, ty, 0x55FF55, false);
        ty += 10;
        gfx.m_280614_(this.f_96547_, formatLine("S", base.scale() + live.dscale), x + 8, ty, 0x55FF55, false);
        ty += 12;
        gfx.m_280614_(this.f_96547_, Component.m_237115_("warborn.gui.patch_adjust_hint"), x + 8, ty, 0x888888, false);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    private Component formatLine(String axis, float value) {
        return Component.m_237113_(axis + ": " + String.format("%.3f", value));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // These fixed keys are checked before the step size is chosen, so close, slot toggle, copy
        // and reset ignore the fine modifier.
        if (keyCode == 256) {
            this.m_7379_();
            return true;
        }
        if (keyCode == 258) {
            // The toggle comes first so that the sync reads the newly selected slot.
            PatchAdjustClientState.toggleSlot();
            syncActiveFromPlayer();
            return true;
        }
        if (keyCode == 67) { // C
            copyValuesToChat();
            return true;
        }
        if (keyCode == 82) { // R reset active
            PatchAdjustClientState.resetActive();
            return true;
        }

        boolean fine = this.m_96638_();
        // With m_96638_ true, both steps shrink to one fifth: 0.01 becomes about 0.002, and 0.005
        // becomes about 0.001.
        float step = fine ? 0.0019999999F : STEP;
        float scaleStep = fine ? 0.0009999999F : SCALE_STEP;

        if (keyCode == 263) { // LEFT
            PatchAdjustClientState.nudgeX(-step);
            return true;
        }
        if (keyCode == 262) { // RIGHT
            PatchAdjustClientState.nudgeX(step);
            return true;
        }
        if (keyCode == 265) { // UP: +Y
            PatchAdjustClientState.nudgeY(step);
            return true;
        }
        if (keyCode == 264) { // DOWN: -Y
            PatchAdjustClientState.nudgeY(-step);
            return true;
        }
        if (keyCode == 90) { // Z: +Z
            PatchAdjustClientState.nudgeZ(step);
            return true;
        }
        // Z and X form a pair on the same axis, with X moving Z negative.
        if (keyCode == 88) { // X: -Z
            PatchAdjustClientState.nudgeZ(-step);
            return true;
        }
        if (keyCode == 44) { // , scale -
            PatchAdjustClientState.nudgeScale(-scaleStep);
            return true;
        }
        if (keyCode == 46) { // . scale +
            PatchAdjustClientState.nudgeScale(scaleStep);
            return true;
        }
        // Keys not handled here fall through to the Screen default handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void copyValuesToChat() {
        // Posting to chat is skipped silently when there is no client reference or its field is
        // null.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        this.f_96541_.f_91074_.m_5661_(PatchAdjustClientState.copyComponent(), false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
