/*
 * Decides whether thermal-vision rendering is on and offers helpers that restyle geometry for it.
 * isRendering needs one of three shader ids active in ShaderRegistry plus a closed helmet, and it
 * caches the helmet check per player tick in two static fields. heatBuffer wraps a
 * MultiBufferSource so that every consumer it hands out darkens vertex colours, replaces overlay
 * coordinates with a value built from a heat signature and forces a fixed light pair. FULLBRIGHT
 * and fullbrightWhenRendering give other code that same light value.
 */
package com.brarira.warborn.client.shader;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.warborn.common.item.WBArmorItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ThermalVisionRenderState {

    /**
     * 0xF000F0 holds 240 in both 16-bit halves, the same pair HeatVertexConsumer writes on its
     * second integer-UV call.
     */
    public static final int FULLBRIGHT = 0xF000F0;

    private static final String THERMAL_SHADER_ID = "tvg";
    private static final String WHITE_HOT_SHADER_ID = "twvg";
    private static final String BLACK_HOT_SHADER_ID = "tbvg";

    /**
     * Factor applied to red, green and blue but not alpha: 255 becomes round(38.25) = 38, so the
     * original colours only faintly show through.
     */
    private static final float TEXTURE_MIX = 0.15F;

    /**
     * Starts at -1 so that the first call, at a non-negative tick, runs the helmet check.
     */
    private static int helmetCheckedAtTick = -1;
    private static boolean helmetClosed;

    private ThermalVisionRenderState() {}

    public static boolean isRendering() {
        if (!isThermalShaderActive()) {
            return false;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return false;
        }
        int tick = minecraft.f_91074_.f_19797_;
        // The helmet is checked at most once per player tick, so a helmet change within a tick
        // only takes effect on the next one.
        if (tick != helmetCheckedAtTick) {
            ItemStack helmet = minecraft.f_91074_.m_6844_(EquipmentSlot.HEAD);
            // An empty head slot counts as open, which turns thermal rendering off; any other
            // helmet that is not a WBArmorItem counts as closed.
            boolean closed = !helmet.m_41619_();
            if (helmet.m_41720_() instanceof WBArmorItem) {
                CompoundTag tag = helmet.m_41783_();
                // A WBArmorItem with no tag, or whose tag lacks a true helmet_top_open flag,
                // counts as closed.
                closed = tag == null || !tag.m_128471_("helmet_top_open");
            }
            helmetCheckedAtTick = tick;
            helmetClosed = closed;
        }
        return helmetClosed;
    }

    public static int fullbrightWhenRendering(int packedLight) {
        return isRendering() ? FULLBRIGHT : packedLight;
    }

    public static MultiBufferSource heatBuffer(MultiBufferSource source, float signature) {
        // An already-wrapped source is returned as is, because wrapping it twice would scale
        // colours twice and turn 255 into about 6 instead of 38.
        if (!isRendering() || source instanceof HeatBufferSource) {
            return source;
        }
        return new HeatBufferSource(source, signature);
    }

    private static boolean isThermalShaderActive() {
        ShaderRegistry registry = ShaderRegistry.getInstance();
        return registry.isShaderActive(THERMAL_SHADER_ID)
                || registry.isShaderActive(WHITE_HOT_SHADER_ID)
                || registry.isShaderActive(BLACK_HOT_SHADER_ID);
    }

    /**
     * Wraps every buffer the delegate returns in a HeatVertexConsumer, whatever render type is
     * asked for.
     */
    private static final class HeatBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;
        private final int heatOverlay;

        private HeatBufferSource(MultiBufferSource delegate, float signature) {
            this.delegate = delegate;
            // Packs two OverlayTexture values, the first derived from signature, into one int that
            // HeatVertexConsumer splits back into halves.
            this.heatOverlay = OverlayTexture.m_118093_(
                    OverlayTexture.m_118088_(signature), OverlayTexture.m_118096_(false));
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return new HeatVertexConsumer(delegate.m_6299_(renderType), heatOverlay);
        }
    }

    /**
     * Forwards every call to delegate but returns this wrapper rather than the delegate's result,
     * so chained calls keep passing through the overrides.
     */
    private static final class HeatVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final int overlayU;
        private final int overlayV;

        private HeatVertexConsumer(VertexConsumer delegate, int heatOverlay) {
            this.delegate = delegate;
            // The low 16 bits give U and the high 16 bits give V; for 0x000A0003, U is 3 and V is
            // 10.
            this.overlayU = heatOverlay & 0xFFFF;
            this.overlayV = (heatOverlay >>> 16) & 0xFFFF;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            delegate.m_6122_(scaleColor(red), scaleColor(green), scaleColor(blue), alpha);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        /**
         * Ignores the caller's coordinates and writes the stored overlay pair instead.
         */
        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(overlayU, overlayV);
            return this;
        }

        /**
         * Ignores the caller's values; 240 and 240 match the two halves of FULLBRIGHT.
         */
        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(240, 240);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        /**
         * Applies the same scaling as the per-vertex colour call, so a default colour set once is
         * darkened the same way.
         */
        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            delegate.m_7404_(scaleColor(red), scaleColor(green), scaleColor(blue), alpha);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }

        /**
         * For inputs from 0 to 255 the result stays in that range, and 0 stays 0.
         */
        private static int scaleColor(int color) {
            return Math.round(color * TEXTURE_MIX);
        }
    }
}
