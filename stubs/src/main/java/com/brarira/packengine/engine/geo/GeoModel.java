// Stand-in for packengine's GeoModel (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.engine.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A model read from a Bedrock geometry file ({@code .geo.json}). Bedrock's x axis points the other way, so
 * x positions and pivots are mirrored and the x and y rotations negated on load; one instance per file.
 */
public final class GeoModel {
    private static final float DEG = (float) (Math.PI / 180);
    private static final String[] FACES = {"north", "south", "east", "west", "up", "down"};

    private final GeoBone[] bones;
    private final int[] roots;
    private final Map<String, Integer> byName = new HashMap<>();

    private GeoModel(GeoBone[] bones) {
        this.bones = bones;
        List<Integer> roots = new ArrayList<>();
        List<List<Integer>> children = new ArrayList<>();
        for (GeoBone bone : bones) {
            byName.putIfAbsent(bone.name, bone.index);
            children.add(new ArrayList<>());
        }
        for (GeoBone bone : bones) {
            if (bone.parent < 0) roots.add(bone.index);
            else children.get(bone.parent).add(bone.index);
        }
        this.roots = roots.stream().mapToInt(Integer::intValue).toArray();
        for (GeoBone bone : bones) bone.children = children.get(bone.index).stream().mapToInt(Integer::intValue).toArray();
    }

    public int boneCount() {
        return bones.length;
    }

    public GeoBone bone(int index) {
        return bones[index];
    }

    public @Nullable GeoBone bone(String name) {
        Integer index = byName.get(name);
        return index == null ? null : bones[index];
    }

    /** -1 when the model has no such bone. */
    public int boneIndex(String name) {
        return byName.getOrDefault(name, -1);
    }

    /** Indexes of the bones without a parent. */
    public int[] roots() {
        return roots;
    }

    /** Reads the first geometry of a {@code .geo.json} file. */
    public static GeoModel parse(JsonObject file) {
        JsonObject geo = file.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geo.has("description") ? geo.getAsJsonObject("description") : new JsonObject();
        float width = description.has("texture_width") ? description.get("texture_width").getAsFloat() : 16;
        float height = description.has("texture_height") ? description.get("texture_height").getAsFloat() : 16;
        JsonArray list = geo.has("bones") ? geo.getAsJsonArray("bones") : new JsonArray();
        Map<String, Integer> names = new HashMap<>();
        for (int i = 0; i < list.size(); i++) names.putIfAbsent(list.get(i).getAsJsonObject().get("name").getAsString(), i);
        GeoBone[] bones = new GeoBone[list.size()];
        for (int i = 0; i < bones.length; i++) {
            JsonObject b = list.get(i).getAsJsonObject();
            Integer parent = b.has("parent") ? names.get(b.get("parent").getAsString()) : null;
            boolean mirror = b.has("mirror") && b.get("mirror").getAsBoolean();
            List<GeoCube> cubes = new ArrayList<>();
            if (b.has("cubes")) {
                for (JsonElement c : b.getAsJsonArray("cubes")) cubes.add(cube(c.getAsJsonObject(), mirror, width, height));
            }
            bones[i] = new GeoBone(b.get("name").getAsString(), i, parent == null || parent == i ? -1 : parent,
                    pivot(b), rotation(b), b.has("neverRender") && b.get("neverRender").getAsBoolean(), List.copyOf(cubes));
        }
        return new GeoModel(bones);
    }

    private static float[] vec(JsonObject json, String key) {
        float[] out = new float[3];
        if (json.has(key)) for (int i = 0; i < 3; i++) out[i] = json.getAsJsonArray(key).get(i).getAsFloat();
        return out;
    }

    private static float[] pivot(JsonObject json) {
        float[] p = vec(json, "pivot");
        return new float[] {-p[0], p[1], p[2]};
    }

    private static float[] rotation(JsonObject json) {
        float[] r = vec(json, "rotation");
        return new float[] {-r[0] * DEG, -r[1] * DEG, r[2] * DEG};
    }

    private static GeoCube cube(JsonObject c, boolean boneMirror, float width, float height) {
        float[] origin = vec(c, "origin"), size = vec(c, "size");
        float grow = c.has("inflate") ? c.get("inflate").getAsFloat() : 0;
        boolean mirror = c.has("mirror") ? c.get("mirror").getAsBoolean() : boneMirror;
        // Corners in pixels, with x mirrored from Bedrock's axis.
        float x0 = -(origin[0] + size[0]) - grow, y0 = origin[1] - grow, z0 = origin[2] - grow;
        float x1 = -origin[0] + grow, y1 = origin[1] + size[1] + grow, z1 = origin[2] + size[2] + grow;
        // Each face as top-left, bottom-left, bottom-right, top-right seen from outside, then its normal.
        float[][] corners = {
                {x0, y1, z0, x0, y0, z0, x1, y0, z0, x1, y1, z0, 0, 0, -1},
                {x1, y1, z1, x1, y0, z1, x0, y0, z1, x0, y1, z1, 0, 0, 1},
                {x0, y1, z1, x0, y0, z1, x0, y0, z0, x0, y1, z0, -1, 0, 0},
                {x1, y1, z0, x1, y0, z0, x1, y0, z1, x1, y1, z1, 1, 0, 0},
                {x1, y1, z0, x1, y1, z1, x0, y1, z1, x0, y1, z0, 0, 1, 0},
                {x0, y0, z0, x0, y0, z1, x1, y0, z1, x1, y0, z0, 0, -1, 0}};
        float[][] rects = uvRects(c, size);
        GeoQuad[] quads = new GeoQuad[6];
        for (int f = 0; f < 6; f++) {
            float[] r = rects[f];
            if (r == null) continue;
            float u0 = (mirror ? r[2] : r[0]) / width, u1 = (mirror ? r[0] : r[2]) / width;
            float v0 = r[1] / height, v1 = r[3] / height;
            float[] positions = new float[12];
            for (int i = 0; i < 12; i++) positions[i] = corners[f][i] / 16f;
            quads[f] = new GeoQuad(positions, new float[] {u0, v0, u0, v1, u1, v1, u1, v0},
                    corners[f][12], corners[f][13], corners[f][14]);
        }
        float[] pivot = c.has("pivot") ? pivot(c) : new float[3];
        return new GeoCube(pivot, rotation(c), size, quads);
    }

    /** Each face's texture rectangle in pixels (u0, v0, u1, v1), from box or per-face uv. */
    private static float[][] uvRects(JsonObject c, float[] size) {
        float[][] rects = new float[6][];
        JsonElement uv = c.get("uv");
        if (uv != null && uv.isJsonObject()) {
            for (int f = 0; f < 6; f++) {
                JsonObject face = uv.getAsJsonObject().getAsJsonObject(FACES[f]);
                if (face == null || !face.has("uv")) continue;
                float u = face.getAsJsonArray("uv").get(0).getAsFloat(), v = face.getAsJsonArray("uv").get(1).getAsFloat();
                JsonArray s = face.getAsJsonArray("uv_size");
                float w = s == null ? 0 : s.get(0).getAsFloat(), h = s == null ? 0 : s.get(1).getAsFloat();
                rects[f] = new float[] {u, v, u + w, v + h};
            }
            return rects;
        }
        float u = 0, v = 0;
        if (uv != null && uv.isJsonArray()) {
            u = uv.getAsJsonArray().get(0).getAsFloat();
            v = uv.getAsJsonArray().get(1).getAsFloat();
        }
        float w = size[0], h = size[1], d = size[2];
        rects[0] = new float[] {u + d, v + d, u + d + w, v + d + h};
        rects[1] = new float[] {u + 2 * d + w, v + d, u + 2 * d + 2 * w, v + d + h};
        rects[2] = new float[] {u, v + d, u + d, v + d + h};
        rects[3] = new float[] {u + d + w, v + d, u + 2 * d + w, v + d + h};
        rects[4] = new float[] {u + d, v, u + d + w, v + d};
        rects[5] = new float[] {u + d + w, v + d, u + d + 2 * w, v};
        return rects;
    }
}
