// Stand-in for NeoForge's IModBusEvent (the loader isn't available here): marker of events posted on mod buses.
package net.neoforged.fml.event;

/** Events of this kind go to mod buses, never to NeoForge.EVENT_BUS. */
public interface IModBusEvent {
}
