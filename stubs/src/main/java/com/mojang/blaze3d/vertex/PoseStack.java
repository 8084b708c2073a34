// Stand-in for Minecraft's PoseStack (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A stack of transforms: each entry holds a position matrix and the matching normal matrix. */
public class PoseStack {
    private final List<Pose> poses = new ArrayList<>(List.of(new Pose(new Matrix4f(), new Matrix3f())));

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        // Normals only flip with a uniform scale; otherwise they take the inverse scale.
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
            p.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
        } else {
            p.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void mulPose(Quaternionf rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        Pose p = last();
        p.pose.mul(matrix);
        Matrix3f m = new Matrix3f(matrix);
        // The normal matrix is the inverse transpose; a singular matrix leaves normals as they are.
        if (m.determinant() != 0) p.normal.mul(m.invert().transpose());
    }

    public void pushPose() {
        Pose p = last();
        poses.add(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("popPose with nothing pushed");
        poses.remove(poses.size() - 1);
    }

    public Pose last() {
        return poses.get(poses.size() - 1);
    }

    /** One stack entry; the matrices are live, so callers may set them directly. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        /** The normal (x, y, z) turned by this entry and normalised, written into out. */
        public Vector3f transformNormal(float x, float y, float z, Vector3f out) {
            return normal.transform(x, y, z, out).normalize();
        }
    }
}
