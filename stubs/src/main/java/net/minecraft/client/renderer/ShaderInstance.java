// Stand-in for Minecraft's ShaderInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.jetbrains.annotations.Nullable;

/**
 * A core shader, read from <namespace>:shaders/core/<path>.json and the vertex and fragment programs
 * it names (nothing is compiled here). An absent JSON or program throws FileNotFoundException, as
 * the game's load does. Its uniforms are the declared ones the programs use: the game's GLSL
 * compiler drops a uniform nothing reads, so the game finds no location for it and leaves it out.
 */
public class ShaderInstance {
    // Comments and uniform declarations, which don't count as using a uniform.
    private static final Pattern NOT_USE = Pattern.compile("//[^\n]*|/\\*.*?\\*/|\\buniform\\b[^;]*;", Pattern.DOTALL);

    private final Map<String, Uniform> uniforms;

    public ShaderInstance(ResourceProvider resources, ResourceLocation id, VertexFormat format) throws IOException {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json");
        Map<String, Uniform> declared = Uniform.declared(resources, file);
        StringBuilder source = new StringBuilder();
        try (Reader reader = resources.openAsReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (String stage : new String[] {"vertex", "fragment"}) {
                ResourceLocation program = ResourceLocation.parse(json.get(stage).getAsString());
                try (BufferedReader code = resources.openAsReader(ResourceLocation.fromNamespaceAndPath(program.getNamespace(),
                        "shaders/core/" + program.getPath() + (stage.equals("vertex") ? ".vsh" : ".fsh")))) {
                    source.append(code.lines().collect(Collectors.joining("\n"))).append('\n');
                }
            }
        }
        String used = NOT_USE.matcher(source).replaceAll(" ");
        this.uniforms = declared.entrySet().stream()
                .filter(e -> Pattern.compile("\\b" + Pattern.quote(e.getKey()) + "\\b").matcher(used).find())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /** The declared uniform the programs use, or null. */
    public @Nullable Uniform getUniform(String name) {
        return uniforms.get(name);
    }
}
