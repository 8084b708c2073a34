// Stand-in for packengine's ArmorBonePose (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.client.armor;

import com.brarira.packengine.engine.geo.GeoBone;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** A bone's matrices as rendered: {@code pose} is the frame its cubes are drawn in (after its own transform). */
public record ArmorBonePose(GeoBone bone, Matrix4f pose, Matrix3f normal) {
    /** Copies the current matrices of the stack. */
    public static ArmorBonePose capture(PoseStack stack, GeoBone bone) {
        return new ArmorBonePose(bone, new Matrix4f(stack.last().pose()), new Matrix3f(stack.last().normal()));
    }

    /** A fresh stack at the bone's pivot: pose × T(pivot / 16). */
    public PoseStack atPivot() {
        PoseStack stack = new PoseStack();
        stack.last().pose().set(pose);
        stack.last().normal().set(normal);
        stack.translate(bone.pivotX / 16f, bone.pivotY / 16f, bone.pivotZ / 16f);
        return stack;
    }
}
