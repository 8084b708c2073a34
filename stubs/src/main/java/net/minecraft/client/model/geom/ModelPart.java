// Stand-in for Minecraft's ModelPart (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A posed piece of an entity model: a pivot (x, y, z in pixels, y down), rotations in radians
 * applied Z, Y, X, boxes in the part's own pixels, and child parts.
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final float[] rest;
    private final List<float[]> boxes = new ArrayList<>();
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    public ModelPart(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rest = new float[]{x, y, z};
    }

    /**
     * Adds a box at (bx, by, bz) of size (w, h, d), grown by grow on every side, textured from the
     * usual box layout at (u, v) on a 64x64 skin.
     */
    public ModelPart addBox(int u, int v, float bx, float by, float bz, float w, float h, float d, float grow) {
        boxes.add(new float[]{u, v, bx - grow, by - grow, bz - grow, bx + w + grow, by + h + grow, bz + d + grow, w, h, d});
        return this;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Back to the construction position with no rotation. */
    public void resetPose() {
        setPos(rest[0], rest[1], rest[2]);
        xRot = yRot = zRot = 0;
    }

    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16, y / 16, z / 16);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay) {
        render(pose, buffer, light, overlay, -1);
    }

    /** Emits every box face (4 vertices each) of this part and its children, when visible. */
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        translateAndRotate(pose);
        Matrix4f m = pose.last().pose();
        Matrix3f nm = pose.last().normal();
        for (float[] b : boxes) {
            float u = b[0], v = b[1], w = b[8], h = b[9], d = b[10];
            // Per face: normal, then the 4 corners as (x, y, z) indices into {min, max}, then the uv rectangle.
            face(buffer, m, nm, b, -1, 0, 0, new int[]{0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 1}, u, v + d, d, h, color, light, overlay);
            face(buffer, m, nm, b, 0, 0, -1, new int[]{0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}, u + d, v + d, w, h, color, light, overlay);
            face(buffer, m, nm, b, 1, 0, 0, new int[]{1, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1, 0}, u + d + w, v + d, d, h, color, light, overlay);
            face(buffer, m, nm, b, 0, 0, 1, new int[]{1, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1}, u + d + d + w, v + d, w, h, color, light, overlay);
            face(buffer, m, nm, b, 0, -1, 0, new int[]{0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0}, u + d, v, w, d, color, light, overlay);
            face(buffer, m, nm, b, 0, 1, 0, new int[]{0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1}, u + d + w, v, w, d, color, light, overlay);
        }
        for (ModelPart child : children.values()) child.render(pose, buffer, light, overlay, color);
        pose.popPose();
    }

    private static void face(VertexConsumer buffer, Matrix4f m, Matrix3f nm, float[] b, float nx, float ny, float nz,
                             int[] corners, float u, float v, float uw, float vh, int color, int light, int overlay) {
        Vector3f n = nm.transform(nx, ny, nz, new Vector3f()).normalize();
        float[][] uv = {{u, v}, {u + uw, v}, {u + uw, v + vh}, {u, v + vh}};
        for (int i = 0; i < 4; i++) {
            Vector3f p = m.transformPosition(b[2 + corners[i * 3] * 3] / 16, b[3 + corners[i * 3 + 1] * 3] / 16,
                    b[4 + corners[i * 3 + 2] * 3] / 16, new Vector3f());
            buffer.addVertex(p.x, p.y, p.z, color, uv[i][0] / 64, uv[i][1] / 64, overlay, light, n.x, n.y, n.z);
        }
    }
}
