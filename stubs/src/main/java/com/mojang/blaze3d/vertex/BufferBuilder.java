// Stand-in for Minecraft's BufferBuilder (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Records every vertex it is given (position, ARGB colour, uv, overlay, light, normal) instead of packing bytes. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vertex> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex last() {
        if (vertices.isEmpty()) throw new IllegalStateException("No vertex started");
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex v = new Vertex();
        v.x = x;
        v.y = y;
        v.z = z;
        vertices.add(v);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        last().color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        last().overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        last().light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = last();
        v.nx = x;
        v.ny = y;
        v.nz = z;
        return this;
    }

    /** The finished mesh, or null when no vertex was added; the builder starts empty again. */
    public @Nullable MeshData build() {
        if (vertices.isEmpty()) return null;
        MeshData mesh = new MeshData(List.copyOf(vertices), mode, format);
        vertices.clear();
        return mesh;
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }

    /** One recorded vertex; colour is ARGB, overlay and light packed as u | v << 16. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int color, overlay, light;

        @Override
        public String toString() {
            return String.format("(%s, %s, %s) #%08X uv(%s, %s) o%X l%X n(%s, %s, %s)",
                    x, y, z, color, u, v, overlay, light, nx, ny, nz);
        }
    }
}
