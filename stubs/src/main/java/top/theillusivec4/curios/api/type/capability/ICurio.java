// Stand-in for Curios' ICurio (Curios isn't available here): only the members FracturePoint uses, plain working behaviour.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.sounds.SoundEvent;

/** A stack's curio behaviour; here only its equip-sound type. */
public interface ICurio {
    /** The sound played when the curio is equipped. */
    record SoundInfo(SoundEvent soundEvent, float volume, float pitch) {
    }
}
