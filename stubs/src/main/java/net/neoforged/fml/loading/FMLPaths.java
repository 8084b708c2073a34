// Stand-in for NeoForge's FMLPaths (the loader isn't available here): the game and config directories.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** GAMEDIR is the system property {@code gameDir} (default {@code run}); configs live under it. */
public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("gameDir", "run")).toAbsolutePath();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
