/*
 * Holds client-side deltas for patch position and scale, one set per armor type and slot, which
 * the patch renderer adds on top of catalog and armor-type values. One active armor type and slot,
 * chosen with setActive or toggleSlot, decide which set the nudge methods change, resetActive
 * drops and formatCopyLine reports. Sets are changed in place, so a nudge shows on the renderer's
 * next pass.
 */
package com.brarira.warborn.client.patch;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Client-only nudge layer (live delta values per armor type and slot) composed on top of catalog +
 * {@link PatchArmorTypeAdjustments}. Reset clears the live deltas of the active armor type and slot.
 */
public final class PatchAdjustClientState {

    /**
     * All deltas start at zero. getLive returns a shared instance that the renderer also reads,
     * while copy gives a detached snapshot.
     */
    public static final class LiveAdjust {
        public float dx, dy, dz, dscale;

        public LiveAdjust copy() {
            LiveAdjust c = new LiveAdjust();
            c.dx = dx;
            c.dy = dy;
            c.dz = dz;
            c.dscale = dscale;
            return c;
        }
    }

    /**
     * Keys have the form armorType|slot.
     */
    private static final Map<String, LiveAdjust> LIVE = new ConcurrentHashMap<>();
    private static String activeArmorType = "";
    private static String activeSlot = "chest";

    private PatchAdjustClientState() {}

    private static String key(String armorType, String slot) {
        return armorType + "|" + slot;
    }

    public static LiveAdjust getLive(String armorType, String slot) {
        // With no armor type, a fresh set that is never stored is returned, so nudges made then
        // are lost. Otherwise the first lookup creates and stores a zeroed set, and lookups from
        // the renderer count too.
        if (armorType == null || armorType.isEmpty()) {
            return new LiveAdjust();
        }
        return LIVE.computeIfAbsent(key(armorType, slot), k -> new LiveAdjust());
    }

    public static void setActive(String armorType, String slot) {
        activeArmorType = armorType != null ? armorType : "";
        activeSlot = slot != null ? slot : "chest";
    }

    public static String getActiveArmorType() {
        return activeArmorType;
    }

    public static String getActiveSlot() {
        return activeSlot;
    }

    public static void toggleSlot() {
        // Any value other than chest becomes chest.
        activeSlot = "chest".equals(activeSlot) ? "head" : "chest";
    }

    public static LiveAdjust activeLive() {
        return getLive(activeArmorType, activeSlot);
    }

    public static PatchArmorTypeAdjustments.Offset activeBase() {
        // Any slot other than head reads the chest table.
        return PatchArmorTypeAdjustments.get(
                activeArmorType,
                "head".equals(activeSlot) ? EquipmentSlot.HEAD : EquipmentSlot.CHEST);
    }

    public static void resetActive() {
        // The next lookup recreates a zeroed set, so the slot falls back to catalog plus
        // armor-type values.
        LIVE.remove(key(activeArmorType, activeSlot));
    }

    public static void nudgeX(float delta) {
        activeLive().dx += delta;
    }

    public static void nudgeY(float delta) {
        activeLive().dy += delta;
    }

    public static void nudgeZ(float delta) {
        activeLive().dz += delta;
    }

    public static void nudgeScale(float delta) {
        activeLive().dscale += delta;
    }

    /**
     * Offset line for active armor + slot (static armor-type offset + live deltas), for copying.
     */
    public static String formatCopyLine() {
        // Adds the static armor-type offset to the live delta but leaves out per-patch catalog
        // values. For example, base y 0.020 with live dy 0.005 prints offsetY=0.025. Locale.ROOT
        // keeps the decimal point fixed.
        PatchArmorTypeAdjustments.Offset base = activeBase();
        LiveAdjust live = activeLive();
        float ox = base.x() + live.dx;
        float oy = base.y() + live.dy;
        float oz = base.z() + live.dz;
        float s = base.scale() + live.dscale;
        return String.format(Locale.ROOT,
                "[PatchAdjust] armor=%s slot=%s offsetX=%.3f offsetY=%.3f offsetZ=%.3f scale=%.3f (live dx=%.3f dy=%.3f dz=%.3f ds=%.3f)",
                activeArmorType, activeSlot,
                ox, oy, oz, s,
                live.dx, live.dy, live.dz, live.dscale);
    }

    public static Component copyComponent() {
        return Component.literal(formatCopyLine());
    }
}
