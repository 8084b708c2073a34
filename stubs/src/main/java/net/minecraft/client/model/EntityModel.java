// Stand-in for Minecraft's EntityModel (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** A model posed from an entity each frame, then drawn into a buffer. */
public abstract class EntityModel<T extends Entity> {
    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch);

    /** color is ARGB (-1 = untinted white). */
    public abstract void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color);
}
