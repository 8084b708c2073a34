/*
 * Caches the patch catalog received from the server and the textures drawn for each patch id.
 * receiveCatalog replaces the definitions and preloads textures bundled in the mod resources.
 * requestTexture, called while rendering, loads a bundled file or else asks the server.
 * receiveTexture accepts the server's reply. Every load is scheduled through execute into
 * registerTextureOnRenderThread, which registers a dynamic texture, records its hash and evicts
 * the least recently registered ids beyond 128.
 */
package com.brarira.warborn.client.patch;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.brarira.warborn.common.network.ModNetworking;
import com.brarira.warborn.common.network.PatchCatalogPacket;
import com.brarira.warborn.common.network.RequestPatchTexturePacket;
import com.brarira.warborn.common.patch.PatchConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Client-side cache of patch catalog entries and decoded dynamic textures.
 */
public final class PatchClientData {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Map<String, PatchCatalogPacket.PatchEntry> definitions = new ConcurrentHashMap<>();
    private static final Map<String, ResourceLocation> textures = new ConcurrentHashMap<>();
    /**
     * Hash of the image now registered for each id. It is compared with the catalog hash to decide
     * whether a texture is stale.
     */
    private static final Map<String, String> loadedTextureHashes = new ConcurrentHashMap<>();
    /**
     * Ids in registration order, oldest first. Registering an id again moves it to the end, and
     * eviction takes ids from the front.
     */
    private static final Deque<String> textureLru = new ArrayDeque<>();
    /**
     * Ids sent to the server and not yet answered. Each id is requested only once until a reply, a
     * new catalog or clear removes it.
     */
    private static final Set<String> pendingTextureRequests = ConcurrentHashMap.newKeySet();
    private static String catalogVersion = "";
    private static volatile boolean catalogReady = false;

    private PatchClientData() {}

    public static void receiveCatalog(PatchCatalogPacket packet) {
        String incomingVersion = packet.getConfigVersion();
        // Compared before catalogVersion is overwritten. A new version makes bundled textures load
        // again even when their hash is unchanged.
        boolean sameVersion = incomingVersion.equals(catalogVersion);
        catalogVersion = incomingVersion;
        // Definitions and pending requests are reset, but registered textures stay, so unchanged
        // patches keep drawing while the new catalog loads.
        definitions.clear();
        pendingTextureRequests.clear();
        for (PatchCatalogPacket.PatchEntry entry : packet.getEntries()) {
            definitions.put(entry.id(), entry);
        }
        catalogReady = true;

        int bundledLoaded = 0;
        for (PatchCatalogPacket.PatchEntry entry : packet.getEntries()) {
            String hash = entry.textureHash();
            if (hash == null || hash.isEmpty()) {
                continue;
            }
            String loaded = loadedTextureHashes.get(entry.id());
            // Skips only when the version, the hash and a registered texture all match. Entries
            // that are not bundled are left for requestTexture to fetch on demand.
            if (sameVersion && hash.equals(loaded) && textures.containsKey(entry.id())) {
                continue;
            }
            if (tryLoadBundledTexture(entry.id(), entry.texture(), hash)) {
                bundledLoaded++;
            }
        }
        if (bundledLoaded > 0) {
            LOGGER.debug("[FracturePoint Client] Loaded {} bundled patch texture(s) locally (catalogVersion={})",
                    bundledLoaded, catalogVersion);
        }
    }

    public static void requestTexture(String patchId) {
        if (patchId == null || patchId.isEmpty()) {
            return;
        }
        PatchCatalogPacket.PatchEntry entry = definitions.get(patchId);
        // A loaded texture is current unless the catalog lists a different hash for it.
        if (hasTexture(patchId) && (entry == null || entry.textureHash() == null
                || entry.textureHash().isEmpty() || entry.textureHash().equals(loadedTextureHashes.get(patchId)))) {
            return;
        }
        // The bundled file is tried first. The server is asked only when that file is missing,
        // empty, too large, has a different hash or fails to read.
        if (entry != null && tryLoadBundledTexture(patchId, entry.texture(), entry.textureHash())) {
            return;
        }
        if (pendingTextureRequests.add(patchId)) {
            ModNetworking.sendToServer(new RequestPatchTexturePacket(patchId));
        }
    }

    public static void receiveTexture(String patchId, byte[] pngData, String expectedHash) {
        // Removed before validation, so an empty or oversized reply lets a later render request
        // the id again.
        pendingTextureRequests.remove(patchId);
        if (patchId == null || pngData == null || pngData.length == 0) {
            return;
        }
        // 262144 bytes is 256 KiB, the same limit the bundled loader uses.
        if (pngData.length > 262144) {
            LOGGER.warn("[FracturePoint Client] Rejected oversized patch texture for '{}'", patchId);
            return;
        }
        Minecraft.m_91087_().execute(() -> registerTextureOnRenderThread(patchId, pngData, expectedHash));
    }

    /**
     * Loads a PNG bundled in the mod's resources (no network) when its hash matches the catalog.
     */
    private static boolean tryLoadBundledTexture(String patchId, String textureFile, String expectedHash) {
        if (textureFile == null || textureFile.isEmpty() || expectedHash == null || expectedHash.isEmpty()) {
            return false;
        }
        String resourcePath = "data/fracturepoint/patches/" + textureFile;
        try (InputStream in = PatchClientData.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) {
                return false;
            }
            byte[] pngData = in.readAllBytes();
            if (pngData.length == 0 || pngData.length > 262144) {
                return false;
            }
            // The file is used only if its sha256Hex digest equals the catalog hash, so an
            // outdated bundled copy falls through to a server request.
            String bundledHash = PatchConfig.sha256Hex(pngData);
            if (!expectedHash.equals(bundledHash)) {
                return false;
            }
            Minecraft.m_91087_().execute(() -> registerTextureOnRenderThread(patchId, pngData, expectedHash));
            // True means registration was scheduled, not that decoding succeeded.
            return true;
        } catch (Exception e) {
            LOGGER.debug("[FracturePoint Client] Bundled texture unavailable for '{}'", patchId, e);
            return false;
        }
    }

    private static void registerTextureOnRenderThread(String patchId, byte[] pngData, String expectedHash) {
        try {
            // Decoding runs before the old texture is released. An unreadable PNG therefore throws
            // into the catch and leaves the previous texture and hash in place.
            NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(pngData));
            releaseTexture(patchId);
            DynamicTexture dynamicTexture = new DynamicTexture(image);
            ResourceLocation loc = new ResourceLocation("fracturepoint", "dynamic/patch/" + patchId);
            Minecraft.m_91087_().m_91097_().m_118495_(loc, dynamicTexture);
            textures.put(patchId, loc);
            // A load with no hash leaves none recorded, so requestTexture treats it as stale
            // whenever the catalog lists a hash.
            if (expectedHash != null && !expectedHash.isEmpty()) {
                loadedTextureHashes.put(patchId, expectedHash);
            }
            touchLru(patchId);
            evictIfNeeded();
        } catch (Exception e) {
            LOGGER.error("[FracturePoint Client] Failed to decode patch texture '{}'", patchId, e);
        }
    }

    private static void touchLru(String patchId) {
        textureLru.remove(patchId);
        textureLru.addLast(patchId);
    }

    private static void evictIfNeeded() {
        // Example: registering a 129th texture releases the id at the front of textureLru. The new
        // id was just moved to the end, so it survives.
        while (textures.size() > 128) {
            String oldest = textureLru.pollFirst();
            if (oldest == null) {
                break;
            }
            releaseTexture(oldest);
        }
    }

    private static void releaseTexture(String patchId) {
        // The location is passed to m_118513_ on the same object it was registered with. An id
        // that is not registered still loses its hash and its order entry.
        ResourceLocation loc = textures.remove(patchId);
        if (loc != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(loc);
        }
        loadedTextureHashes.remove(patchId);
        textureLru.remove(patchId);
    }

    public static boolean isCatalogReady() {
        // An empty catalog counts as not ready, which stops all patch rendering.
        return catalogReady && !definitions.isEmpty();
    }

    public static PatchCatalogPacket.PatchEntry getDefinition(String patchId) {
        return definitions.get(patchId);
    }

    public static ResourceLocation getTexture(String patchId) {
        return textures.get(patchId);
    }

    public static boolean hasTexture(String patchId) {
        return textures.containsKey(patchId);
    }

    public static List<PatchCatalogPacket.PatchEntry> getAllPatches() {
        // Immutable snapshot that callers can iterate while a new catalog arrives.
        return List.copyOf(definitions.values());
    }

    public static void clear() {
        catalogReady = false;
        catalogVersion = "";
        definitions.clear();
        pendingTextureRequests.clear();
        // Iterates over a copy because releaseTexture removes from textures.
        for (String patchId : new ArrayList<>(textures.keySet())) {
            releaseTexture(patchId);
        }
        textures.clear();
        loadedTextureHashes.clear();
        textureLru.clear();
    }
}
