// Stand-in for Minecraft's SoundInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A sound to play: which one, where, how loud. */
public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /** Whether the position is relative to the listener (UI sounds). */
    boolean isRelative();
}
