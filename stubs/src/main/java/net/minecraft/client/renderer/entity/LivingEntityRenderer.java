// Stand-in for Minecraft's LivingEntityRenderer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws a living entity: turns to its body yaw, flips into model space (scale -1, -1, 1, the
 * renderer's scale, down 1.501), poses the model with setupAnim, draws it unless invisible, then
 * runs each layer in the order added.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /** Overlay for the entity: white flash amount u, red tint while hurt. */
    public static int getOverlayCoords(LivingEntity entity, float whiteness) {
        return OverlayTexture.pack(OverlayTexture.u(whiteness), OverlayTexture.v(entity.hurtTime > 0));
    }

    /** The model-space scale; 1 unless a renderer says otherwise. */
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        poseStack.mulPose(Axis.YP.rotationDegrees(180 - bodyYaw));
        poseStack.scale(-1, -1, 1);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0, -1.501f, 0);
        // The walk cycle follows the distance walked.
        float walked = Mth.lerp(partialTick, entity.walkDistO, entity.walkDist);
        float limbSwing = walked * 2.5f;
        float limbSwingAmount = Math.min(1, (entity.walkDist - entity.walkDistO) * 4);
        float age = entity.tickCount + partialTick;
        float netHeadYaw = Mth.wrapDegrees(headYaw - bodyYaw);
        float headPitch = entity.getViewXRot(partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, age, netHeadYaw, headPitch);
        if (!entity.isInvisible()) {
            model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))),
                    light, getOverlayCoords(entity, 0), -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, buffers, light, entity, limbSwing, limbSwingAmount, partialTick, age, netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffers, light);
    }
}
