// Stand-in for packengine's PackEngineArmorApi (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.api;

import com.brarira.packengine.common.armor.ArmorBehavior;
import com.brarira.packengine.pack.loader.PackJson;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Where other mods hook into the pack format and into the engine's armor items. */
public final class PackEngineArmorApi {
    /** Parses the block under an extension key of an armor definition; the result rides on the definition. */
    @FunctionalInterface
    public interface ArmorExtension {
        Object parse(String namespace, String armorId, PackJson.Element block);
    }

    /** Reads the block under an extension key of a pack's {@code pack.json}. */
    @FunctionalInterface
    public interface PackExtension {
        void read(String namespace, PackJson.Element block);
    }

    /** Reads one file of a section folder; {@code assetsRoot} is the pack's {@code assets/<namespace>} folder. */
    @FunctionalInterface
    public interface Section {
        void read(String namespace, PackJson json, Path assetsRoot);
    }

    private static final Map<String, ArmorExtension> EXTENSIONS = new LinkedHashMap<>();
    private static final Map<String, PackExtension> PACK_EXTENSIONS = new LinkedHashMap<>();
    private static final Map<String, Section> SECTIONS = new LinkedHashMap<>();
    private static final List<ArmorBehavior> BEHAVIORS = new ArrayList<>();

    public static void registerExtension(String key, ArmorExtension parser) {
        EXTENSIONS.put(key, parser);
    }

    public static void registerPackExtension(String key, PackExtension handler) {
        PACK_EXTENSIONS.put(key, handler);
    }

    public static void registerSection(String name, Section handler) {
        SECTIONS.put(name, handler);
    }

    public static void addBehavior(ArmorBehavior behavior) {
        BEHAVIORS.add(behavior);
    }

    public static Map<String, ArmorExtension> extensions() {
        return Collections.unmodifiableMap(EXTENSIONS);
    }

    public static Map<String, PackExtension> packExtensions() {
        return Collections.unmodifiableMap(PACK_EXTENSIONS);
    }

    public static Map<String, Section> sections() {
        return Collections.unmodifiableMap(SECTIONS);
    }

    public static List<ArmorBehavior> behaviors() {
        return Collections.unmodifiableList(BEHAVIORS);
    }
}
