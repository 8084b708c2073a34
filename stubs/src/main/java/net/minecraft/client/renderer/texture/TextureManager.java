// Stand-in for Minecraft's TextureManager (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.apache.logging.log4j.LogManager;

/** Textures by id: registered ones, and PNGs loaded from the resource manager on first request. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> dynamicCounts = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Registers a texture under an id, closing any other texture it replaces. */
    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** Registers under minecraft:dynamic/<name>_<n>, n counting from 1 per name. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = dynamicCounts.merge(name, 1, Integer::sum);
        ResourceLocation id = ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + n);
        register(id, texture);
        return id;
    }

    /** The texture under id; an unregistered id is loaded as a PNG, or a missing-texture checker when unreadable. */
    public AbstractTexture getTexture(ResourceLocation id) {
        AbstractTexture texture = byPath.get(id);
        if (texture == null) {
            texture = load(id);
            byPath.put(id, texture);
        }
        return texture;
    }

    private AbstractTexture load(ResourceLocation id) {
        try (InputStream in = resourceManager.open(id)) {
            return new DynamicTexture(NativeImage.read(in));
        } catch (IOException e) {
            LogManager.getLogger().warn("Missing texture {}: {}", id, e.toString());
            NativeImage missing = new NativeImage(16, 16, false);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) missing.setPixelRGBA(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
            }
            return new DynamicTexture(missing);
        }
    }

    public void release(ResourceLocation id) {
        AbstractTexture texture = byPath.remove(id);
        if (texture != null) texture.close();
    }

    /** Every texture held, by id (read-only). */
    public Map<ResourceLocation, AbstractTexture> textures() {
        return Collections.unmodifiableMap(byPath);
    }
}
