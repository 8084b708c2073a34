/*
 * Client game-bus handlers for per-tick updates, world render hooks, hand rendering, logout
 * cleanup and item tooltips. Each client tick first polls the gear menu key, then advances vision,
 * phantom hand, gear motion, vision fade and visor weather in that fixed order. Render stage
 * events are routed by stage to helmet beams, hit sparks and vision processing. On logout, the
 * vision, phantom hand and visor weather state is reset so it does not carry into the next
 * session.
 */
package com.brarira.fracturepoint.client;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.client.hand.PhantomHand;
import com.brarira.fracturepoint.client.vision.VisionClient;
import com.brarira.fracturepoint.gear.GearTooltips;
import com.brarira.fracturepoint.pack.Gear;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = FracturePoint.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        handleKeys();
        VisionClient.tick();
        PhantomHand.tick();
        com.brarira.fracturepoint.client.render.GearMotion.tick();
        com.brarira.fracturepoint.client.gui.VisionFade.tick();
        com.brarira.fracturepoint.client.gui.VisorWeather.tick();
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // The same HelmetBeams entry point runs at two stages, told apart by its flag: true after
        // the sky, false after entities.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            com.brarira.fracturepoint.client.render.HelmetBeams.level(true);
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            com.brarira.fracturepoint.client.render.HelmetBeams.level(false);
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            com.brarira.fracturepoint.client.fx.HitSparks.afterParticles();
        }
        // Vision processing runs at AFTER_LEVEL, after the world, entities and particles have been
        // drawn.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            VisionClient.process();
        }
    }

    /**
     * receiveCanceled lets the phantom hand still render when another handler has already canceled
     * the hand render event.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void onRenderHand(RenderHandEvent event) {
        PhantomHand.render(event);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        VisionClient.reset();
        PhantomHand.clear();
        com.brarira.fracturepoint.client.gui.VisorWeather.reset();
    }

    /**
     * The first match decides the tooltip lines. A plate item gets rating, material, durability,
     * weight and movement lines. A filter item gets a single filter line. Any other stack that is
     * not Gear gets plate and goggle info appended by GearTooltips.
     */
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        java.util.List<Component> lines = event.getToolTip();
        com.brarira.fracturepoint.plate.PlateActions.InsertPlate plate =
                com.brarira.fracturepoint.plate.PlateActions.plateOf(stack);
        if (plate != null) {
            com.brarira.fracturepoint.pack.PlateTier tier =
                    com.brarira.fracturepoint.pack.PackContent.tier(plate.tier());
            com.brarira.fracturepoint.pack.PlateMaterial material =
                    com.brarira.fracturepoint.pack.PackContent.material(plate.material());
            // The tier and the material are looked up separately, and either can be missing; a
            // missing one only drops its own lines.
            if (tier != null) {
                lines.add(Component.translatable("tooltip.fracturepoint.plate.rating", tier.name())
                        .withStyle(ChatFormatting.GRAY));
            }
            if (material != null) {
                lines.add(Component.translatable("tooltip.fracturepoint.plate.material", material.name())
                        .withStyle(ChatFormatting.GRAY));
                float now = com.brarira.fracturepoint.plate.PlateActions.durability(stack, material);
                float max = material.durability();
                // Both durability values are rounded to whole numbers. For example, 37.6 out of
                // 50.0 shows as 38 and 50.
                lines.add(Component.translatable("tooltip.fracturepoint.plate.durability",
                        Math.round(now), Math.round(max)).withStyle(ChatFormatting.GRAY));
                // Weight is shown to one decimal place: 2.36 times 10 is 23.6, which rounds to 24,
                // then divided by 10 gives 2.4. A weight of zero or below shows no line.
                if (material.weight() > 0) {
                    lines.add(Component.translatable("tooltip.fracturepoint.plate.weight",
                            Math.round(material.weight() * 10) / 10f).withStyle(ChatFormatting.GRAY));
                }
                // The speed modifier is shown as a percentage with one decimal: -0.05 times 1000
                // is -50, divided by 10 gives "-5.0%". A zero modifier shows no line.
                if (material.speedModifier() != 0f) {
                    lines.add(Component.translatable("tooltip.fracturepoint.plate.movement",
                            Math.round(material.speedModifier() * 1000) / 10f + "%")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
        } else if (com.brarira.fracturepoint.gear.FilterActions.filterOf(stack) != null) {
            lines.add(Component.translatable("tooltip.fracturepoint.filter.item").withStyle(ChatFormatting.GRAY));
        } else if (!Gear.is(stack)) {
            GearTooltips.appendPlates(stack, lines);
            GearTooltips.appendGoggles(stack, lines);
        }
    }

    /**
     * Does nothing while there is no player or any screen is open. The while loop drains every
     * queued click. Once a screen has been set, the inner check skips opening the radial screen
     * for the remaining clicks.
     */
    private static void handleKeys() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        while (Keys.GEAR_MENU.consumeClick()) {
            if (minecraft.screen == null) {
                com.brarira.fracturepoint.client.gui.GearRadialScreen.open();
            }
        }
    }

}
