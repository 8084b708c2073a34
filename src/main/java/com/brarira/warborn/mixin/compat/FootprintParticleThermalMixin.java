/*
 * Makes footprint particles linger and show as fading heat marks under thermal vision. On its
 * first tick a particle saves its own f_107225_ in fracturepoint$visibleLifetime and raises
 * f_107225_ to at least 400. When thermal vision is off, render then hides the particle once it
 * passes the saved value; while it is on, alpha fades linearly over 400. The UV and light
 * overrides switch to the ThermalFootprintSprite and to full light whenever
 * ThermalVisionRenderState.isRendering() is true, and otherwise fall back to the particle's own
 * values.
 */
package com.brarira.warborn.mixin.compat;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.warborn.client.shader.ThermalFootprintSprite;
import com.brarira.warborn.client.shader.ThermalVisionRenderState;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Marks FootprintParticle output as thermal signatures while thermal vision is active.
@Mixin(targets = "forge.com.rimo.footprintparticle.particle.FootprintParticle", remap = false)
public abstract class FootprintParticleThermalMixin extends TextureSheetParticle {

    @Unique
    private static final int fracturepoint$THERMAL_LIFETIME = 400;

    @Shadow
    protected float startAlpha;

    /**
     * Zero means not yet recorded; the first tick copies f_107225_ here before raising it.
     */
    @Unique
    private int fracturepoint$visibleLifetime;

    private FootprintParticleThermalMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void fracturepoint$keepAliveForHeat(CallbackInfo ci) {
        // A particle whose f_107225_ starts at zero leaves this field at zero, so the next tick
        // records the already-raised value, 400.
        if (this.fracturepoint$visibleLifetime != 0) {
            return;
        }

        this.fracturepoint$visibleLifetime = this.f_107225_;
        if (this.f_107225_ < fracturepoint$THERMAL_LIFETIME) {
            this.f_107225_ = fracturepoint$THERMAL_LIFETIME;
        }
    }

    /**
     * Each UV override returns the heat sprite's matching edge when thermal rendering is on and
     * the sprite is loaded; a null sprite keeps the particle's own texture.
     */
    @Override
    protected float m_5970_() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        return heat != null ? heat.m_118409_() : super.m_5970_();
    }

    @Override
    protected float m_5952_() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        return heat != null ? heat.m_118410_() : super.m_5952_();
    }

    @Override
    protected float m_5951_() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        return heat != null ? heat.m_118411_() : super.m_5951_();
    }

    @Override
    protected float m_5950_() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        return heat != null ? heat.m_118412_() : super.m_5950_();
    }

    @Unique
    private static TextureAtlasSprite fracturepoint$heatSprite() {
        return ThermalVisionRenderState.isRendering() ? ThermalFootprintSprite.get() : null;
    }

    /**
     * Full light while thermal rendering is on keeps footprints equally bright wherever they lie.
     */
    @Override
    protected int m_6355_(float partialTicks) {
        return ThermalVisionRenderState.isRendering()
                ? ThermalVisionRenderState.FULLBRIGHT
                : super.m_6355_(partialTicks);
    }

    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true
    )
    private void fracturepoint$heatSignature(
            VertexConsumer buffer,
            Camera camera,
            float partialTicks,
            CallbackInfo ci
    ) {
        // Falls back to f_107225_ only when no original value has been recorded yet.
        int visibleLifetime = this.fracturepoint$visibleLifetime > 0
                ? this.fracturepoint$visibleLifetime
                : this.f_107225_;

        if (!ThermalVisionRenderState.isRendering()) {
            // Since f_107225_ was extended, the particle stays alive past its normal visibility,
            // so drawing is cancelled from the saved lifetime on while the particle remains
            // available for the heat view.
            if (this.f_107224_ >= visibleLifetime) {
                ci.cancel();
                return;
            }

            this.f_107227_ = 1.0F;
            this.f_107228_ = 1.0F;
            this.f_107229_ = 1.0F;
            this.f_107230_ = this.fracturepoint$visibleAlpha(visibleLifetime);
            return;
        }

        // Heat falls linearly with f_107224_ over 400: at 100 it is 0.75, and at 400 it reaches 0
        // and drawing is cancelled.
        float heat = 1.0F - this.f_107224_ / (float) fracturepoint$THERMAL_LIFETIME;
        if (heat <= 0.0F) {
            ci.cancel();
            return;
        }

        this.f_107227_ = 1.0F;
        this.f_107228_ = 1.0F;
        this.f_107229_ = 1.0F;
        this.f_107230_ = heat;
    }

    @Unique
    private float fracturepoint$visibleAlpha(int visibleLifetime) {
        float half = visibleLifetime / 2.0F;
        if (this.f_107224_ <= half) {
            return this.startAlpha;
        }

        return this.startAlpha - this.startAlpha * (this.f_107224_ - half) / half;
    }
}
