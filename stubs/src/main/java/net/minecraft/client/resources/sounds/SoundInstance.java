// Stand-in for Minecraft's SoundInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound to play: which one, where, how loud. */
public interface SoundInstance {
    ResourceLocation getLocation();

    double getX();

    double getY();

    double getZ();
}
