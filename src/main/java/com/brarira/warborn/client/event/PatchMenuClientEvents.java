/*
 * Hides the first-person hand and the local player's model while a PatchMenuScreen is open, by
 * cancelling the matching Forge render events on the client. Both handlers re-check the open
 * screen on every event, so hiding stops as soon as that screen is replaced or closed.
 */
package com.brarira.warborn.client.event;

import com.brarira.warborn.client.gui.PatchMenuScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fracturepoint", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PatchMenuClientEvents {
    private PatchMenuClientEvents() {}

    private static boolean isPatchMenuOpen() {
        return Minecraft.m_91087_().f_91080_ instanceof PatchMenuScreen;
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (isPatchMenuOpen()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLocalPlayer(RenderPlayerEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        // A reference comparison, so only the local player's model is hidden and other players
        // still render.
        if (isPatchMenuOpen() && event.getEntity() == mc.f_91074_) {
            event.setCanceled(true);
        }
    }
}
