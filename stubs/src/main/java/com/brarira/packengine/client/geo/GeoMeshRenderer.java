// Stand-in for packengine's GeoMeshRenderer (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.client.geo;

import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoCube;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoQuad;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws a geo model bone by bone, depth first, into a vertex consumer. */
public final class GeoMeshRenderer {
    /**
     * Called for each bone after its transform and before its cubes; may change the pose, which carries to the
     * cubes and the children. 0 draws the bone's cubes; any other value skips them (children are still visited).
     */
    @FunctionalInterface
    public interface BoneHook {
        int apply(GeoModel model, int bone, PoseStack pose);
    }

    public static void render(GeoModel model, @Nullable BonePose pose, PoseStack poseStack, VertexConsumer buffer, int light,
                              int overlay, float r, float g, float b, float a, @Nullable BoneHook hook) {
        int[] color = {(int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)};
        for (int root : model.roots()) renderBone(model, root, pose, poseStack, buffer, light, overlay, color, hook);
    }

    private static void renderBone(GeoModel model, int index, @Nullable BonePose pose, PoseStack poseStack, VertexConsumer buffer,
                                   int light, int overlay, int[] color, @Nullable BoneHook hook) {
        GeoBone bone = model.bone(index);
        poseStack.pushPose();
        prepMatrixForBone(poseStack, bone, pose);
        int flags = hook != null ? hook.apply(model, index, poseStack) : bone.neverRender ? 1 : 0;
        if (flags == 0) {
            for (GeoCube cube : bone.cubes) renderCube(cube, poseStack, buffer, light, overlay, color);
        }
        for (int i = 0; i < bone.childCount(); i++) renderBone(model, bone.child(i), pose, poseStack, buffer, light, overlay, color, hook);
        poseStack.popPose();
    }

    /** The bone's own transform: its position offset, then its rotation (pose's, else rest) about its pivot, Z, Y, X. */
    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone, @Nullable BonePose pose) {
        int i = bone.index;
        if (pose != null && (pose.posX(i) != 0 || pose.posY(i) != 0 || pose.posZ(i) != 0)) {
            poseStack.translate(pose.posX(i) / 16f, pose.posY(i) / 16f, pose.posZ(i) / 16f);
        }
        float x = pose == null ? bone.rotX : pose.rotX(i), y = pose == null ? bone.rotY : pose.rotY(i), z = pose == null ? bone.rotZ : pose.rotZ(i);
        if (x == 0 && y == 0 && z == 0) return;
        poseStack.translate(bone.pivotX / 16f, bone.pivotY / 16f, bone.pivotZ / 16f);
        poseStack.mulPose(new Quaternionf().rotationZYX(z, y, x));
        poseStack.translate(-bone.pivotX / 16f, -bone.pivotY / 16f, -bone.pivotZ / 16f);
    }

    private static void renderCube(GeoCube cube, PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int[] color) {
        Matrix4f pose = new Matrix4f(poseStack.last().pose());
        Matrix3f normal = new Matrix3f(poseStack.last().normal());
        if (cube.rotX != 0 || cube.rotY != 0 || cube.rotZ != 0) {
            pose.translate(cube.pivotX / 16f, cube.pivotY / 16f, cube.pivotZ / 16f)
                    .rotateZYX(cube.rotZ, cube.rotY, cube.rotX)
                    .translate(-cube.pivotX / 16f, -cube.pivotY / 16f, -cube.pivotZ / 16f);
            normal.rotateZYX(cube.rotZ, cube.rotY, cube.rotX);
        }
        Vector3f p = new Vector3f(), n = new Vector3f();
        for (GeoQuad quad : cube.quads) {
            if (quad == null) continue;
            normal.transform(n.set(quad.normalX, quad.normalY, quad.normalZ)).normalize();
            for (int v = 0; v < 4; v++) {
                pose.transformPosition(p.set(quad.positions[v * 3], quad.positions[v * 3 + 1], quad.positions[v * 3 + 2]));
                buffer.addVertex(p.x, p.y, p.z)
                        .setColor(color[0], color[1], color[2], color[3])
                        .setUv(quad.uvs[v * 2], quad.uvs[v * 2 + 1])
                        .setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF)
                        .setUv2(light & 0xFFFF, light >> 16 & 0xFFFF)
                        .setNormal(n.x, n.y, n.z);
            }
        }
    }
}
