/*
 * Client registration on the mod bus. At client setup it wires up gear rendering, the optional
 * Lambent light sources and the Curios renderers. It also registers the menu screens, the gear
 * menu key, HUD layers, item slot decorations, a tooltip component factory and player render
 * layers. Gear definitions on the pack armor items decide which helmets get Curios renderers and
 * decorations. PlateActions, checked on each pack item, decides which items get the plate
 * decoration.
 */
package com.brarira.fracturepoint.client;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.client.compat.LambentHelmetLights;
import com.brarira.fracturepoint.client.compat.LambentShieldLights;
import com.brarira.fracturepoint.client.gui.GearHud;
import com.brarira.fracturepoint.client.gui.GearScreen;
import com.brarira.fracturepoint.client.gui.PlateHitFeedback;
import com.brarira.fracturepoint.client.gui.StoredItemsTooltipComponent;
import com.brarira.fracturepoint.client.render.GearCurioRenderer;
import com.brarira.fracturepoint.client.render.GearRenderHook;
import com.brarira.fracturepoint.gear.GearMenu;
import com.brarira.fracturepoint.gear.GearTooltips;
import com.brarira.fracturepoint.init.FPMenus;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.packengine.common.init.PackEngineItems;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = FracturePoint.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        GearRenderHook.register();
        // lambent is a soft dependency, so register the light sources only when it's there
        if (ModList.get().isLoaded("lambent")) {
            LambentHelmetLights.register();
        }
        if (ModList.get().isLoaded("lambent")) {
            LambentShieldLights.register();
        }
        // The Curios renderer registration is queued onto the main thread. Only pack armor items
        // that have a Gear definition and are worn in curios get a GearCurioRenderer, each created
        // through its own supplier for that item.
        event.enqueueWork(() -> {
            for (var helmet : PackEngineItems.getArmorItems()) {
                var def = Gear.of(helmet);
                if (def != null && def.wornInCurios()) {
                    top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                            helmet, () -> new GearCurioRenderer(helmet));
                }
            }
        });
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // The gear menu always opens GearScreen.
        event.register(FPMenus.GEAR.get(), (GearMenu menu, Inventory inventory, net.minecraft.network.chat.Component title) ->
                new GearScreen(menu, inventory, title));
        // All workstation kinds share one menu type, so the screen is picked per menu from its
        // kind. The ballistics bench gets its own screen, and every other kind gets the generic
        // WorkstationScreen.
        event.register(FPMenus.WORKSTATION.get(),
                (com.brarira.fracturepoint.workstation.WorkstationMenu menu,
                 Inventory inventory,
                 net.minecraft.network.chat.Component title) ->
                        menu.getKind()
                                == com.brarira.fracturepoint.workstation.WorkstationBlock.WorkstationKind
                                .BALLISTICS_BENCH
                                ? new com.brarira.fracturepoint.client.gui.BallisticsBenchScreen(
                                        menu, inventory, title)
                                : new com.brarira.fracturepoint.client.gui.WorkstationScreen(
                                        menu, inventory, title));
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(Keys.GEAR_MENU);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiLayersEvent event) {
        // The gear overlay and the plate hit feedback sit below the vanilla camera overlays, and
        // the plates sit above the armor bar. The vision fade goes above every layer, so it covers
        // the whole HUD.
        event.registerBelow(VanillaGuiLayers.CAMERA_OVERLAYS,
                FracturePoint.id("gear_overlay"), GearHud.GEAR_OVERLAY);
        event.registerAbove(VanillaGuiLayers.ARMOR_LEVEL,
                FracturePoint.id("plates"), GearHud.PLATES);
        event.registerBelow(VanillaGuiLayers.CAMERA_OVERLAYS,
                FracturePoint.id("plate_hit"), PlateHitFeedback.OVERLAY);
        event.registerAboveAll(FracturePoint.id("vision_fade"),
                com.brarira.fracturepoint.client.gui.VisionFade.OVERLAY);
    }

    @SubscribeEvent
    public static void onRegisterDecorations(RegisterItemDecorationsEvent event) {
        // One helmet can get both the battery and the storage decorations. Pack armor items
        // without a Gear definition get neither.
        for (var helmet : PackEngineItems.getArmorItems()) {
            var def = Gear.of(helmet);
            if (def == null) {
                continue;
            }
            if (def.goggles() != null) {
                event.register(helmet, com.brarira.fracturepoint.client.gui.GearDecorations.BATTERY);
            }
            if (def.storage() != null) {
                event.register(helmet, com.brarira.fracturepoint.client.gui.GearDecorations.STORAGE);
            }
        }
        // Plate status is tested on a new one-count stack of each pack item, so only the item's
        // own defaults decide whether it gets the plate decoration.
        for (var item : PackEngineItems.getPackItems()) {
            if (com.brarira.fracturepoint.plate.PlateActions.plateOf(new net.minecraft.world.item.ItemStack(item))
                    != null) {
                event.register(item, com.brarira.fracturepoint.client.gui.GearDecorations.PLATE);
            }
        }
    }

    @SubscribeEvent
    public static void onRegisterTooltips(RegisterClientTooltipComponentFactoriesEvent event) {
        // Maps the StoredItemsTooltip data type to its client-side component, so tooltips that
        // carry it can be drawn.
        event.register(GearTooltips.StoredItemsTooltip.class, StoredItemsTooltipComponent::new);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Adds the face light and shield layers to the player renderer of every skin model;
        // renderers that are not player renderers are skipped.
        for (var skin : event.getSkins()) {
            var renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer player) {
                player.addLayer(new com.brarira.fracturepoint.client.render.FaceLight(player));
                player.addLayer(new com.brarira.fracturepoint.client.render.ShieldLayer(player));
            }
        }
    }
}
