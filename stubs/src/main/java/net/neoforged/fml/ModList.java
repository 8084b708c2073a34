// Stand-in for NeoForge's ModList (the loader isn't available here): the mods StandInLauncher loaded.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

import net.neoforged.fml.loading.LoadingModList;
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

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(StandInLauncher.containers().get(modId));
    }

    public LoadingModList.ModFileInfo getModFileById(String modId) {
        return isLoaded(modId) ? LoadingModList.get().getModFileById(modId) : null;
    }

    /** Class annotations of every scanned class (one scan over the whole class path). */
    public List<ModFileScanData> getAllScanData() {
        return List.of(StandInLauncher.scanData());
    }
}
