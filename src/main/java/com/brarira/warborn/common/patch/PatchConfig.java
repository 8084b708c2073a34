/*
 * Builds the in-memory patch catalogue from a JSON array in the game config directory, after
 * copying bundled textures and patch entries out of the mod's classpath resources. load() creates
 * the folders and extracts missing textures. It then either writes a default file or merges
 * missing bundled entries into the existing one. Finally it parses each entry through
 * PatchProfiles.merge and attaches the entry's PNG bytes and SHA-256 hash. The results live in
 * static fields that the getters read until the next load() replaces them.
 */
package com.brarira.warborn.common.patch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads patch definitions from {@code config/fracturepoint/patches.json} and textures from
 * {@code config/fracturepoint/patches/*.png}.
 */
public final class PatchConfig {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Ids must be 1 to 64 characters of lowercase letters, digits or underscores, so "flag_01"
     * passes and "Flag-01" is skipped.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("[a-z0-9_]{1," + PatchConstants.MAX_PATCH_ID_LENGTH + "}");

    private static final String BUNDLED_PATCHES_JSON = "data/fracturepoint/patches/patches.json";
    private static final String BUNDLED_TEXTURES_PREFIX = PatchConstants.BUNDLED_TEXTURE_RESOURCE_PREFIX;

    /**
     * These four fields start empty, so before the first load() the getters return empty results
     * and a configVersion of "".
     */
    private static List<PatchData> patches = List.of();
    private static Map<String, PatchData> patchById = Map.of();
    private static Map<String, byte[]> textureBytes = Map.of();
    private static String configVersion = "";

    private PatchConfig() {}

    public static void load() {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("fracturepoint");
        Path configFile = configDir.resolve("patches.json");
        Path textureDir = configDir.resolve("patches");

        try {
            Files.createDirectories(configDir);
            Files.createDirectories(textureDir);

            ensureBundledAssets(textureDir);

            if (!Files.exists(configFile)) {
                createDefault(configFile, textureDir);
            } else {
                mergeBundledDefaults(configFile);
            }

            String json = Files.readString(configFile, StandardCharsets.UTF_8);
            // configVersion is the first 16 hex characters of the SHA-256 of the file text as read
            // after merging, so any edit or merged addition changes it.
            configVersion = sha256Hex(json.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
            JsonArray array = GSON.fromJson(json, JsonArray.class);
            if (array == null) {
                throw new IOException("patches.json root must be a JSON array");
            }
            // Counts raw entries before any are filtered, so 65 entries fail the whole load even
            // if some of them would be skipped.
            if (array.size() > PatchConstants.MAX_PATCHES_IN_CONFIG) {
                throw new IOException("Too many patches (max " + PatchConstants.MAX_PATCHES_IN_CONFIG + ")");
            }

            List<PatchData> loaded = new ArrayList<>();
            Map<String, byte[]> textures = new LinkedHashMap<>();
            Map<String, PatchData> byId = new LinkedHashMap<>();

            for (JsonElement element : array) {
                JsonObject obj = element.getAsJsonObject();
                String id = readString(obj, "id");
                if (!ID_PATTERN.matcher(id).matches()) {
                    LOGGER.warn("[FracturePoint] Skipping patch with invalid id: {}", id);
                    continue;
                }
                // The first entry with a given id wins and later duplicates are dropped.
                if (byId.containsKey(id)) {
                    LOGGER.warn("[FracturePoint] Duplicate patch id skipped: {}", id);
                    continue;
                }
                String texture = readString(obj, "texture");
                // A missing slot means chest, and any value other than "head" or "chest", such as
                // "legs", also becomes chest.
                String slot = obj.has("slot") ? obj.get("slot").getAsString() : "chest";
                if (!"head".equals(slot) && !"chest".equals(slot)) {
                    LOGGER.warn("[FracturePoint] Invalid slot for patch '{}', defaulting to chest", id);
                    slot = "chest";
                }
                // Absent fields stay null so PatchProfiles.merge fills them from the profile's
                // preset.
                String profile = obj.has("profile") ? obj.get("profile").getAsString() : null;
                Float offsetX = obj.has("offsetX") ? obj.get("offsetX").getAsFloat() : null;
                Float offsetY = obj.has("offsetY") ? obj.get("offsetY").getAsFloat() : null;
                Float offsetZ = obj.has("offsetZ") ? obj.get("offsetZ").getAsFloat() : null;
                Float scale = obj.has("scale") ? obj.get("scale").getAsFloat() : null;
                Float rotX = obj.has("rotX") ? obj.get("rotX").getAsFloat() : null;
                Float rotY = obj.has("rotY") ? obj.get("rotY").getAsFloat() : null;
                Float rotZ = obj.has("rotZ") ? obj.get("rotZ").getAsFloat() : null;

                PatchData base = PatchProfiles.merge(id, texture, slot, profile, offsetX, offsetY, offsetZ, scale, rotX, rotY, rotZ);

                Path pngFile = textureDir.resolve(texture);
                byte[] png = null;
                String hash = "";
                if (Files.exists(pngFile)) {
                    png = Files.readAllBytes(pngFile);
                    // Textures above 262144 bytes are dropped, but the patch stays listed with an
                    // empty hash and no stored bytes.
                    if (png.length > PatchConstants.MAX_TEXTURE_BYTES) {
                        LOGGER.warn("[FracturePoint] Texture too large for patch '{}': {} bytes", id, png.length);
                        png = null;
                    } else {
                        hash = sha256Hex(png);
                    }
                } else {
                    LOGGER.warn("[FracturePoint] Texture not found for patch '{}': {}", id, pngFile);
                }

                // Rebuilt only to replace the empty hash that merge leaves with the texture's
                // hash.
                PatchData patch = new PatchData(
                        base.id(), base.texture(), base.slot(), base.profile(),
                        base.offsetX(), base.offsetY(), base.offsetZ(),
                        base.scale(), base.rotX(), base.rotY(), base.rotZ(), hash
                );
                loaded.add(patch);
                byId.put(id, patch);
                if (png != null) {
                    textures.put(id, png);
                }
            }

            // The new collections are assigned only after every entry has been processed.
            patches = Collections.unmodifiableList(loaded);
            patchById = Collections.unmodifiableMap(byId);
            textureBytes = Collections.unmodifiableMap(textures);
            LOGGER.info("[FracturePoint] Loaded {} patches ({} textures), configVersion={}", patches.size(), textureBytes.size(), configVersion);
        } catch (Exception e) {
            LOGGER.error("[FracturePoint] Failed to load patches.json", e);
            patches = List.of();
            patchById = Map.of();
            textureBytes = Map.of();
            configVersion = "error";
        }
    }

    /** Adds bundled patches that are missing from the player's {@code patches.json}. */
    private static void mergeBundledDefaults(Path configFile) throws IOException {
        // Returns before touching the file when the jar holds no bundled list, so "example_patch"
        // is removed only when bundled entries exist.
        JsonArray bundled = readBundledPatchArray();
        if (bundled == null || bundled.isEmpty()) {
            return;
        }

        // An empty file parses to null and is treated as an empty array.
        JsonArray array = GSON.fromJson(Files.readString(configFile, StandardCharsets.UTF_8), JsonArray.class);
        if (array == null) {
            array = new JsonArray();
        }

        int added = 0;
        boolean removed = removePatchId(array, "example_patch");

        for (JsonElement element : bundled) {
            JsonObject obj = element.getAsJsonObject();
            if (!obj.has("id")) {
                continue;
            }
            String id = obj.get("id").getAsString();
            // Entries the player already has keep their own values. Only ids absent from the file
            // are appended, as deep copies, so the bundled array itself is not changed.
            if (containsPatchId(array, id)) {
                continue;
            }
            array.add(obj.deepCopy());
            added++;
        }

        // The file is rewritten only when something changed, so untouched files keep the player's
        // exact text and formatting.
        if (added > 0 || removed) {
            Files.writeString(configFile, GSON.toJson(array), StandardCharsets.UTF_8);
            if (added > 0) {
                LOGGER.info("[FracturePoint] Merged {} bundled patch(es) into patches.json", added);
            }
            if (removed) {
                LOGGER.info("[FracturePoint] Removed deprecated patch 'example_patch' from patches.json");
            }
        }
    }

    private static boolean removePatchId(JsonArray array, String id) {
        // Scans from the end and removes only the last entry with that id, then stops.
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonObject obj = array.get(i).getAsJsonObject();
            if (obj.has("id") && id.equals(obj.get("id").getAsString())) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    private static boolean containsPatchId(JsonArray array, String id) {
        // A non-object element makes getAsJsonObject throw, and load() catches that exception.
        for (JsonElement element : array) {
            JsonObject obj = element.getAsJsonObject();
            if (obj.has("id") && id.equals(obj.get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static void createDefault(Path configFile, Path textureDir) throws IOException {
        // copyBundledIfMissing skips every texture already present, so running this again after
        // load() has done so copies nothing new.
        ensureBundledAssets(textureDir);

        JsonArray bundled = readBundledPatchArray();
        // Seeds the file with the bundled list when one exists. Otherwise it writes a single chest
        // patch, which PatchProfiles.merge later completes from default_chest with offsetZ -0.2
        // and zero rotations.
        if (bundled != null && !bundled.isEmpty()) {
            Files.writeString(configFile, GSON.toJson(bundled), StandardCharsets.UTF_8);
        } else {
            JsonArray array = new JsonArray();
            JsonObject fallback = new JsonObject();
            fallback.addProperty("id", "polish_flag_patch");
            fallback.addProperty("texture", "polish_flag_patch.png");
            fallback.addProperty("slot", "chest");
            fallback.addProperty("profile", PatchProfiles.DEFAULT_CHEST);
            fallback.addProperty("offsetY", 0.16);
            fallback.addProperty("scale", 0.22);
            array.add(fallback);
            Files.writeString(configFile, GSON.toJson(array), StandardCharsets.UTF_8);
        }

        Path readme = textureDir.resolve("README.txt");
        // An existing README is left as it is.
        if (!Files.exists(readme)) {
            Files.writeString(readme, "Place PNG patch textures here (max 256 KB each).\n" +
                    "Reference filenames from config/fracturepoint/patches.json\n" +
                    "Bundled patches ship with the mod jar — run /fracturepoint patch reload after edits.\n", StandardCharsets.UTF_8);
        }
    }

    private static void ensureBundledAssets(Path textureDir) throws IOException {
        JsonArray bundled = readBundledPatchArray();
        if (bundled == null) {
            return;
        }
        for (JsonElement element : bundled) {
            JsonObject obj = element.getAsJsonObject();
            if (!obj.has("texture")) {
                continue;
            }
            String texture = obj.get("texture").getAsString();
            // The classpath path is the prefix plus the file name, for example
            // "data/fracturepoint/patches/polish_flag_patch.png". It is copied into the textures
            // folder under the same name.
            copyBundledIfMissing(BUNDLED_TEXTURES_PREFIX + texture, textureDir.resolve(texture));
        }
    }

    private static JsonArray readBundledPatchArray() throws IOException {
        // Returns null when the resource is absent, and every caller treats that as having no
        // bundled patches.
        try (InputStream in = PatchConfig.class.getClassLoader().getResourceAsStream(BUNDLED_PATCHES_JSON)) {
            if (in == null) {
                return null;
            }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return GSON.fromJson(json, JsonArray.class);
        }
    }

    private static void copyBundledIfMissing(String resourcePath, Path target) throws IOException {
        // Existing files are never overwritten, so player-edited textures survive reloads. This
        // check also keeps Files.copy from throwing on an existing target.
        if (Files.exists(target)) {
            return;
        }
        try (InputStream in = PatchConfig.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) {
                LOGGER.warn("[FracturePoint] Bundled resource missing: {}", resourcePath);
                return;
            }
            Files.copy(in, target);
            LOGGER.info("[FracturePoint] Extracted bundled patch texture: {}", target.getFileName());
        }
    }

    /**
     * Throws for a missing key, and in load() that aborts the whole load rather than skipping only
     * the entry.
     */
    private static String readString(JsonObject obj, String key) {
        if (!obj.has(key)) {
            throw new IllegalArgumentException("Missing required field: " + key);
        }
        return obj.get(key).getAsString();
    }

    public static String getConfigVersion() {
        return configVersion;
    }

    public static List<PatchData> getPatches() {
        return patches;
    }

    /**
     * Returns null for ids that were not loaded, including invalid or duplicate ones.
     */
    public static PatchData getPatchById(String patchId) {
        return patchById.get(patchId);
    }

    /**
     * Returns null when the id is unknown or its texture was missing or too large.
     */
    public static byte[] getTextureBytes(String patchId) {
        return textureBytes.get(patchId);
    }

    /**
     * Returns 64 lowercase hex characters. If SHA-256 cannot be obtained, it logs the error and
     * returns the hex form of Arrays.hashCode instead.
     */
    public static String sha256Hex(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(data));
        } catch (Exception e) {
            LOGGER.error("SHA-256 unavailable", e);
            return Integer.toHexString(Arrays.hashCode(data));
        }
    }
}
