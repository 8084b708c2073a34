// Stand-in for packengine's GeoAssets (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.client.geo;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.engine.anim.AnimationClip;
import com.brarira.packengine.engine.geo.GeoModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;

/** Geo models and animation files read from the client resources, one instance per file. */
public final class GeoAssets {
    private static final Map<ResourceLocation, GeoModel> MODELS = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, AnimationClip>> ANIMATIONS = new HashMap<>();

    /** The model of a {@code .geo.json} asset, or null while it can't be read (asked again next time). */
    public static synchronized @Nullable GeoModel model(ResourceLocation file) {
        if (file == null) return null;
        GeoModel model = MODELS.get(file);
        if (model == null) {
            JsonObject json = read(file);
            if (json == null) return null;
            try {
                model = GeoModel.parse(json);
            } catch (RuntimeException e) {
                PackEngine.LOGGER.error("Geo model {} is broken: {}", file, e.toString());
                return null;
            }
            MODELS.put(file, model);
        }
        return model;
    }

    /** The clips of an animation file by name; empty while it can't be read. */
    public static synchronized Map<String, AnimationClip> animations(ResourceLocation file) {
        if (file == null) return Map.of();
        Map<String, AnimationClip> clips = ANIMATIONS.get(file);
        if (clips == null) {
            JsonObject json = read(file);
            if (json == null) return Map.of();
            try {
                clips = AnimationClip.parseFile(json);
            } catch (RuntimeException e) {
                PackEngine.LOGGER.error("Animation file {} is broken: {}", file, e.toString());
                return Map.of();
            }
            ANIMATIONS.put(file, clips);
        }
        return clips;
    }

    private static @Nullable JsonObject read(ResourceLocation file) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) return null;
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            PackEngine.LOGGER.error("Could not read {}: {}", file, e.toString());
            return null;
        }
    }
}
