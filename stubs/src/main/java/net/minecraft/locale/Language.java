// Stand-in for Minecraft's Language (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.slf4j.LoggerFactory;

/**
 * Translations by key. The default instance holds every assets/&lt;ns&gt;/lang/en_us.json on the
 * classpath, so the mod's own strings resolve without a client; a client may inject another.
 */
public abstract class Language {
    /**
     * The game creates its default instance as soon as the class loads; here it is built on the
     * first getInstance call, so a language injected before that call means the classpath files
     * are never read.
     */
    private static volatile Language instance;

    public static Language getInstance() {
        if (instance == null) instance = fromMap(loadClasspathEnglish());
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    private static Language fromMap(Map<String, String> map) {
        Map<String, String> copy = Map.copyOf(map);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return copy.containsKey(key);
            }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    /** The text, or the key itself when missing. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private static Map<String, String> loadClasspathEnglish() {
        Map<String, String> map = new HashMap<>();
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // Opened before; Path.of finds it.
                    }
                }
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(uri))) {
                    for (Path ns : namespaces) {
                        Path file = ns.resolve("lang/en_us.json");
                        if (Files.isRegularFile(file)) read(file, map);
                    }
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            LoggerFactory.getLogger(Language.class).warn("Couldn't list the classpath language files", e);
        }
        return map;
    }

    private static void read(Path file, Map<String, String> map) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                // Values are kept exactly as written; the game's loader also rewrites %d and %f
                // style placeholders to %s, so a string using those formats can render differently
                // here.
                map.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            LoggerFactory.getLogger(Language.class).warn("Couldn't read language file {}", file, e);
        }
    }
}
