// Stand-in for NeoForge's RegisterClientReloadListenersEvent (NeoForge isn't available here): hands reload listeners to the client.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** The time to add listeners run whenever the client reloads its resources. */
public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Consumer<PreparableReloadListener> listeners;

    public RegisterClientReloadListenersEvent(Consumer<PreparableReloadListener> listeners) {
        this.listeners = listeners;
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.accept(listener);
    }
}
