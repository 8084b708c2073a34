// Stand-in for NeoForge's IPayloadHandler (NeoForge isn't available here): handles one received payload.
package net.neoforged.neoforge.network.handling;

/** Receives a decoded payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
