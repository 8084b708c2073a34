// Stand-in for Minecraft's GameRenderer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Runs a frame of the world view: places the camera on the camera entity, posts
 * ViewportEvent.ComputeCameraAngles and applies its angles, sets the view matrix, draws the level
 * (LevelRenderer.renderLevel), then the first-person hands, then applies the post effect if one is loaded.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private final ItemInHandRenderer itemInHandRenderer;
    /** The buffers the world and the hands are drawn into; each frame ends their batches. */
    public final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    private @Nullable PostChain postEffect;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    public ItemInHandRenderer itemInHandRenderer() {
        return itemInHandRenderer;
    }

    /** The particle core shader: core shaders aren't compiled here, so there is none. */
    public static @Nullable ShaderInstance getParticleShader() {
        return null;
    }

    /** The eyes core shader: not compiled here either. */
    public static @Nullable ShaderInstance getRendertypeEyesShader() {
        return null;
    }

    public @Nullable PostChain currentEffect() {
        return postEffect;
    }

    /** Loads the post effect JSON at the id (e.g. minecraft:shaders/post/blur.json); a failed load leaves no effect. */
    public void loadEffect(ResourceLocation id) {
        shutdownEffect();
        try {
            postEffect = new PostChain(minecraft.getResourceManager(), id);
        } catch (IOException e) {
            LogManager.getLogger().warn("Failed to load post effect {}: {}", id, e.toString());
        }
    }

    public void shutdownEffect() {
        postEffect = null;
    }

    /** One frame: the level (when asked and a level is loaded), then the post effect. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        if (renderLevel && minecraft.level != null) renderLevel(deltaTracker);
        if (postEffect != null) postEffect.process(deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        Entity view = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        if (view == null || minecraft.level == null) return;
        lightTexture.updateLightTexture(partialTick);
        CameraType cameraType = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.level, view, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                this, mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0));
        mainCamera.setRotation(angles.getYaw(), angles.getPitch());
        // World to view: the roll, then the inverse of the camera's rotation.
        Matrix4f modelView = new Matrix4f().rotationZ((float) Math.toRadians(angles.getRoll()))
                .rotate(new Quaternionf(mainCamera.rotation()).conjugate());
        RenderSystem.getModelViewMatrix().set(modelView);
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70),
                (float) minecraft.getWindow().getWidth() / Math.max(1, minecraft.getWindow().getHeight()), 0.05f, 512);
        minecraft.levelRenderer.renderLevel(deltaTracker, false, mainCamera, this, lightTexture, modelView, projection);
        if (cameraType.isFirstPerson() && minecraft.player != null) {
            itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), buffers, minecraft.player, LightTexture.FULL_BRIGHT);
        }
        buffers.endBatch();
    }
}
