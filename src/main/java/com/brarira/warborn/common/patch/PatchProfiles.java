/*
 * Resolves a patch's profile name and fills each transform value the JSON left null from that
 * profile's preset. The result is the PatchData that PatchConfig then completes with a texture
 * hash.
 */
package com.brarira.warborn.common.patch;

import java.util.Map;

/**
 * Profile transform defaults merged with {@code patches.json} overrides.
 */
public final class PatchProfiles {
    public static final String DEFAULT_HELMET = "default_helmet";
    public static final String DEFAULT_CHEST = "default_chest";
    public static final String HEAVY_CHEST = "heavy_chest";

    private record Transform(float offsetX, float offsetY, float offsetZ, float scale, float rotX, float rotY, float rotZ) {}

    private static final Map<String, Transform> PRESETS = Map.of(
            DEFAULT_HELMET, new Transform(0f, 0.05f, -0.26f, 0.22f, 0f, 0f, 0f),
            DEFAULT_CHEST, new Transform(0f, 0.1F, -0.2f, 0.3f, 0f, 0f, 0f),
            HEAVY_CHEST, new Transform(0f, 0.14f, -0.32f, 0.28f, 0f, 0f, 0f)
    );

    private PatchProfiles() {}

    public static PatchData merge(
            String id,
            String texture,
            String slot,
            String profile,
            Float offsetX,
            Float offsetY,
            Float offsetZ,
            Float scale,
            Float rotX,
            Float rotY,
            Float rotZ
    ) {
        // A null or empty profile picks default_helmet for slot "head" and default_chest for every
        // other slot.
        String resolvedProfile = (profile != null && !profile.isEmpty())
                ? profile
                : ("head".equals(slot) ? DEFAULT_HELMET : DEFAULT_CHEST);
        // An unknown profile name is kept in the result but takes the default_chest numbers. For
        // example, slot "head" with no profile and offsetY 0.1 gives default_helmet, offsetX 0,
        // offsetY 0.1, offsetZ -0.26 and scale 0.22.
        Transform base = PRESETS.getOrDefault(resolvedProfile, PRESETS.get(DEFAULT_CHEST));
        // The texture hash is left empty here, and PatchConfig.load() fills it in.
        return new PatchData(
                id,
                texture,
                slot,
                resolvedProfile,
                offsetX != null ? offsetX : base.offsetX(),
                offsetY != null ? offsetY : base.offsetY(),
                offsetZ != null ? offsetZ : base.offsetZ(),
                scale != null ? scale : base.scale(),
                rotX != null ? rotX : base.rotX(),
                rotY != null ? rotY : base.rotY(),
                rotZ != null ? rotZ : base.rotZ(),
                ""
        );
    }
}
