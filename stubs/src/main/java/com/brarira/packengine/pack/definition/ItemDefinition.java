// Stand-in for packengine's ItemDefinition (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.pack.definition;

import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.event.UseActionRegistry;
import com.brarira.packengine.pack.loader.PackJson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** An engine item read from {@code items/<file>.json} (format in PackEngine's header). */
public final class ItemDefinition {
    final String namespace, id, displayName, translationKey;
    final List<String> lore;
    final ResourceLocation icon, creativeTab, model, texture, animation, thirdPersonAnimation;
    final String cameraBone;
    final Object autoThirdPerson;
    final int stackSize, useTime;
    final Map<String, ExtraAnimation> extraAnimations;
    final Map<String, ResourceLocation> sounds;
    final List<AnimationEvent> useEvents = new ArrayList<>();

    public ItemDefinition(PackJson json) {
        namespace = json.namespace();
        id = id(json);
        displayName = json.optString("display_name", prettify(id));
        translationKey = json.optString("translation_key", "");
        lore = List.copyOf(json.optStringArray("lore", List.of()));
        icon = json.optResourceLocation("icon", null);
        creativeTab = json.optResourceLocation("creative_tab", null);
        stackSize = json.optInt("stack_size", 1);
        if (stackSize < 1 || stackSize > 99) throw json.error("stack_size", "must be from 1 to 99");
        model = json.optResourceLocation("model", null);
        texture = json.optResourceLocation("texture", null);
        animation = json.optResourceLocation("animation", null);
        thirdPersonAnimation = json.optResourceLocation("third_person_animation", null);
        cameraBone = json.optString("camera_bone", null);
        JsonElement auto = json.get("auto_third_person");
        autoThirdPerson = auto == null ? null : auto.isJsonPrimitive() && auto.getAsJsonPrimitive().isBoolean()
                ? (auto.getAsBoolean() ? Boolean.TRUE : null) : auto.isJsonPrimitive() ? auto.getAsString() : auto;
        extraAnimations = extraAnimations(json);
        sounds = sounds(json);
        useTime = json.optInt("use_time", 0);
        if (useTime < 0) throw json.error("use_time", "must be 0 or greater");
        for (PackJson.Element event : json.optObjectArray("use_events")) {
            int tick = event.optInt("tick", 0);
            if (tick < 0) throw event.error("tick", "must be 0 or greater");
            PackJson.Element action = event.optElement("action");
            if (action == null) throw event.error("action", "is required and must be an object");
            String type = action.requireString("type");
            try {
                useEvents.add(new AnimationEvent(tick, UseActionRegistry.create(type, action.json().deepCopy())));
            } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
                throw event.error("action", e.getMessage());
            }
        }
    }

    static String id(PackJson json) {
        String id = json.requireString("id");
        if (!ResourceLocation.isValidPath(id) || id.contains("/")) {
            throw json.error("id", "may only contain lowercase letters, digits, '_', '-' and '.': \"" + id + "\"");
        }
        return id;
    }

    static String prettify(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }

    /** {@code "extra_animations": {"name": {"animation": clip = name, "duration": ticks = 20}}}. */
    static Map<String, ExtraAnimation> extraAnimations(PackJson json) {
        Map<String, ExtraAnimation> out = new LinkedHashMap<>();
        PackJson.Element all = json.optElement("extra_animations");
        if (all == null) return out;
        for (String name : all.keys()) {
            PackJson.Element one = all.optElement(name);
            if (one == null) throw all.error(name, "must be an object");
            int duration = one.optInt("duration", 20);
            if (duration < 1) throw one.error("duration", "must be 1 or greater");
            out.put(name, new ExtraAnimation(one.optString("animation", name), duration));
        }
        return out;
    }

    /** {@code "sounds": {"name": "ns:sound"}}. */
    static Map<String, ResourceLocation> sounds(PackJson json) {
        Map<String, ResourceLocation> out = new LinkedHashMap<>();
        PackJson.Element all = json.optElement("sounds");
        if (all != null) for (String name : all.keys()) out.put(name, all.requireResourceLocation(name));
        return out;
    }

    public String id() { return id; }
    public String registryPath() { return namespace + "_" + id; }
    public String displayName() { return displayName; }
    public String translationKey() { return translationKey; }
    public List<String> lore() { return lore; }
    public @Nullable ResourceLocation creativeTab() { return creativeTab; }
    public int stackSize() { return stackSize; }
    public @Nullable ResourceLocation model() { return model; }
    public @Nullable ResourceLocation texture() { return texture; }
    /** The first-person animation file. */
    public @Nullable ResourceLocation animation() { return animation; }
    public @Nullable ResourceLocation thirdPersonAnimation() { return thirdPersonAnimation; }
    public @Nullable String cameraBone() { return cameraBone; }
    /** The {@code auto_third_person} value (true, a string or an object), or null when off. */
    public @Nullable Object autoThirdPerson() { return autoThirdPerson; }
    /** Ticks the user stays busy after a use. */
    public int useTime() { return useTime; }
    public List<AnimationEvent> useEvents() { return useEvents; }
    public @Nullable ExtraAnimation extraAnimation(String name) { return extraAnimations.get(name); }
    public @Nullable ResourceLocation sound(String name) { return sounds.get(name); }
}
