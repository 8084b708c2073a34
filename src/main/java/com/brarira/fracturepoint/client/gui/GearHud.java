package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.gear.GearMenus;
import com.brarira.fracturepoint.gear.LensGlass;
import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.fracturepoint.pack.PlateMaterial;
import com.brarira.fracturepoint.plate.PlateCarrier;
import com.brarira.fracturepoint.plate.PlateData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * In-game gear HUD. {@link #PLATES} draws a plate icon left of the hotbar (shifting left when an
 * offhand item is held) and front/back plate integrity bars above the health area.
 * {@link #GEAR_OVERLAY} fills the screen for worn gear whose pack defines a screen overlay,
 * hideable behind an open visor.
 */
public final class GearHud {
    private GearHud() {}

    private static final ResourceLocation PLATE_ICON = FracturePoint.id("textures/gui/plate_icon.png");

    /** Width of one integrity bar. */
    private static final int BAR_WIDTH = 36;

    public static final LayeredDraw.Layer PLATES = (graphics, deltaTracker) -> {
        int screenWidth = graphics.guiWidth(), screenHeight = graphics.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // No bars in creative or spectator mode, where the health row they sit beside is not
        // drawn.
        if (player == null || mc.options.hideGui || player.isCreative() || player.isSpectator()) return;
        if (!FPConfig.PLATE_HUD.get()) return;

        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!PlateCarrier.isCarrier(chestStack)) return;
        boolean offhand = !player.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty();
        int centreX = screenWidth / 2;
        // The offhand slot sits left of the hotbar, so the icon moves 30 px further out to clear
        // it.
        int shiftLeft = offhand ? 30 : 0;
        // The hotbar is 182 px wide, so its left edge is at centre − 91. The 18 px icon at centre
        // − 110 ends 1 px before that edge.
        int iconX = centreX - 110 - shiftLeft;
        int iconY = screenHeight - 20;

        graphics.blit(PLATE_ICON, iconX, iconY, 0, 0, 18, 18, 18, 18);

        // move the bars up one row each for absorption and armor
        int extra = (player.getAbsorptionAmount() > 0 ? 1 : 0) + (player.getArmorValue() > 0 ? 1 : 0);
        // Starts 45 px above the bottom and rises 9 px per extra row. With both absorption and
        // armour the bars sit 63 px up.
        int barsBottom = screenHeight - 45 - 9 * extra;

        // Front bar spans centre − 90 to centre − 54, and the back bar spans centre − 46 to centre
        // − 10, leaving an 8 px gap.
        drawBar(graphics, centreX - BAR_WIDTH - 54, barsBottom, PlateCarrier.get(chestStack, PlateCarrier.Side.FRONT));
        drawBar(graphics, centreX - BAR_WIDTH - 10, barsBottom, PlateCarrier.get(chestStack, PlateCarrier.Side.BACK));
    };

    /** A 36×2px bar filled to the plate's integrity in its material colour; nothing if no plate. */
    private static void drawBar(GuiGraphics g, int x, int y, PlateData plate) {
        if (plate == null) return;
        PlateMaterial material = plate.materialDefinition();
        // Alpha is forced opaque. Plates without a material definition draw grey.
        int colour = 0xFF000000 | (material != null ? material.color() : 0xAAAAAA);
        // Integrity is read as a 0–1 fraction: 0.5 fills round(18.0) = 18 of 36 px.
        int fill = Math.round(plate.integrity() * BAR_WIDTH);
        g.fill(x, y, x + BAR_WIDTH, y + 2, 0xFF1A1A2A);
        g.fill(x, y, x + fill, y + 2, colour);
    }

    public static final LayeredDraw.Layer GEAR_OVERLAY = (graphics, deltaTracker) -> {
        int screenWidth = graphics.guiWidth(), screenHeight = graphics.guiHeight();
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Overlays are screen-space, so they are skipped in third person.
        if (player == null || !mc.options.getCameraType().isFirstPerson()) return;
        if (!FPConfig.GEAR_OVERLAYS.get()) return;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        // weather only streams onto one pane; a second worn pane draws dry
        boolean streamAllowed = true;
        for (ItemStack stack : GearMenus.worn(player)) {
            ArmorDefinition def = Gear.of(stack);
            if (def == null) continue;
            ArmorDefinition.Overlay overlay = def.overlay();
            if (overlay == null || (overlay.hideWhenOpen() && Visor.isOpen(stack))) continue;
            // glass overlays draw through VisorGlass; fall back to the texture if it drew nothing
            if (overlay.glass() && FPConfig.VISOR_GLASS.get()) {
                float wear = LensGlass.wear(stack);
                boolean broken = LensGlass.broken(stack);
                // The seed depends only on the definition name, so a given gear always gets the
                // same seed. It lies between 0 and 65535 / 97 ≈ 675.6.
                float seed = (def.registryName().hashCode() & 0xFFFF) / 97f;
                if (VisorGlass.draw(graphics, overlay, wear, LensGlass.impacts(stack),
                        broken, seed, streamAllowed && !broken, partialTick)) {
                    // Only an intact pane uses up the single streaming slot. A broken pane draws
                    // dry and leaves the slot for the next intact pane.
                    if (!broken) streamAllowed = false;
                    // The glass has drawn, so the flat texture is not blitted on top of it.
                    continue;
                }
            }
            if (overlay.texture() == null) continue; // nothing to blit
            VisorGlass.crisp(overlay.texture());
            // Blending is enabled so that overlay.opacity in the colour below takes effect.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            graphics.setColor(1f, 1f, 1f, overlay.opacity());
            // The texture size is passed as the screen size, so the whole texture stretches across
            // the screen.
            graphics.blit(overlay.texture(), 0, 0, 0, 0, screenWidth, screenHeight, screenWidth, screenHeight);
            // Reset the colour to white so that later GUI draws are not faded by this overlay's
            // opacity.
            graphics.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }
    };
}
