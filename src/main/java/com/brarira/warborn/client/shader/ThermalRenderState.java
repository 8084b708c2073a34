/*
 * Decides, from the player's head slot and the shader registry, whether thermal or digital
 * rendering applies. It also wraps a buffer source so every vertex drawn through it is darkened,
 * given a fixed overlay and drawn full-bright. thermalBuffers is the entry point: it returns a
 * ThermalBufferSource that keeps one ThermalVertexConsumer per underlying buffer. The helmet check
 * is cached in static fields keyed by the player's tick count, so repeated calls within one tick
 * share one result.
 */
package com.brarira.warborn.client.shader;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.warborn.common.item.WBArmorItem;
import com.brarira.warborn.common.util.StackData;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ThermalRenderState {

    private static final String DIGITAL_SHADER_ID = "dvg";
    private static final String THERMAL_SHADER_ID = "tvg";
    private static final String THERMAL_WHITE_SHADER_ID = "twvg";
    private static final String THERMAL_BLACK_SHADER_ID = "tbvg";

    public static final int FULLBRIGHT = 0x00F000F0;

    /**
     * Default heat signature handed to heatOverlay, where OverlayTexture.u turns it into the
     * overlay U coordinate.
     */
    public static final float SIGNATURE = 0.85f;

    /**
     * Fraction of each colour channel that is kept, shared by thermalTint and
     * ThermalVertexConsumer.setColor.
     */
    public static final float TEXTURE_MIX = 0.15f;

    /**
     * Player tickCount of the last helmet check, or -1 before the first one.
     */
    private static int helmetCheckedAtTick = -1;
    private static boolean helmetClosed;

    private ThermalRenderState() {}

    public static boolean shouldRenderDigital() {
        return isHelmetClosed()
                && ShaderRegistry.getInstance().isShaderActive(DIGITAL_SHADER_ID);
    }

    public static boolean shouldRenderThermal() {
        return isHelmetClosed() && isThermalActive();
    }

    /**
     * Any one of the three thermal shader ids being active is enough; the helmet is not checked
     * here.
     */
    public static boolean isThermalActive() {
        ShaderRegistry registry = ShaderRegistry.getInstance();
        return registry.isShaderActive(THERMAL_SHADER_ID)
                || registry.isShaderActive(THERMAL_WHITE_SHADER_ID)
                || registry.isShaderActive(THERMAL_BLACK_SHADER_ID);
    }

    public static int heatOverlay() {
        return heatOverlay(SIGNATURE);
    }

    public static int heatOverlay(float signature) {
        return OverlayTexture.pack(OverlayTexture.u(signature), OverlayTexture.v(false));
    }

    /**
     * Builds an ARGB colour with the given alpha and red, green and blue all at TEXTURE_MIX, which
     * gives a dark grey.
     */
    public static int thermalTint(float alpha) {
        return FastColor.ARGB32.colorFromFloat(alpha, TEXTURE_MIX, TEXTURE_MIX, TEXTURE_MIX);
    }

    public static MultiBufferSource thermalBuffers(MultiBufferSource source) {
        return thermalBuffers(source, SIGNATURE);
    }

    public static MultiBufferSource thermalBuffers(MultiBufferSource source, float signature) {
        // The source is returned as is when thermal rendering is off or it is already wrapped.
        // Wrapping twice would scale colours by TEXTURE_MIX twice, for example 200 to 30 and then
        // to 5.
        if (!shouldRenderThermal() || source instanceof ThermalBufferSource) {
            return source;
        }
        return new ThermalBufferSource(source, heatOverlay(signature));
    }

    // Cached once per player tick; a WB helmet counts as closed unless its top is open.
    private static boolean isHelmetClosed() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }

        // Cache key: the head slot is read at most once per player tick, so a helmet change shows
        // from the next tick.
        int tick = mc.player.tickCount;
        if (tick == helmetCheckedAtTick) {
            return helmetClosed;
        }

        ItemStack helmet = mc.player.getItemBySlot(EquipmentSlot.HEAD);
        // An empty head slot never counts as closed; a non-empty helmet that is not a WBArmorItem
        // always does.
        boolean closed = !helmet.isEmpty();
        if (helmet.getItem() instanceof WBArmorItem) {
            CompoundTag tag = StackData.get(helmet);
            // No data tag, or a tag without the flag, reads as closed because getBoolean gives
            // false for a missing key.
            closed = tag == null || !tag.getBoolean("helmet_top_open");
        }

        helmetCheckedAtTick = tick;
        helmetClosed = closed;
        return closed;
    }

    private static final class ThermalBufferSource implements MultiBufferSource {

        private final MultiBufferSource delegate;
        private final int heatOverlay;
        /**
         * Keyed by identity, so each distinct delegate buffer gets exactly one wrapper, reused
         * whenever that buffer is asked for again.
         */
        private final Map<VertexConsumer, VertexConsumer> wrappedBuffers = new IdentityHashMap<>();

        private ThermalBufferSource(MultiBufferSource delegate, int heatOverlay) {
            this.delegate = delegate;
            this.heatOverlay = heatOverlay;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            VertexConsumer buffer = this.delegate.getBuffer(renderType);
            return this.wrappedBuffers.computeIfAbsent(buffer,
                    wrapped -> new ThermalVertexConsumer(wrapped, this.heatOverlay));
        }
    }

    // Darkens vertex colours and forces the heat overlay and full-bright lightmap.
    private static final class ThermalVertexConsumer implements VertexConsumer {

        private final VertexConsumer delegate;
        private final int overlayU;
        private final int overlayV;
        private final int lightU = 240;
        private final int lightV = 240;

        private ThermalVertexConsumer(VertexConsumer delegate, int heatOverlay) {
            this.delegate = delegate;
            // Splits the packed overlay back apart: the low 16 bits are U and the next 16 are V.
            this.overlayU = heatOverlay & 0xFFFF;
            this.overlayV = heatOverlay >>> 16 & 0xFFFF;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            this.delegate.addVertex(x, y, z);
            // Each method returns this rather than the delegate's result, so chained calls stay on
            // the wrapper and keep being rewritten.
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Scales RGB by TEXTURE_MIX and keeps alpha, so 200, 100, 40 become 30, 15, 6.
            this.delegate.setColor(
                    Math.round(red * TEXTURE_MIX),
                    Math.round(green * TEXTURE_MIX),
                    Math.round(blue * TEXTURE_MIX),
                    alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            this.delegate.setUv1(this.overlayU, this.overlayV);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            this.delegate.setUv2(this.lightU, this.lightV);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
            this.delegate.setNormal(normalX, normalY, normalZ);
            return this;
        }
    }
}
