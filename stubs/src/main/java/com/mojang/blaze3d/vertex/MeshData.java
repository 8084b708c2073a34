// Stand-in for Minecraft's MeshData (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A finished batch of vertices ready to draw. */
public record MeshData(List<BufferBuilder.Vertex> vertices, VertexFormat.Mode mode, VertexFormat format) {}
