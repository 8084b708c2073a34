// Stand-in for Minecraft's PackLocationInfo (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs;

import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.KnownPack;
import net.minecraft.server.packs.repository.PackSource;

/** A pack's id, title and where it came from. */
public record PackLocationInfo(String id, Component title, PackSource source, Optional<KnownPack> knownPackInfo) {
}
