// Stand-in for Minecraft's ParticleEngine (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.particle;

import com.brarira.fracturepoint.mixin.client.ParticleEngineAccessor;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * The live particles, grouped by render type in the order the types first appear. tick ticks them
 * and drops dead ones; render draws every group (begin, each particle's render, draw).
 * Implements ParticleEngineAccessor as FracturePoint's accessor mixin does at run time.
 */
public class ParticleEngine implements ParticleEngineAccessor {
    private final Map<ParticleRenderType, List<Particle>> particles = new LinkedHashMap<>();
    // The name ParticleEngineAccessor reads.
    private final TextureAtlas textureAtlas = new TextureAtlas(TextureAtlas.LOCATION_PARTICLES);
    private final TextureManager textureManager;

    public ParticleEngine(ClientLevel level, TextureManager textureManager) {
        this.textureManager = textureManager;
        textureManager.register(TextureAtlas.LOCATION_PARTICLES, textureAtlas);
    }

    public void setLevel(ClientLevel level) {
        particles.clear();
    }

    @Override
    public TextureAtlas fracturepoint$getTextureAtlas() {
        return textureAtlas;
    }

    public void add(Particle particle) {
        particles.computeIfAbsent(particle.getRenderType(), t -> new ArrayList<>()).add(particle);
    }

    /** Every live particle. */
    public List<Particle> particles() {
        List<Particle> all = new ArrayList<>();
        particles.values().forEach(all::addAll);
        return all;
    }

    public void tick() {
        // Copies, so particles added while ticking join the next tick.
        for (List<Particle> group : particles.values()) {
            for (Particle p : List.copyOf(group)) p.tick();
            group.removeIf(p -> !p.isAlive());
        }
    }

    public void render(Camera camera, float partialTick) {
        for (Map.Entry<ParticleRenderType, List<Particle>> group : List.copyOf(particles.entrySet())) {
            if (group.getValue().isEmpty()) continue;
            BufferBuilder buffer = group.getKey().begin(Tesselator.getInstance(), textureManager);
            if (buffer == null) continue;
            for (Particle p : List.copyOf(group.getValue())) p.render(buffer, camera, partialTick);
            MeshData mesh = buffer.build();
            if (mesh != null) BufferUploader.drawWithShader(mesh);
        }
    }
}
