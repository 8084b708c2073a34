// Stand-in for NeoForge's ICapabilityProvider (NeoForge isn't available here): gives a capability object for an item stack or block entity.
package net.neoforged.neoforge.capabilities;

/** Returns the capability of an object in a context, or null when it has none. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
