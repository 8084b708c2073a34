// Stand-in for Minecraft's SimpleSoundInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A plain sound instance with fixed values. */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final double x;
    private final double y;
    private final double z;

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                               double x, double y, double z, boolean relative) {
        this.location = location;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        this(sound.getLocation(), source, volume, pitch, x, y, z, false);
    }

    /** A menu sound, heard the same wherever the player is. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), SoundSource.MASTER, volume, pitch, 0, 0, 0, true);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
