// Stand-in for NeoForge's LoadingModList (the loader isn't available here): the mods that will load, known before any loads.
package net.neoforged.fml.loading;

import java.util.List;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** Answers which mod files are present; the version is {@link StandInLauncher#modVersion}, else 1.0.0. */
public final class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    private LoadingModList() {
    }

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** Null when the mod is absent. */
    public ModFileInfo getModFileById(String modId) {
        if (!StandInLauncher.isPresent(modId)) return null;
        String version = StandInLauncher.modVersion(modId);
        return new ModFileInfo(List.of(new ModInfo(modId,
                new DefaultArtifactVersion(version == null ? "1.0.0" : version))));
    }

    /** A mod file; the component is named like the getter callers use. */
    public record ModFileInfo(List<ModInfo> getMods) {
    }

    /** One mod in a file. */
    public record ModInfo(String getModId, ArtifactVersion getVersion) {
    }
}
