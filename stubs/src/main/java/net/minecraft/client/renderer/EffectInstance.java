// Stand-in for Minecraft's EffectInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A post-pass program, read from <namespace>:shaders/program/<path>.json for its declared uniforms. */
public class EffectInstance {
    private final Map<String, Uniform> uniforms;

    public EffectInstance(ResourceProvider resources, String name) throws IOException {
        ResourceLocation id = ResourceLocation.parse(name);
        this.uniforms = Uniform.declared(resources,
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/program/" + id.getPath() + ".json"));
    }

    /** The declared uniform; for an undeclared name, a detached uniform whose values go nowhere. */
    public Uniform safeGetUniform(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform != null ? uniform : new Uniform(name);
    }
}
