// Stand-in for Minecraft's SoundManager (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Plays sounds: nothing is heard here; each sound is posted as a PlaySoundEvent and recorded. */
public class SoundManager {
    /** The sounds played, in order. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound));
        played.add(sound);
    }
}
