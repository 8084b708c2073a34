// Stand-in for TACZ's camera recoil (TACZ isn't available here): a plain recoil the shield mixin scales.
package com.tacz.guns.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Camera recoil: each shot's kick turns the local player's view up and sideways, half of what remains each tick. */
@EventBusSubscriber(modid = "tacz", value = Dist.CLIENT)
public final class CameraSetupEvent {
    private static float pitch;
    private static float yaw;

    /** Adds a shot's recoil, in degrees up and to the right. */
    public static void kick(float recoilPitch, float recoilYaw) {
        pitch += recoilPitch;
        yaw += recoilYaw;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || pitch == 0 && yaw == 0) return;
        float p = Math.abs(pitch) < 0.01F ? pitch : pitch * 0.5F;
        float y = Math.abs(yaw) < 0.01F ? yaw : yaw * 0.5F;
        player.setXRot(player.getXRot() - p);
        player.setYRot(player.getYRot() + y);
        pitch -= p;
        yaw -= y;
    }
}
