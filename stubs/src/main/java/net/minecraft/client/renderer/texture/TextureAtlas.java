// Stand-in for Minecraft's TextureAtlas (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.apache.logging.log4j.LogManager;

/**
 * Sprites stitched into one texture, laid out in a single row. The sprites come from the atlas's
 * "directory" sources: the game's own (textures/particle for the particle atlas) plus those listed in
 * every pack's atlases/<name>.json. Stitched on first lookup, or again by stitch(...).
 */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private final ResourceLocation location;
    private Map<ResourceLocation, TextureAtlasSprite> sprites;
    private TextureAtlasSprite missing;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    /** The sprite with that id, or the missing sprite. */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        // Stitches lazily on the first lookup in this stub, through the global Minecraft instance;
        // Minecraft fills its atlases during resource reload instead.
        if (sprites == null) stitch(Minecraft.getInstance().getResourceManager());
        return sprites.getOrDefault(name, missing);
    }

    public void stitch(ResourceManager resources) {
        String path = location.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        Map<String, String> folders = new LinkedHashMap<>(); // source folder -> sprite id prefix
        if (location.equals(LOCATION_PARTICLES)) folders.put("particle", "");
        for (Resource file : resources.getResourceStack(ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "atlases/" + name + ".json"))) {
            try (Reader reader = file.openAsReader()) {
                for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("sources")) {
                    JsonObject source = e.getAsJsonObject();
                    // Only directory sources are read here; Minecraft also honours single, filter,
                    // unstitch and paletted_permutations sources.
                    if (source.get("type").getAsString().endsWith("directory")) {
                        folders.put(source.get("source").getAsString(), source.has("prefix") ? source.get("prefix").getAsString() : "");
                    }
                }
            } catch (IOException | RuntimeException e) {
                LogManager.getLogger().warn("Bad atlas source list for {}: {}", location, e.toString());
            }
        }
        List<SpriteContents> contents = new ArrayList<>();
        contents.add(new SpriteContents(MissingTextureAtlasSprite.getLocation(), 16, 16));
        folders.forEach((folder, prefix) -> {
            String dir = "textures/" + folder + "/";
            resources.listResources("textures/" + folder, id -> id.getPath().endsWith(".png")).forEach((id, resource) -> {
                try (InputStream in = resource.open(); NativeImage image = NativeImage.read(in)) {
                    String rel = id.getPath().substring(dir.length(), id.getPath().length() - 4);
                    contents.add(new SpriteContents(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), prefix + rel),
                            image.getWidth(), image.getHeight()));
                } catch (IOException e) {
                    LogManager.getLogger().warn("Unreadable sprite {}: {}", id, e.toString());
                }
            });
        });
        int width = 0, height = 0;
        for (SpriteContents c : contents) {
            width += c.width();
            height = Math.max(height, c.height());
        }
        // Places every sprite side by side in one row, so the atlas is as wide as all sprites
        // together; Minecraft's stitcher packs sprites in two dimensions.
        sprites = new LinkedHashMap<>();
        int x = 0;
        for (SpriteContents c : contents) {
            sprites.put(c.name(), new TextureAtlasSprite(location, c, width, height, x, 0));
            x += c.width();
        }
        missing = sprites.get(MissingTextureAtlasSprite.getLocation());
    }
}
