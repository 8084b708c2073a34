/*
 * Gives the minimum light level used while one of the listed shader ids is active, taken from the
 * common config and recomputed at most once per player tick.
 */
package com.brarira.warborn.client.shader;

import com.brarira.warborn.common.config.WarbornCommonConfig;

import net.minecraft.client.Minecraft;

public final class VisionLightFloor {

    private static final String[] LIGHT_AMPLIFYING_SHADERS = {
            "nvg",
            "snvg",
            "dvg",
            "dnvg"
    };

    private static int checkedAtTick = -1;
    private static float floor;

    private VisionLightFloor() {}

    public static float floorLevel() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player the key is -1, equal to the starting checkedAtTick, so before any check
        // the stored 0 comes back without touching the config.
        int tick = minecraft.player == null ? -1 : minecraft.player.tickCount;
        if (tick == checkedAtTick) {
            return floor;
        }
        checkedAtTick = tick;
        floor = computeFloor();
        return floor;
    }

    private static float computeFloor() {
        // Returns 0 until the config spec is loaded, the same as when the option is switched off.
        if (!WarbornCommonConfig.SPEC.isLoaded()) {
            return 0f;
        }
        if (!WarbornCommonConfig.NVG_MINIMUM_LIGHT.get()) {
            return 0f;
        }

        ShaderRegistry registry = ShaderRegistry.getInstance();
        for (String id : LIGHT_AMPLIFYING_SHADERS) {
            if (registry.isShaderActive(id)) {
                return WarbornCommonConfig.NVG_MINIMUM_LIGHT_LEVEL.get().floatValue();
            }
        }
        return 0f;
    }
}
