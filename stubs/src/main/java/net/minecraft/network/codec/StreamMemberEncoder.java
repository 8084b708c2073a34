// Stand-in for Minecraft's StreamMemberEncoder (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.network.codec;

/** Writes a value to a buffer (value first). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
