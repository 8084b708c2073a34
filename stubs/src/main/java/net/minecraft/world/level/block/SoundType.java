// Stand-in for Minecraft's SoundType (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block;

/** The sound family of a block (volume and pitch; the stand-in plays no block sounds). */
public class SoundType {
    public static final SoundType STONE = new SoundType(1.0f, 1.0f);
    public static final SoundType METAL = new SoundType(1.0f, 1.5f);
    public static final SoundType WOOD = new SoundType(1.0f, 1.0f);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }
}
