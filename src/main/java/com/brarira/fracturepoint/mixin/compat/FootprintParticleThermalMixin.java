package com.brarira.fracturepoint.mixin.compat;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.fracturepoint.client.vision.ThermalFootprintSprite;
import com.brarira.fracturepoint.client.vision.ThermalRender;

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

/**
 * Makes Footprint Particle's footprints show up as heat prints in thermal view,
 * while keeping their normal look and lifetime outside of it.
 */
@Mixin(targets = "forge.com.rimo.footprintparticle.particle.FootprintParticle", remap = false)
public abstract class FootprintParticleThermalMixin extends TextureSheetParticle {

    /** Lifetime shown in normal vision; thermal view ignores it. */
    @Unique
    private int fracturepoint$visibleLifetime;

    /** The hot print outlives the visible lifetime; thermal view fades it out over this many ticks. */
    @Unique
    private static final int fracturepoint$THERMAL_LIFETIME = 400;

    @Shadow
    protected float startAlpha;

    /**
     * Mixin constructors are never merged into the target; this one exists only because
     * TextureSheetParticle has no no-argument constructor.
     */
    private FootprintParticleThermalMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /** Keep the particle alive: the tick culls it once {@code age >= lifetime}. */
    @Inject(method = "tick", at = @At("HEAD"))
    private void fracturepoint$keepAliveForHeat(CallbackInfo ci) {
        // Zero marks a footprint whose own lifetime hasn't been captured yet, so the capture runs
        // on the first tick only.
        if (this.fracturepoint$visibleLifetime == 0) {
            this.fracturepoint$visibleLifetime = this.lifetime;
            // Only ever lengthens the lifetime; a footprint already set to live longer than the
            // thermal lifetime keeps its own.
            if (this.lifetime < fracturepoint$THERMAL_LIFETIME) {
                this.lifetime = fracturepoint$THERMAL_LIFETIME;
            }
        }
    }

    @Override
    protected float getU0() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        // A null sprite means normal view or no thermal sprite available, and the footprint's own
        // texture is used. The same applies to the other three UV getters.
        return heat != null ? heat.getU0() : super.getU0();
    }

    @Override
    protected float getU1() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        return heat != null ? heat.getU1() : super.getU1();
    }

    @Override
    protected float getV0() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        return heat != null ? heat.getV0() : super.getV0();
    }

    @Override
    protected float getV1() {
        TextureAtlasSprite heat = fracturepoint$heatSprite();
        return heat != null ? heat.getV1() : super.getV1();
    }

    /** Thermal view swaps the footprint's own texture for the thermal footprint sprite. */
    @Unique
    private static TextureAtlasSprite fracturepoint$heatSprite() {
        return ThermalRender.isRendering() ? ThermalFootprintSprite.get() : null;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // FULLBRIGHT is Minecraft's packed full-brightness light, so heat prints ignore world
        // lighting.
        return ThermalRender.isRendering() ? ThermalRender.FULLBRIGHT : super.getLightColor(partialTick);
    }

    /**
     * Normal view hides the footprint after its visible lifetime and fades it over
     * the second half of it. Thermal view draws it white, fading out over the
     * thermal lifetime, and stops drawing it once fully faded.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void fracturepoint$heatSignature(VertexConsumer buffer, Camera camera, float partialTick, CallbackInfo ci) {
        // Before the first tick no lifetime has been captured, so the particle's current lifetime
        // stands in.
        int lifetime = this.fracturepoint$visibleLifetime > 0 ? this.fracturepoint$visibleLifetime : this.lifetime;
        if (!ThermalRender.isRendering()) {
            // The particle now lives up to the thermal lifetime, so normal view has to stop
            // drawing it itself.
            if (this.age >= lifetime) {
                ci.cancel();
                return;
            }
            this.rCol = 1.0F;
            this.gCol = 1.0F;
            this.bCol = 1.0F;
            this.alpha = fracturepoint$visibleAlpha(lifetime);
            return;
        }

        // For example, age 100 gives heat 0.75, and age 400 gives 0, which stops the draw.
        float heat = 1.0F - (float) this.age / (float) fracturepoint$THERMAL_LIFETIME;
        if (heat <= 0.0F) {
            ci.cancel();
            return;
        }
        this.rCol = 1.0F;
        this.gCol = 1.0F;
        this.bCol = 1.0F;
        this.alpha = heat;
    }

    @Unique
    private float fracturepoint$visibleAlpha(int lifetime) {
        // For example, with lifetime 200 and startAlpha 1, alpha stays 1 until age 100, is 0.5 at
        // age 150, and is 0 at age 200.
        float half = lifetime / 2F;
        if ((float) this.age <= half) {
            return this.startAlpha;
        }
        return this.startAlpha - this.startAlpha * ((float) this.age - half) / half;
    }
}
