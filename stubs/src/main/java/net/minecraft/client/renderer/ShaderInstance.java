// Stand-in for Minecraft's ShaderInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.jetbrains.annotations.Nullable;

/**
 * A core shader, read from <namespace>:shaders/core/<path>.json: its uniforms are the ones that
 * JSON declares (nothing is compiled here). An absent JSON throws FileNotFoundException.
 */
public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms;

    public ShaderInstance(ResourceProvider resources, ResourceLocation id, VertexFormat format) throws IOException {
        this.name = id.toString();
        this.uniforms = Uniform.declared(resources,
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json"));
    }

    public String getName() {
        return name;
    }

    /** The declared uniform, or null. */
    public @Nullable Uniform getUniform(String name) {
        return uniforms.get(name);
    }
}
