// Stand-in for packengine's PackJson (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.pack.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** One pack JSON file: typed accessors whose mistakes name the file and the field. */
public final class PackJson extends JsonView {
    public PackJson(String fileName, String namespace, JsonObject root) {
        super(fileName, namespace, "", root);
    }

    /** The file, relative to the packs folder (e.g. {@code mypack/goggles/pvs14.json}). */
    public String fileName() {
        return file;
    }

    /** A nested object of a pack file. */
    public static final class Element extends JsonView {
        Element(String file, String namespace, String path, JsonObject json) {
            super(file, namespace, path, json);
        }
    }

    /** A mistake in a pack file. */
    public static final class PackException extends RuntimeException {
        public PackException(String message) {
            super(message);
        }
    }
}

/** The accessors shared by a file and its nested objects (PackJson can't extend its own member type). */
abstract class JsonView {
    final String file;
    final String namespace;
    /** The dotted path of this object inside the file, ending in '.' unless it is the root. */
    final String path;
    final JsonObject json;

    JsonView(String file, String namespace, String path, JsonObject json) {
        this.file = file;
        this.namespace = namespace;
        this.path = path;
        this.json = json;
    }

    public String namespace() {
        return namespace;
    }

    /** The raw object. */
    public JsonObject json() {
        return json;
    }

    /** An exception for the caller to throw: {@code <file>: '<field>' <msg>}. */
    public RuntimeException error(String field, String msg) {
        return new PackJson.PackException(file + ": '" + path + field + "' " + msg);
    }

    public boolean has(String key) {
        return json.has(key) && !json.get(key).isJsonNull();
    }

    public JsonElement get(String key) {
        return has(key) ? json.get(key) : null;
    }

    public Set<String> keys() {
        return json.keySet();
    }

    public String requireString(String key) {
        if (!has(key)) throw error(key, "is required");
        return string(key, json.get(key));
    }

    public String optString(String key, String def) {
        return has(key) ? string(key, json.get(key)) : def;
    }

    private String string(String key, JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) throw error(key, "must be a string");
        return e.getAsString();
    }

    private double number(String key) {
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw error(key, "must be a number");
        return e.getAsDouble();
    }

    public int optInt(String key, int def) {
        if (!has(key)) return def;
        double v = number(key);
        if (v != Math.rint(v) || Math.abs(v) > Integer.MAX_VALUE) throw error(key, "must be a whole number");
        return (int) v;
    }

    public float optFloat(String key, float def) {
        return has(key) ? (float) number(key) : def;
    }

    public double optDouble(String key, double def) {
        return has(key) ? number(key) : def;
    }

    public boolean optBoolean(String key, boolean def) {
        if (!has(key)) return def;
        JsonElement e = json.get(key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) throw error(key, "must be true or false");
        return e.getAsBoolean();
    }

    public List<String> optStringArray(String key, List<String> def) {
        if (!has(key)) return def;
        JsonElement e = json.get(key);
        if (!e.isJsonArray()) throw error(key, "must be a list of strings");
        List<String> out = new ArrayList<>();
        for (JsonElement v : e.getAsJsonArray()) out.add(string(key, v));
        return out;
    }

    public float[] optFloatArray(String key, int n, float[] def) {
        if (!has(key)) return def;
        JsonElement e = json.get(key);
        if (!e.isJsonArray() || e.getAsJsonArray().size() != n) throw error(key, "must be a list of " + n + " numbers");
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            JsonElement v = e.getAsJsonArray().get(i);
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) throw error(key, "must be a list of " + n + " numbers");
            out[i] = v.getAsFloat();
        }
        return out;
    }

    /** Absent gives an empty list; every entry must be an object. */
    public List<PackJson.Element> optObjectArray(String key) {
        List<PackJson.Element> out = new ArrayList<>();
        if (!has(key)) return out;
        JsonElement e = json.get(key);
        if (!e.isJsonArray()) throw error(key, "must be a list of objects");
        int i = 0;
        for (JsonElement v : e.getAsJsonArray()) {
            if (!v.isJsonObject()) throw error(key + "[" + i + "]", "must be an object");
            out.add(new PackJson.Element(file, namespace, path + key + "[" + i++ + "].", v.getAsJsonObject()));
        }
        return out;
    }

    /** Null when absent or not an object. */
    public PackJson.Element optElement(String key) {
        JsonElement e = get(key);
        return e != null && e.isJsonObject() ? new PackJson.Element(file, namespace, path + key + ".", e.getAsJsonObject()) : null;
    }

    public JsonObject optObject(String key) {
        JsonElement e = get(key);
        if (e == null) return null;
        if (!e.isJsonObject()) throw error(key, "must be an object");
        return e.getAsJsonObject();
    }

    /** Matched by constant name, ignoring case. */
    public <E extends Enum<E>> E optEnum(String key, Class<E> type, E def) {
        if (!has(key)) return def;
        String raw = string(key, json.get(key));
        for (E c : type.getEnumConstants()) if (c.name().equalsIgnoreCase(raw)) return c;
        throw error(key, "must be one of " + List.of(type.getEnumConstants()).toString().toLowerCase(Locale.ROOT) + ", not \"" + raw + "\"");
    }

    /** A bare path is in the pack's own namespace. */
    public ResourceLocation optResourceLocation(String key, ResourceLocation def) {
        return has(key) ? location(key) : def;
    }

    public ResourceLocation requireResourceLocation(String key) {
        if (!has(key)) throw error(key, "is required");
        return location(key);
    }

    private ResourceLocation location(String key) {
        String raw = string(key, json.get(key));
        ResourceLocation id = ResourceLocation.tryParse(raw.indexOf(':') < 0 ? namespace + ":" + raw : raw);
        if (id == null) throw error(key, "is not a valid id: \"" + raw + "\"");
        return id;
    }
}
