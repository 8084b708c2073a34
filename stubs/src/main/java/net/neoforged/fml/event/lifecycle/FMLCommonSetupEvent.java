// Stand-in for NeoForge's FMLCommonSetupEvent (the loader isn't available here): posted by StandInLauncher.
package net.neoforged.fml.event.lifecycle;

/** Common setup, after the registries and configs are loaded. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
