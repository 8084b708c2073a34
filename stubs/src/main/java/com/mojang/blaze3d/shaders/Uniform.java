// Stand-in for Minecraft's Uniform (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.shaders;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A named shader input; it keeps the values last set on it. */
public class Uniform {
    private float[] values = new float[0];

    public Uniform(String name) {
    }

    /**
     * The uniforms a shader JSON declares ("uniforms": [{"name": ...}]), by name.
     * Throws FileNotFoundException when the JSON is absent.
     */
    public static Map<String, Uniform> declared(ResourceProvider resources, ResourceLocation json) throws IOException {
        Map<String, Uniform> uniforms = new LinkedHashMap<>();
        try (Reader reader = resources.openAsReader(json)) {
            var list = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("uniforms");
            if (list != null) {
                for (JsonElement e : list) {
                    String name = e.getAsJsonObject().get("name").getAsString();
                    uniforms.put(name, new Uniform(name));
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
        values = new float[]{x};
    }

    public void set(float x, float y) {
        values = new float[]{x, y};
    }

    public void set(float x, float y, float z) {
        values = new float[]{x, y, z};
    }

    public void set(float x, float y, float z, float w) {
        values = new float[]{x, y, z, w};
    }
}
