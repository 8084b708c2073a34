package com.brarira.fracturepoint.client.render;

import com.brarira.fracturepoint.pack.TubeGlow;
import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoQuad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Finds, for each lens of a {@link TubeGlow}, the nearest forward-facing face of a model within the
 * lens radius, with its corners lifted slightly off the surface.
 */
final class LensGlow {
    /** Just proud of the face, so the glow does not depth-fight it. */
    private static final float LIFT = 0.075f / 40f;

    /**
     * A cached result is tied to the model, glow and root together.
     */
    private record Key(GeoModel model, TubeGlow glow, int root) {}

    private static final int CACHE_LIMIT = 256;

    /**
     * Results are shared lists, read without copying by every caller with the same key.
     */
    private static final Map<Key, List<float[]>> CACHE = new ConcurrentHashMap<>();

    private LensGlow() {}

    /** The lens faces of the model, walked from {@code root} (-1 for all roots), as corner arrays. */
    static List<float[]> faces(@Nullable GeoModel model, int root, @Nullable BonePose pose, TubeGlow glow) {
        if (model == null) return List.of();
        var key = new Key(model, glow, root);
        // Only unposed results are cached.
        var cached = pose == null ? CACHE.get(key) : null;
        if (cached != null) return cached;
        // One best face per lens, with its depth.
        var best = new float[glow.lenses().size()][];
        var distance = new float[best.length];
        // Starting at negative infinity lets the first face found within the radius always claim
        // the lens.
        java.util.Arrays.fill(distance, Float.NEGATIVE_INFINITY);
        // With a negative root every root bone applies its own rotation. With a given root that
        // bone's rotation is left out and only its children are posed.
        if (root < 0) for (var top : model.roots()) walk(model, top, new Matrix4f(), true, pose, glow, best, distance);
        else walk(model, root, new Matrix4f(), false, pose, glow, best, distance);
        var found = new ArrayList<float[]>();
        for (var lens : best) if (lens != null) found.add(lens);
        var result = java.util.List.copyOf(found);
        if (pose != null) return result; // posed results are never cached
        // The size is checked before the put, so the cache can hold up to 257 entries before it is
        // cleared whole.
        if (CACHE.size() > CACHE_LIMIT) CACHE.clear(); // keep the cache bounded
        CACHE.put(key, result);
        return result;
    }

    /**
     * Walks the bone tree: each posed bone applies its rotation about its pivot, then each cube its
     * own, and every face is checked against the lenses.
     */
    private static void walk(
            GeoModel model,
            int index,
            Matrix4f parent,
            boolean posed,
            @Nullable BonePose pose,
            TubeGlow glow,
            float[][] best,
            float[] distance) {
        var bone = model.bone(index);
        var here = new Matrix4f(parent);
        if (posed) {
            // Without a pose, the bone's rest rotation is used.
            var px = pose == null ? bone.rotX : pose.rotX(index);
            var py = pose == null ? bone.rotY : pose.rotY(index);
            var pz = pose == null ? bone.rotZ : pose.rotZ(index);
            here.translate(bone.pivotX / 16f, bone.pivotY / 16f, bone.pivotZ / 16f);
            // Zero angles are skipped. The order is Z, Y, X, matching the cube rotation below.
            if (pz != 0f) here.rotateZ(pz);
            if (py != 0f) here.rotateY(py);
            if (px != 0f) here.rotateX(px);
            here.translate(-bone.pivotX / 16f, -bone.pivotY / 16f, -bone.pivotZ / 16f);
        }
        if (!bone.neverRender)
            for (var cube : bone.cubes) {
                var model3d = new Matrix4f(here)
                        .translate(cube.pivotX / 16f, cube.pivotY / 16f, cube.pivotZ / 16f)
                        .rotateZ(cube.rotZ)
                        .rotateY(cube.rotY)
                        .rotateX(cube.rotX)
                        .translate(-cube.pivotX / 16f, -cube.pivotY / 16f, -cube.pivotZ / 16f);
                for (var face : cube.quads) if (face != null && face.positions.length >= 12) check(model3d, face, glow, best, distance);
            }
        for (int c = 0; c < bone.childCount(); c++) walk(model, bone.child(c), here, true, pose, glow, best, distance);
    }

    /** One face: if it faces forward and its centre lies within a lens radius, the frontmost face
     * wins for that lens. */
    private static void check(Matrix4f model3d, GeoQuad face, TubeGlow glow, float[][] best, float[] distance) {
        var normal = model3d.transformDirection(new Vector3f(face.normalX, face.normalY, face.normalZ));
        if (normal.lengthSquared() < 1e-8f) return;
        normal.normalize();
        // A z of 0.7 or more keeps normals within about 45.6 degrees of +z.
        if (normal.z < 0.7f) return; // only faces pointing forward
        var corners = new float[12];
        var centre = new Vector3f();
        var point = new Vector3f();
        for (int v = 0; v < 4; v++) {
            model3d.transformPosition(face.positions[v * 3], face.positions[v * 3 + 1], face.positions[v * 3 + 2], point);
            centre.add(point);
            // Each corner moves LIFT (0.001875) along the normal.
            corners[v * 3] = point.x + normal.x * LIFT;
            corners[v * 3 + 1] = point.y + normal.y * LIFT;
            corners[v * 3 + 2] = point.z + normal.z * LIFT;
        }
        centre.mul(0.25f);
        // Lens size is in sixteenths; for example, size 2 gives a reach of 0.125.
        var reach = glow.size() / 16f;
        for (int id = 0; id < best.length; id++) {
            var lens = glow.lenses().get(id);
            // the lens x is mirrored against model space
            var dx = centre.x + lens[0] / 16f;
            var dy = centre.y - lens[1] / 16f;
            // Written as a negation so a NaN distance is rejected too.
            if (!(dx * dx + dy * dy < reach * reach)) continue;
            // A larger z counts as frontmost; on a tie the face found first is kept.
            if (centre.z > distance[id]) {
                distance[id] = centre.z;
                // One corners array may be stored for several lenses at once.
                best[id] = corners;
            }
        }
    }
}
