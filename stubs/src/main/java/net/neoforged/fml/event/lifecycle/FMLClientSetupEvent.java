// Stand-in for NeoForge's FMLClientSetupEvent (the loader isn't available here): posted by StandInLauncher on the client.
package net.neoforged.fml.event.lifecycle;

/** Client setup, after common setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
