package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The glow drawn over a surface that is already there: texture times vertex colour added to the
 * frame at full brightness. Depth is tested but not written, and both sides are drawn, since
 * callers nudge layers apart by tiny offsets and some quads are single-sided or flipped.
 */
final class BacklightType extends RenderType {
    // One type per texture, so buffers group by identity as the game expects.
    private static final Map<ResourceLocation, RenderType> TYPES = new ConcurrentHashMap<>();

    private BacklightType(ResourceLocation texture) {
        super("fracturepoint_backlight[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                256, false, true, () -> {
                    // The eyes shader is texture times colour with no lightmap: full bright.
                    RenderSystem.setShader(GameRenderer::getRendertypeEyesShader);
                    RenderSystem.setShaderTexture(0, texture);
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthMask(false);
                    RenderSystem.disableCull();
                }, () -> {
                    RenderSystem.enableCull();
                    RenderSystem.depthMask(true);
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableBlend();
                    RenderSystem.disableDepthTest();
                });
    }

    /** The backlight over a skin texture (the face light). */
    static RenderType of(ResourceLocation texture) {
        return TYPES.computeIfAbsent(texture, BacklightType::new);
    }

    /** The backlight over a pack model's texture (lamp light, infrared patches). */
    static RenderType onModel(ResourceLocation texture) {
        return of(texture);
    }
}
