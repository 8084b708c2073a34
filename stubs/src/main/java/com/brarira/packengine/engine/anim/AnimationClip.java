// Stand-in for packengine's AnimationClip (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.engine.anim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One clip of a Bedrock animation file: per bone, rotation (degrees) and position (pixels) keyframes,
 * sampled linearly in ticks. Samples come out in the model's axes: rotation in radians with x and y
 * negated, position with x negated (as GeoModel mirrors Bedrock's x).
 */
public final class AnimationClip {
    private static final double DEG = Math.PI / 180;

    /** Keyframe times in ticks and their values. */
    private record Track(double[] times, double[][] values) {}

    private final Map<String, Track> rotations = new HashMap<>();
    private final Map<String, Track> positions = new HashMap<>();
    private double length;

    /** Every clip of an animation file, by name. */
    public static Map<String, AnimationClip> parseFile(JsonObject file) {
        Map<String, AnimationClip> out = new LinkedHashMap<>();
        JsonObject all = file.getAsJsonObject("animations");
        if (all != null) all.entrySet().forEach(e -> out.put(e.getKey(), new AnimationClip(e.getValue().getAsJsonObject())));
        return out;
    }

    private AnimationClip(JsonObject json) {
        JsonObject bones = json.getAsJsonObject("bones");
        if (bones != null) {
            for (var bone : bones.entrySet()) {
                JsonObject channels = bone.getValue().getAsJsonObject();
                if (channels.has("rotation")) rotations.put(bone.getKey(), track(channels.get("rotation"), -DEG, -DEG, DEG));
                if (channels.has("position")) positions.put(bone.getKey(), track(channels.get("position"), -1, 1, 1));
            }
        }
        length = json.has("animation_length") ? json.get("animation_length").getAsDouble() * 20 : length;
    }

    private Track track(JsonElement channel, double sx, double sy, double sz) {
        TreeMap<Double, double[]> keys = new TreeMap<>();
        if (channel.isJsonObject() && !isValue(channel.getAsJsonObject())) {
            for (var key : channel.getAsJsonObject().entrySet()) keys.put(Double.parseDouble(key.getKey()) * 20, value(key.getValue()));
        } else {
            keys.put(0.0, value(channel));
        }
        double[] times = new double[keys.size()];
        double[][] values = new double[keys.size()][];
        int i = 0;
        for (var key : keys.entrySet()) {
            double[] v = key.getValue();
            times[i] = key.getKey();
            values[i++] = new double[] {v[0] * sx, v[1] * sy, v[2] * sz};
            length = Math.max(length, key.getKey());
        }
        return new Track(times, values);
    }

    private static boolean isValue(JsonObject json) {
        return json.has("post") || json.has("pre") || json.has("vector");
    }

    private static double[] value(JsonElement json) {
        if (json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            return value(o.has("post") ? o.get("post") : o.has("vector") ? o.get("vector") : o.get("pre"));
        }
        if (json.isJsonArray()) {
            JsonArray a = json.getAsJsonArray();
            return new double[] {number(a.get(0)), number(a.get(1)), number(a.get(2))};
        }
        double v = number(json);
        return new double[] {v, v, v};
    }

    /** Molang expressions aren't evaluated: anything that isn't a plain number counts as 0. */
    private static double number(JsonElement json) {
        try {
            return json.getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Length in ticks. */
    public double length() {
        return length;
    }

    /** The bone's rotation at {@code tick} (radians, added to rest), or false when the clip doesn't rotate it. */
    public boolean sampleRotation(String bone, double tick, double[] out) {
        return sample(rotations.get(bone), tick, out);
    }

    /** The bone's position offset at {@code tick} (pixels), or false when the clip doesn't move it. */
    public boolean samplePosition(String bone, double tick, double[] out) {
        return sample(positions.get(bone), tick, out);
    }

    private static boolean sample(Track track, double tick, double[] out) {
        if (track == null) return false;
        double[] t = track.times();
        int next = 0;
        while (next < t.length && t[next] < tick) next++;
        double[] a = track.values()[Math.max(0, next - 1)], b = track.values()[Math.min(next, t.length - 1)];
        double f = next == 0 || next == t.length || t[next] == t[next - 1] ? (next == 0 ? 0 : 1) : (tick - t[next - 1]) / (t[next] - t[next - 1]);
        for (int i = 0; i < 3; i++) out[i] = a[i] + (b[i] - a[i]) * f;
        return true;
    }
}
