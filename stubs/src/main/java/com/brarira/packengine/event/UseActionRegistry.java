// Stand-in for packengine's UseActionRegistry (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.event;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** Maps a use action's {@code "type"} to the parser of its JSON. */
public final class UseActionRegistry {
    private static final Map<ResourceLocation, Function<JsonObject, ? extends UseAction>> PARSERS = new HashMap<>();

    public static void register(ResourceLocation type, Function<JsonObject, ? extends UseAction> parser) {
        PARSERS.put(type, parser);
    }

    /** Parses one action; throws IllegalArgumentException for an unknown type or bad JSON. */
    public static UseAction create(String type, JsonObject json) {
        ResourceLocation id = ResourceLocation.tryParse(type);
        Function<JsonObject, ? extends UseAction> parser = id == null ? null : PARSERS.get(id);
        if (parser == null) throw new IllegalArgumentException("unknown use action type '" + type + "'");
        UseAction action = parser.apply(json);
        if (action == null) throw new IllegalArgumentException("use action '" + type + "' gave nothing");
        return action;
    }
}
