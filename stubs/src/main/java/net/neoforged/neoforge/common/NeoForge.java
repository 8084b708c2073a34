// Stand-in for NeoForge's NeoForge class (NeoForge isn't available here): the game event bus, a real bus from net.neoforged:bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** Holds the game bus. */
public final class NeoForge {
    /** The game bus; mod-bus events are refused here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type + " belongs on a mod bus");
        }
    }).build();
}
