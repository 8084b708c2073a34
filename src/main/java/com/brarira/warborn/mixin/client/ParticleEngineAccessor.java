package com.brarira.warborn.mixin.client;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.texture.TextureAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes ParticleEngine's particle atlas so the thermal footprint sprite can
// be looked up in it.
@Mixin(ParticleEngine.class)
public interface ParticleEngineAccessor {

    /**
     * The fracturepoint$ prefix keeps this accessor from clashing with methods other mixins add to
     * ParticleEngine.
     */
    @Accessor("textureAtlas")
    TextureAtlas fracturepoint$getTextureAtlas();
}
