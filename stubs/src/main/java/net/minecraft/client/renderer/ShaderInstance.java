// Stand-in for Minecraft's ShaderInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.jetbrains.annotations.Nullable;

/**
 * A core shader, read from <namespace>:shaders/core/<path>.json: its uniforms are the ones that
 * JSON declares (nothing is compiled here). An absent JSON, or an absent vertex or fragment program
 * it names, throws FileNotFoundException, as the game's load does.
 */
public class ShaderInstance {
    private final Map<String, Uniform> uniforms;

    public ShaderInstance(ResourceProvider resources, ResourceLocation id, VertexFormat format) throws IOException {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json");
        this.uniforms = Uniform.declared(resources, file);
        try (Reader reader = resources.openAsReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (String stage : new String[] {"vertex", "fragment"}) {
                ResourceLocation program = ResourceLocation.parse(json.get(stage).getAsString());
                resources.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(program.getNamespace(),
                        "shaders/core/" + program.getPath() + (stage.equals("vertex") ? ".vsh" : ".fsh")));
            }
        }
    }

    /** The declared uniform, or null. */
    public @Nullable Uniform getUniform(String name) {
        return uniforms.get(name);
    }
}
