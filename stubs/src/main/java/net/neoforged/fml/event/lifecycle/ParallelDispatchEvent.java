// Stand-in for NeoForge's ParallelDispatchEvent (the loader isn't available here): setup events with queued main-thread work.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** A setup event whose enqueued work the host runs after every mod has seen it. */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Runs the queued work in order; called by the host once the event has been posted. */
    public void runWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
