package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.client.geo.GeoMeshRenderer;
import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.engine.geo.GeoModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a geo model in its rest pose as an item, optionally shifted by a
 * fixed centre or centred on its own mesh bounds.
 *
 * <p>The model is looked up from the {@link GeoAssets} cache on every draw.
 */
public class StaticGeoItemRenderer extends BlockEntityWithoutLevelRenderer {

    private final ResourceLocation model;
    private final ResourceLocation texture;
    /** Fixed shift in model pixels (1/16 block), or {@code null} for none. */
    private final float[] centre;
    /** Centre the model around its own mesh bounds. */
    private final boolean autoCentre;
    /**
     * Bounds cache; it is valid only while GeoAssets returns the same GeoModel instance.
     */
    private float[] measured;
    private GeoModel measuredFor;

    public StaticGeoItemRenderer(final ResourceLocation model, final ResourceLocation texture) {
        this(model, texture, null);
    }

    public StaticGeoItemRenderer(final ResourceLocation model, final ResourceLocation texture, final float[] centre) {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        this.model = model;
        this.texture = texture;
        this.centre = centre;
        // The public constructors never enable autoCentre, so a fixed centre and auto-centring are
        // never both set.
        this.autoCentre = false;
    }

    /** A renderer that centres the model on its own measured bounds. */
    public static StaticGeoItemRenderer centred(final ResourceLocation model, final ResourceLocation texture) {
        return new StaticGeoItemRenderer(model, texture, true);
    }

    private StaticGeoItemRenderer(final ResourceLocation model, final ResourceLocation texture, final boolean autoCentre) {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        this.model = model;
        this.texture = texture;
        this.centre = null;
        this.autoCentre = autoCentre;
    }

    /** Centre of the mesh bounds, measured once per model by rendering into a
     *  collecting vertex sink; zero when the mesh has no vertices. */
    private float[] boundsCentre(final GeoModel geo) {
        // Reference comparison: a different instance from GeoAssets, even with the same content,
        // is measured again.
        if (measuredFor != geo) {
            final Bounds bounds = new Bounds();
            // Renders with a fresh PoseStack and a null bone pose into the collector, so bounds
            // are in unposed model space; light, overlay and colour do not matter here.
            GeoMeshRenderer.render(
                    geo, (BonePose) null, new PoseStack(), bounds,
                    0, 0, 1, 1, 1, 1, null);
            // min above max means no vertex arrived, giving a zero centre. For example, x from
            // -0.25 to 0.75 gives a centre of 0.25.
            measured = bounds.min[0] > bounds.max[0] ? new float[3] : new float[]{
                    (bounds.min[0] + bounds.max[0]) / 2f,
                    (bounds.min[1] + bounds.max[1]) / 2f,
                    (bounds.min[2] + bounds.max[2]) / 2f};
            measuredFor = geo;
        }
        return measured;
    }

    @Override
    public void renderByItem(@NotNull final ItemStack stack, @NotNull final ItemDisplayContext displayContext,
                             @NotNull final PoseStack poseStack, @NotNull final MultiBufferSource buffer,
                             final int packedLight, final int packedOverlay) {
        // The cache is looked up on every draw; a null location or a model not in the cache draws
        // nothing.
        final GeoModel geo = model == null ? null : GeoAssets.model(model);
        if (geo == null || texture == null) return;
        // Matched by the pop at the end; the early return above happens before the push.
        poseStack.pushPose();
        /* Move to the centre of the item's block space. */
        poseStack.translate(0.5F, 0.51F, 0.5F);

        if (centre != null) {
            // Pixels to blocks by dividing by 16, with Y and Z negated. For example, {8, 4, 0}
            // shifts by 0.5, -0.25, 0.
            poseStack.translate(centre[0] / 16.0F, -centre[1] / 16.0F, -centre[2] / 16.0F);
        }
        if (autoCentre) {
            final float[] c = boundsCentre(geo);
            // Moves the measured mesh centre onto the block centre set above.
            poseStack.translate(-c[0], -c[1], -c[2]);
        }

        GeoMeshRenderer.render(
                geo, (BonePose) null, poseStack,
                buffer.getBuffer(RenderType.itemEntityTranslucentCull(texture)),
                packedLight, packedOverlay, 1f, 1f, 1f, 1f, null);

        poseStack.popPose();
    }

    /** A vertex sink that only records the extent of the positions it receives. */
    private static final class Bounds implements VertexConsumer {
        final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        /**
         * -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest positive float and
         * would hide negative maxima.
         */
        final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

        @Override
        public @NotNull Bounds addVertex(float x, float y, float z) {
            // Only positions are recorded; the other vertex attributes below are accepted and
            // dropped.
            final float[] p = {x, y, z};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], p[i]);
                max[i] = Math.max(max[i], p[i]);
            }
            return this;
        }

        @Override public @NotNull Bounds setColor(int r, int g, int b, int a) { return this; }
        @Override public @NotNull Bounds setUv(float u, float v) { return this; }
        @Override public @NotNull Bounds setUv1(int u, int v) { return this; }
        @Override public @NotNull Bounds setUv2(int u, int v) { return this; }
        @Override public @NotNull Bounds setNormal(float x, float y, float z) { return this; }
    }
}
