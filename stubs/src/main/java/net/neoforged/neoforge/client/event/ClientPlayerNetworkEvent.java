// Stand-in for NeoForge's ClientPlayerNetworkEvent (NeoForge isn't available here): the client joining or leaving a world.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** The local player's connection to a server. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client joined a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client is leaving a server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
