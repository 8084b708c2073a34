// Stand-in for Cruor's LensBlood (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.cruor.api;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.common.Mod;

/** Cruor's blood drops for a lens worn over the eyes; other mods find this class by reflection. */
@Mod("cruor")
public final class LensBlood {
    /** Drops waiting for the lens, each {x, y, size, color, dried, amount}; Cruor's splatter adds them. */
    public static final List<float[]> DROPS = new ArrayList<>();

    /** A lens covers the eyes this frame, so blood lands on it rather than on the screen. */
    public static void cover() {
    }

    /** Hands over, and forgets, the drops that landed on the lens. */
    public static List<float[]> take() {
        List<float[]> taken = new ArrayList<>(DROPS);
        DROPS.clear();
        return taken;
    }
}
