// Stand-in for NeoForge's ModConfig (the loader isn't available here): a registered config file and its loading.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One mod's config of one type, kept in {@link #ALL}. */
public class ModConfig {
    /** Every config registered so far, in registration order. */
    public static final List<ModConfig> ALL = new ArrayList<>();

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        ALL.add(this);
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /**
     * Loads (or reloads) every config of a type from dir, writing defaults where there is no file.
     * SERVER configs come from {@code <world>/serverconfig} when a server starts.
     */
    public static void loadAll(Type type, Path dir) {
        for (ModConfig config : ALL) {
            if (config.type == type) config.spec.load(dir.resolve(config.getFileName()));
        }
    }

    /** When a config is loaded: COMMON and CLIENT at start, SERVER per world. */
    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
