// Stand-in for Minecraft's IntegratedServer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.fml.loading.StandInLauncher;

/** The singleplayer server, run by the client in its own ticks; its data packs are the mods' and the ones mods added. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir) {
        super(worldDir, new PackRepository(StandInLauncher.packSources(PackType.SERVER_DATA).toArray(RepositorySource[]::new)));
    }

    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}
