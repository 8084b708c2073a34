// Stand-in for Minecraft's DefaultVertexFormat (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

/** The vertex layouts the render types and callers name. */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("position");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
}
