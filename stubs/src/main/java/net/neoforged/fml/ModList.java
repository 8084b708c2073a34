// Stand-in for NeoForge's ModList (the loader isn't available here): the mods StandInLauncher loaded.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforgespi.language.ModFileScanData;

/** The loaded mods, in load order; empty until the host boots. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return StandInLauncher.containers().containsKey(modId);
    }

    /** Class annotations of every scanned class (one scan over the whole class path). */
    public List<ModFileScanData> getAllScanData() {
        return List.of(StandInLauncher.scanData());
    }
}
