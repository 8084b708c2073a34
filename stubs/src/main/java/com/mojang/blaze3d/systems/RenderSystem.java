// Stand-in for Minecraft's RenderSystem (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** Render state: the shader, its textures and the model-view matrix are kept; the depth test goes to the stand-in GL11. */
public final class RenderSystem {
    /** Per sampler: an Integer texture id or a ResourceLocation. */
    public static final Object[] shaderTextures = new Object[12];
    private static ShaderInstance shader;
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void depthMask(boolean write) {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void activeTexture(int texture) {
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

    /** The live view matrix the level is drawn with (the game renderer sets it each frame). */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    /** Runs the task with fancy graphics; graphics modes don't exist here. */
    public static void runAsFancy(Runnable task) {
        task.run();
    }
}
