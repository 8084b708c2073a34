/*
 * Caches the thermal footprint sprite found in the particle engine's texture atlas, so the
 * footprint mixin can fetch it cheaply every frame. get() fills the cache lazily, and
 * onAtlasStitched clears it after a matching atlas is rebuilt, so the next get() looks it up
 * again.
 */
package com.brarira.warborn.client.shader;

import com.brarira.warborn.mixin.client.ParticleEngineAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fracturepoint", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ThermalFootprintSprite {

    private static final ResourceLocation SPRITE_ID =
            new ResourceLocation("fracturepoint", "thermal_footprint");

    private static TextureAtlasSprite sprite;

    private ThermalFootprintSprite() {}

    /**
     * Returns null, without caching, until the particle engine exists and the atlas holds a real
     * sprite, so callers must handle null and will retry on a later call.
     */
    public static TextureAtlasSprite get() {
        if (sprite != null) {
            return sprite;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91061_ == null) {
            return null;
        }
        TextureAtlas atlas = ((ParticleEngineAccessor) minecraft.f_91061_)
                .fracturepoint$getTextureAtlas();
        TextureAtlasSprite found = atlas.m_118316_(SPRITE_ID);
        // A lookup that yields the missing-texture sprite counts as not found, which keeps the
        // placeholder out of the cache.
        if (found != null
                && !MissingTextureAtlasSprite.m_118071_().equals(found.m_245424_().m_246162_())) {
            sprite = found;
            return sprite;
        }
        return null;
    }

    @SubscribeEvent
    public static void onAtlasStitched(TextureStitchEvent.Post event) {
        // Only the atlas whose location equals TextureAtlas.f_118260_ clears the cache.
        if (event.getAtlas().m_118330_().equals(TextureAtlas.f_118260_)) {
            sprite = null;
        }
    }
}
