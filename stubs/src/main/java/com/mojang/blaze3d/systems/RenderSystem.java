// Stand-in for Minecraft's RenderSystem (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Render state: no GL here, so each call records the state it sets in the public fields below
 * (blend, blend factors, depth, shader, shader textures, shader colour, model-view matrix).
 */
public final class RenderSystem {
    public static boolean blend;
    public static boolean depthTest = true;
    public static boolean depthMask = true;
    public static boolean cull = true;
    public static GlStateManager.SourceFactor srcFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    public static GlStateManager.DestFactor dstFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;
    public static int activeTexture;
    /** Per sampler: an Integer texture id or a ResourceLocation. */
    public static final Object[] shaderTextures = new Object[12];
    public static final float[] shaderColor = {1, 1, 1, 1};
    private static ShaderInstance shader;
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {}

    public static boolean isOnRenderThread() {
        return true;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
        srcFactor = src;
        dstFactor = dst;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void depthMask(boolean write) {
        depthMask = write;
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void activeTexture(int texture) {
        activeTexture = texture;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int sampler, int textureId) {
        shaderTextures[sampler] = textureId;
    }

    public static void setShaderTexture(int sampler, ResourceLocation texture) {
        shaderTextures[sampler] = texture;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    /** The live view matrix the level is drawn with (the game renderer sets it each frame). */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    /** Runs the task with fancy graphics; graphics modes don't exist here. */
    public static void runAsFancy(Runnable task) {
        task.run();
    }
}
