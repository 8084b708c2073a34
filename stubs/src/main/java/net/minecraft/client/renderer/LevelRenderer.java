// Stand-in for Minecraft's LevelRenderer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Draws the level for a frame: posts RenderLevelStageEvent AFTER_SKY, draws every entity of the
 * client level except the first-person camera entity (camera-relative, full light: there is no
 * light engine here), posts AFTER_ENTITIES, draws the particles, posts AFTER_PARTICLES, then AFTER_LEVEL.
 */
public class LevelRenderer {
    private final Minecraft minecraft;
    private int ticks;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        ticks++;
    }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
                            LightTexture lightTexture, Matrix4f modelView, Matrix4f projection) {
        ClientLevel level = minecraft.level;
        if (level == null) return;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        PoseStack poseStack = new PoseStack();
        // Only AFTER_SKY, AFTER_ENTITIES, AFTER_PARTICLES and AFTER_LEVEL are posted, and no sky,
        // terrain or weather is drawn; Minecraft posts its block, translucent and weather stages
        // too.
        post(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, modelView, projection, deltaTracker, camera);
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.prepare(level, camera, camera.getEntity());
        Vec3 eye = camera.getPosition();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            Vec3 at = entity.getPosition(partialTick);
            // Yaw is passed unsmoothed, where Minecraft lerps it from yRotO, and no frustum
            // culling is done.
            dispatcher.render(entity, at.x - eye.x, at.y - eye.y, at.z - eye.z, entity.getYRot(), partialTick,
                    poseStack, gameRenderer.buffers, LightTexture.FULL_BRIGHT);
        }
        gameRenderer.buffers.endBatch();
        post(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, modelView, projection, deltaTracker, camera);
        minecraft.particleEngine.render(camera, partialTick);
        post(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, modelView, projection, deltaTracker, camera);
        post(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, modelView, projection, deltaTracker, camera);
    }

    private void post(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f modelView, Matrix4f projection,
                      DeltaTracker deltaTracker, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, modelView, projection, ticks,
                deltaTracker, camera));
    }
}
