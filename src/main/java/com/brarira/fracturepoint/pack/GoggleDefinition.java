package com.brarira.fracturepoint.pack;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * A goggle item and the vision it gives.
 */
public record GoggleDefinition(

        ItemInfo info,
        ResourceLocation vision,
        ResourceLocation model,
        ResourceLocation texture,
        String mountBone,
        int batteryDrain,
        boolean requiresBattery,
        boolean preferBuiltin,

        TubeGlow tubeGlow,

        /** The flipped-down pose; null when the goggles have none. */
        @Nullable Lowered lowered,

        /** The item used for the hand animation; may be null. */
        @Nullable ResourceLocation handItem,

        /** Eye placement of the worn optic; may be null. */
        @Nullable WornRig wornRig

) {

    /**
     * The id always comes from the item info.
     */
    public ResourceLocation registryName() {
        return info.registryName();
    }

    /**
     * Eye placement of the worn optic, its scale, and an optional glow.
     */
    public record WornRig(float[] eye, float scale, @Nullable TubeGlow glow) {
        public @Nullable TubeGlow glow() {
            return glow;
        }
    }

    public @Nullable Lowered lowered() {
        return lowered;
    }

    public @Nullable ResourceLocation handItem() {
        return handItem;
    }

    public @Nullable WornRig wornRig() {
        return wornRig;
    }

    /**
     * The flip down: pivot, rotation and offset of the lowered pose, the arc
     * it travels along, and how many seconds it takes.
     */
    public record Lowered(float[] pivot, float[] rotation, float[] offset, float[] arc, float seconds) {
    }
}
