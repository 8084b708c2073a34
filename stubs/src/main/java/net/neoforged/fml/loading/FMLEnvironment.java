// Stand-in for NeoForge's FMLEnvironment (the loader isn't available here): the side StandInLauncher booted.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The physical side; set when the host boots. */
public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
