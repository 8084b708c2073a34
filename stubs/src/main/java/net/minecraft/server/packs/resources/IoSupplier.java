// Stand-in for Minecraft's IoSupplier (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Opens something that may fail with an IOException. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;

    static IoSupplier<InputStream> create(Path path) {
        return () -> Files.newInputStream(path);
    }
}
