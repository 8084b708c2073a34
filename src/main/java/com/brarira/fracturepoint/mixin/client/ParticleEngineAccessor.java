/*
 * A Mixin accessor interface that exposes ParticleEngine's private textureAtlas field; callers
 * cast the engine to this interface.
 */
package com.brarira.fracturepoint.mixin.client;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.texture.TextureAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ParticleEngine.class)
public interface ParticleEngineAccessor {

    @Accessor("textureAtlas")
    TextureAtlas fracturepoint$getTextureAtlas();
}
