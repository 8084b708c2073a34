// Stand-in for Minecraft's SoundSource (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.sounds;

/** The volume category of a sound. */
public enum SoundSource {
    MASTER("master"), BLOCKS("block"),
    NEUTRAL("neutral"), PLAYERS("player");

    SoundSource(String name) {
    }
}
