// Stand-in for Minecraft's ByteBufferBuilder (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

/** Backing memory of a buffer source; vertices are recorded as objects here, so it holds nothing. */
public class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {
    }
}
