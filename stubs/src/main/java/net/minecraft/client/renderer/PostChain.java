// Stand-in for Minecraft's PostChain (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.brarira.fracturepoint.mixin.client.PostChainAccessor;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A post effect read from its JSON (the id is its path, e.g. minecraft:shaders/post/blur.json): one pass per "passes"
 * entry, each with the program named by "name". process counts the frames it was applied.
 * Implements PostChainAccessor as FracturePoint's accessor mixin does at run time.
 */
public class PostChain implements PostChainAccessor {
    private final String name;
    private final List<PostPass> passes = new ArrayList<>();
    private int processed;

    public PostChain(ResourceProvider resources, ResourceLocation id) throws IOException {
        this.name = id.toString();
        try (Reader reader = resources.openAsReader(id)) {
            for (JsonElement pass : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("passes")) {
                passes.add(new PostPass(new EffectInstance(resources, pass.getAsJsonObject().get("name").getAsString())));
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad post effect " + id, e);
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public List<PostPass> fracturepoint$passes() {
        return passes;
    }

    public void process(float partialTick) {
        processed++;
    }

    public int processed() {
        return processed;
    }
}
