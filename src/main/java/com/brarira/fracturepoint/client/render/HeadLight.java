package com.brarira.fracturepoint.client.render;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.packengine.client.armor.ArmorBonePose;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws lit copies of a helmet model's faces where the lamps reach them, tinted by the light
 * colour, plus a white wash layer over the lit faces whose texture is opaque.
 */
final class HeadLight {
    private static final float RADIUS = 0.19f; // beam radius around the light axis
    private static final float FRONT = 0.3f; // reach ahead of the light along its axis
    private static final float BEHIND = 0.3f; // reach behind the light along its axis
    private static final float WASH = 0.25f; // the white layer's strength relative to the beam colour
    private static final ResourceLocation WHITE =
            FracturePoint.id("textures/misc/lens_glow.png"); // sampled at its centre; tinted by vertex colour

    private HeadLight() {}

    /**
     * {@code lights} are given as {@code x, y, z, dirX, dirY, dirZ}. Faces lit by them are
     * drawn with the model texture in the light colour; opaque ones get a white wash layer too.
     */
    static void draw(
            GeoModel model,
            ResourceLocation texture,
            Map<String, ArmorBonePose> poses,
            Set<String> skip,
            List<float[]> lights,
            int rgb,
            float strength,
            MultiBufferSource buffers) {
        // With no lights nothing is drawn and no buffer is requested.
        if (lights.isEmpty()) return;
        var consumer = buffers.getBuffer(BacklightType.onModel(texture));
        var wash = new ArrayList<float[]>(); // intensities kept for the white layer below
        // Channels are scaled by strength; for example, 0xFF8000 at strength 0.5 gives r 0.5, g
        // about 0.25 and b 0.
        var r = ((rgb >> 16) & 0xFF) / 255f * strength;
        var g = ((rgb >> 8) & 0xFF) / 255f * strength;
        var b = (rgb & 0xFF) / 255f * strength;
        var wr = r * WASH;
        var wg = g * WASH;
        var wb = b * WASH;
        var point = new Vector3f();
        var normal = new Vector3f();
        var intensity = new float[4];
        var position = new float[12];
        for (var pose : poses.values()) {
            var bone = pose.bone();
            if (bone.neverRender || under(model, bone, skip)) continue;
            for (var cube : bone.cubes) {
                // The cube turns about its pivot in Z, Y, X order, with pivots in sixteenths of a
                // block.
                var boneToModel = new Matrix4f(pose.pose())
                        .translate(cube.pivotX / 16f, cube.pivotY / 16f, cube.pivotZ / 16f)
                        .rotateZ(cube.rotZ)
                        .rotateY(cube.rotY)
                        .rotateX(cube.rotX)
                        .translate(-cube.pivotX / 16f, -cube.pivotY / 16f, -cube.pivotZ / 16f);
                // Directions take only the rotations, because translation does not move a normal.
                var normalToModel = new Matrix3f(pose.normal()).rotateZ(cube.rotZ).rotateY(cube.rotY).rotateX(cube.rotX);
                // Faces of a zero-size (flat) cube may carry a normal pointing either way; turn the
                // components along its flat sides positive.
                boolean planeX = cube.sizeX == 0, planeY = cube.sizeY == 0, planeZ = cube.sizeZ == 0;
                for (var face : cube.quads) {
                    if (face == null || face.positions.length < 12) continue;
                    normalToModel.transform(face.normalX, face.normalY, face.normalZ, normal);
                    if (normal.x < 0 && (planeY || planeZ)) normal.x = -normal.x;
                    if (normal.y < 0 && (planeX || planeZ)) normal.y = -normal.y;
                    if (normal.z < 0 && (planeX || planeY)) normal.z = -normal.z;
                    // A normal that cancelled to nothing has no direction to light, so the face is
                    // skipped.
                    if (normal.lengthSquared() < 1.0e-8f) continue;
                    normal.normalize();
                    var brightest = 0f;
                    for (int i = 0; i < 4; i++) {
                        boneToModel.transformPosition(face.positions[i * 3], face.positions[i * 3 + 1], face.positions[i * 3 + 2], point);
                        position[i * 3] = point.x;
                        position[i * 3 + 1] = point.y;
                        position[i * 3 + 2] = point.z;
                        intensity[i] = light(point, normal, lights);
                        brightest = Math.max(brightest, intensity[i]);
                    }
                    // Faces where every corner gets under 0.01 are dropped entirely.
                    if (brightest < 0.01f) continue;
                    // Only faces whose texture is opaque at their centre get the white layer.
                    var opaque = TextureAlpha.at(
                                    texture,
                                    (face.uvs[0] + face.uvs[2] + face.uvs[4] + face.uvs[6]) / 4f,
                                    (face.uvs[1] + face.uvs[3] + face.uvs[5] + face.uvs[7]) / 4f)
                            >= 0.5f;
                    for (int i = 0; i < 4; i++) {
                        var k = intensity[i];
                        // Each channel is clamped to 1 before scaling, and alpha is always full;
                        // for example, r 0.5 at k 0.8 gives round(0.4 * 255) = 102.
                        var argb = 0xFF000000
                                | (Math.round(Math.min(1f, r * k) * 255f) << 16)
                                | (Math.round(Math.min(1f, g * k) * 255f) << 8)
                                | Math.round(Math.min(1f, b * k) * 255f);
                        consumer.addVertex(
                                position[i * 3],
                                position[i * 3 + 1],
                                position[i * 3 + 2],
                                argb,
                                face.uvs[i * 2],
                                face.uvs[i * 2 + 1],
                                OverlayTexture.NO_OVERLAY,
                                LightTexture.FULL_BRIGHT,
                                normal.x,
                                normal.y,
                                normal.z);
                    }
                    if (opaque) {
                        // Layout: four corners of x, y, z and intensity (indices 0 to 15), then
                        // the normal at 16 to 18.
                        var quad = new float[19]; // x, y, z, intensity per corner, then the face normal
                        for (int i = 0; i < 4; i++) {
                            quad[i * 4] = position[i * 3];
                            quad[i * 4 + 1] = position[i * 3 + 1];
                            quad[i * 4 + 2] = position[i * 3 + 2];
                            quad[i * 4 + 3] = intensity[i];
                        }
                        quad[16] = normal.x;
                        quad[17] = normal.y;
                        quad[18] = normal.z;
                        wash.add(quad);
                    }
                }
            }
        }
        // The white texture's buffer is requested only when some opaque face was lit.
        if (wash.isEmpty()) return;
        // The white layer over the opaque lit faces, at WASH times the beam colour.
        var whiteConsumer = buffers.getBuffer(BacklightType.onModel(WHITE));
        // White quads reuse the corner positions and normal of the coloured quads, so the two
        // layers line up.
        for (var quad : wash)
            for (int i = 0; i < 4; i++) {
                var k = quad[i * 4 + 3];
                var argb = 0xFF000000
                        | (Math.round(Math.min(1f, wr * k) * 255f) << 16)
                        | (Math.round(Math.min(1f, wg * k) * 255f) << 8)
                        | Math.round(Math.min(1f, wb * k) * 255f);
                whiteConsumer.addVertex(
                        quad[i * 4],
                        quad[i * 4 + 1],
                        quad[i * 4 + 2],
                        argb,
                        0.5f,
                        0.5f, // the texture's centre
                        OverlayTexture.NO_OVERLAY,
                        LightTexture.FULL_BRIGHT,
                        quad[16],
                        quad[17],
                        quad[18]);
            }
    }

    /** How strongly the lights reach a point at {@code point} facing {@code normal}: summed over the
     * lights and capped at 1. */
    private static float light(Vector3f point, Vector3f normal, List<float[]> lights) {
        // A sum, so overlapping lights add before the cap of 1.
        var total = 0f;
        for (var light : lights) {
            // The light direction is negated; with a unit direction, facing is the cosine between
            // the face normal and that reversed axis.
            var dx = -light[3];
            var dy = -light[4];
            var dz = -light[5];
            var facing = normal.x * dx + normal.y * dy + normal.z * dz;
            if (facing <= 0.2f) continue; // not facing the light enough
            var ex = point.x - light[0];
            var ey = point.y - light[1];
            var ez = point.z - light[2];
            // This is the projection onto the reversed axis. FRONT and BEHIND are equal, so either
            // sign of the range holds the same points.
            var along = ex * dx + ey * dy + ez * dz;
            // only points within FRONT ahead of or BEHIND behind the light along its axis
            if (along > FRONT || along < -BEHIND) continue;
            // This is the offset from the light's axis, square to it.
            var hx = ex - along * dx;
            var hy = ey - along * dy;
            var hz = ez - along * dz;
            // t is the distance from the axis as a fraction of RADIUS; for example, 0.095 gives t
            // = 0.5.
            var t = (float) Math.sqrt(hx * hx + hy * hy + hz * hz) / RADIUS;
            if (t >= 1f) continue;
            var s = 1f - t;
            // The facing factor ramps from 0 at 0.2 to 1 at 0.7, times a smoothstep of 1 - t. For
            // example, facing 0.45 and t 0.5 give 0.5 * 0.5 = 0.25.
            total += Math.min(1f, (facing - 0.2f) / 0.5f) * s * s * (3f - 2f * s);
        }
        return Math.min(1f, total);
    }

    /** Whether the bone or any of its ancestors is in {@code skip}. */
    private static boolean under(GeoModel model, GeoBone bone, Set<String> skip) {
        if (skip.isEmpty()) return false;
        // The walk climbs parent indices; a negative parent ends it at the root.
        for (var at = bone; at != null; at = at.parent < 0 ? null : model.bone(at.parent))
            if (skip.contains(at.name)) return true;
        return false;
    }
}
