// Stand-in for Minecraft's Uniform (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.shaders;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A named shader input of a declared type and count; it keeps the values last set on it. As in the
 * game, an "int" uniform holds only int values and every other type only float values, so a setter
 * of the other kind finds no buffer and throws NullPointerException.
 */
public class Uniform {
    private final int[] intValues;
    private final float[] floatValues;
    private float[] values = new float[0];

    /** A float uniform of up to four values that no shader declared (a detached handle). */
    public Uniform(String name) {
        this(name, "float", 4);
    }

    public Uniform(String name, String type, int count) {
        boolean ints = type.equals("int");
        this.intValues = ints ? new int[count] : null;
        this.floatValues = ints ? null : new float[count];
    }

    /**
     * The uniforms a shader JSON declares ("uniforms": [{"name", "type", "count"}]), by name.
     * Throws FileNotFoundException when the JSON is absent.
     */
    public static Map<String, Uniform> declared(ResourceProvider resources, ResourceLocation json) throws IOException {
        Map<String, Uniform> uniforms = new LinkedHashMap<>();
        try (Reader reader = resources.openAsReader(json)) {
            var list = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("uniforms");
            if (list != null) {
                for (JsonElement e : list) {
                    JsonObject uniform = e.getAsJsonObject();
                    String name = uniform.get("name").getAsString();
                    uniforms.put(name, new Uniform(name, uniform.get("type").getAsString(), uniform.get("count").getAsInt()));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad shader JSON " + json, e);
        }
        return uniforms;
    }

    /** The values last set, in order. */
    public float[] values() {
        return values;
    }

    public void set(float x) {
        floats(x);
    }

    public void set(float x, float y) {
        floats(x, y);
    }

    public void set(float x, float y, float z) {
        floats(x, y, z);
    }

    public void set(float x, float y, float z, float w) {
        floats(x, y, z, w);
    }

    public void set(int x) {
        ints(x);
    }

    public void set(int x, int y) {
        ints(x, y);
    }

    public void set(int x, int y, int z) {
        ints(x, y, z);
    }

    public void set(int x, int y, int z, int w) {
        ints(x, y, z, w);
    }

    private void floats(float... v) {
        for (int i = 0; i < v.length; i++) floatValues[i] = v[i];
        values = v;
    }

    private void ints(int... v) {
        float[] kept = new float[v.length];
        for (int i = 0; i < v.length; i++) kept[i] = intValues[i] = v[i];
        values = kept;
    }
}
