// Stand-in for Minecraft's Tesselator (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

/** Hands out recording buffer builders for immediate drawing. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode, format);
    }
}
