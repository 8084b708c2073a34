package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.engine.geo.GeoModel;

import java.util.Arrays;

import org.joml.Matrix4f;

/**
 * Bends each quad around the dents of the armor bone it belongs to. Dents are given per armor
 * slot (indexed like PackEngineArmorRenderer.ARMOR_BONES) in that bone's frame; bone() tells
 * which slot the next quads belong to. A quad no dent touches passes through unchanged.
 */
public final class DentedBuffer implements VertexConsumer {
    private static final String[] BONES = PackEngineArmorRenderer.ARMOR_BONES;

    private VertexConsumer out;
    private float[][] dents;
    // Per slot: the armor bone's pose (bone frame to buffer space) and its inverse, once seen.
    private final Matrix4f[] fromBone = new Matrix4f[BONES.length];
    private final Matrix4f[] toBone = new Matrix4f[BONES.length];
    /** The slot being dented, or -1 while vertices pass straight through. */
    private int slot = -1;

    // The quad being gathered: count vertices so far, each attribute by corner.
    private int count;
    private final float[] pos = new float[12];
    private final float[] uv = new float[8];
    private final float[] normal = new float[12];
    private final int[] color = new int[16];
    private final int[] overlay = new int[8];
    private final int[] light = new int[8];
    private final Dents.Sink sink = this::emit;

    /** Starts a new draw into out; the instance may be reused from draw to draw. */
    public VertexConsumer wrap(VertexConsumer out, float[][] dents) {
        this.out = out;
        this.dents = dents;
        slot = -1;
        count = 0;
        Arrays.fill(fromBone, null);
        Arrays.fill(toBone, null);
        return this;
    }

    /**
     * Called with the pose after bone index's transform, before its cubes are drawn. The bone
     * belongs to the slot of the nearest armor bone among itself and its ancestors.
     */
    public void bone(GeoModel model, int index, PoseStack pose) {
        replay();
        slot = -1;
        for (int b = index; b >= 0; b = model.bone(b).parent) {
            int a = Arrays.asList(BONES).indexOf(model.bone(b).name);
            if (a < 0) {
                continue;
            }
            if (b == index) {
                // Children are visited after their armor bone, so they find its matrices here.
                fromBone[a] = new Matrix4f(pose.last().pose());
                toBone[a] = new Matrix4f(fromBone[a]).invert();
            }
            if (fromBone[a] != null && dents != null && a < dents.length
                    && dents[a] != null && dents[a].length >= Dents.STRIDE) {
                slot = a;
            }
            return;
        }
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (slot < 0) {
            out.addVertex(x, y, z);
            return this;
        }
        if (count == 4) {
            // A quad that never got its normal is bent all the same.
            flush();
        }
        pos[count * 3] = x;
        pos[count * 3 + 1] = y;
        pos[count * 3 + 2] = z;
        count++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        if (slot < 0) {
            out.setColor(red, green, blue, alpha);
        } else if (count > 0) {
            int c = (count - 1) * 4;
            color[c] = red;
            color[c + 1] = green;
            color[c + 2] = blue;
            color[c + 3] = alpha;
        }
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        if (slot < 0) {
            out.setUv(u, v);
        } else if (count > 0) {
            uv[(count - 1) * 2] = u;
            uv[(count - 1) * 2 + 1] = v;
        }
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        if (slot < 0) {
            out.setUv1(u, v);
        } else if (count > 0) {
            overlay[(count - 1) * 2] = u;
            overlay[(count - 1) * 2 + 1] = v;
        }
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        if (slot < 0) {
            out.setUv2(u, v);
        } else if (count > 0) {
            light[(count - 1) * 2] = u;
            light[(count - 1) * 2 + 1] = v;
        }
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        if (slot < 0) {
            out.setNormal(x, y, z);
        } else if (count > 0) {
            normal[(count - 1) * 3] = x;
            normal[(count - 1) * 3 + 1] = y;
            normal[(count - 1) * 3 + 2] = z;
            // The normal is a vertex's last attribute, so the fourth one completes the quad.
            if (count == 4) {
                flush();
            }
        }
        return this;
    }

    private void flush() {
        if (!Dents.cut(pos, uv, normal[0], normal[1], normal[2],
                toBone[slot], fromBone[slot], dents[slot], sink)) {
            replay();
        }
        count = 0;
    }

    /** Passes the gathered vertices on unchanged. */
    private void replay() {
        for (int i = 0; i < count; i++) {
            out.addVertex(pos[i * 3], pos[i * 3 + 1], pos[i * 3 + 2])
                    .setColor(color[i * 4], color[i * 4 + 1], color[i * 4 + 2], color[i * 4 + 3])
                    .setUv(uv[i * 2], uv[i * 2 + 1])
                    .setUv1(overlay[i * 2], overlay[i * 2 + 1])
                    .setUv2(light[i * 2], light[i * 2 + 1])
                    .setNormal(normal[i * 3], normal[i * 3 + 1], normal[i * 3 + 2]);
        }
        count = 0;
    }

    // Cut vertices keep the quad's first corner's colour, overlay and light.
    private void emit(float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        out.addVertex(x, y, z)
                .setColor(color[0], color[1], color[2], color[3])
                .setUv(u, v)
                .setUv1(overlay[0], overlay[1])
                .setUv2(light[0], light[1])
                .setNormal(nx, ny, nz);
    }
}
