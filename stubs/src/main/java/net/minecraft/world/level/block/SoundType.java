// Stand-in for Minecraft's SoundType (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block;

/** The sound family of a block (volume and pitch; the stand-in plays no block sounds). */
public class SoundType {
    public static final SoundType METAL = new SoundType(1.0f, 1.5f);

    public SoundType(float volume, float pitch) {
    }
}
