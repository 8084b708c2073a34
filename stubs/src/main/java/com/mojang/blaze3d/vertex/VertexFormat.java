// Stand-in for Minecraft's VertexFormat (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

/** A named vertex layout; nothing is packed into bytes here, so the name is all it carries. */
public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** How vertices group into primitives. */
    public enum Mode {
        QUADS
    }
}
