// Stand-in for NeoForge's PlaySoundEvent (NeoForge isn't available here): posted when the client plays a sound.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;

/** A sound about to play. */
public class PlaySoundEvent extends Event {
    private final SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    public SoundInstance getSound() {
        return sound;
    }

    /** The sound id's path, e.g. {@code entity.generic.explode}. */
    public String getName() {
        return sound.getLocation().getPath();
    }
}
