// Stand-in for Minecraft's HumanoidModel (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.model;

import com.brarira.fracturepoint.client.render.ShieldLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * The biped model: head (+hat), body, two arms and two legs on the 64x64 skin layout, posed from
 * the head rotation, the walk cycle and crouching.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head = new ModelPart(0, 0, 0).addBox(0, 0, -4, -8, -4, 8, 8, 8, 0);
    public final ModelPart hat = new ModelPart(0, 0, 0).addBox(32, 0, -4, -8, -4, 8, 8, 8, 0.5f);
    public final ModelPart body = new ModelPart(0, 0, 0).addBox(16, 16, -4, 0, -2, 8, 12, 4, 0);
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg = new ModelPart(-1.9f, 12, 0).addBox(0, 16, -2, 0, -2, 4, 12, 4, 0);
    public final ModelPart leftLeg = new ModelPart(1.9f, 12, 0).addBox(16, 48, -2, 0, -2, 4, 12, 4, 0);
    public boolean crouching;

    public HumanoidModel() {
        this(false);
    }

    /** Slim models have 3-pixel-wide arms. */
    protected HumanoidModel(boolean slim) {
        float w = slim ? 3 : 4;
        rightArm = new ModelPart(-5, slim ? 2.5f : 2, 0).addBox(40, 16, 1 - w, -2, -2, w, 12, 4, 0);
        leftArm = new ModelPart(5, slim ? 2.5f : 2, 0).addBox(32, 48, -1, -2, -2, w, 12, 4, 0);
    }

    /** The parts drawn, in order. */
    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        parts().forEach(ModelPart::resetPose);
        crouching = entity.isCrouching();
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        // Arms and legs swing in opposite phase along the walk cycle.
        float swing = (float) Math.cos(limbSwing * 0.6662f) * limbSwingAmount;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightLeg.xRot = swing * 1.4f;
        leftLeg.xRot = -swing * 1.4f;
        if (crouching) {
            // Lean the body forward, lower the upper body and bring the legs back under it.
            body.xRot = 0.5f;
            body.y = 3.2f;
            head.y = 4.2f;
            rightArm.xRot += 0.4f;
            leftArm.xRot += 0.4f;
            rightArm.y += 3.2f;
            leftArm.y += 3.2f;
            rightLeg.z = leftLeg.z = 4;
            rightLeg.y = leftLeg.y = 12.2f;
        }
        hat.copyFrom(head);
        // What HumanoidModelMixin injects at TAIL at run time.
        ShieldLayer.pose(entity, this, ageInTicks - entity.tickCount);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart part : parts()) part.render(pose, buffer, light, overlay, color);
    }
}
