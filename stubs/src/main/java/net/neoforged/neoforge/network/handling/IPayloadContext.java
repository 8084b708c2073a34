// Stand-in for NeoForge's IPayloadContext (NeoForge isn't available here): who a payload came to or from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** The context of one received payload; handlers already run on the receiving side's main thread. */
@FunctionalInterface
public interface IPayloadContext {
    /** On the server the sending ServerPlayer, on the client the local player. */
    Player player();
}
