/*
 * Fans each dispatched object out to every registered listener, in the order they were added. It
 * is registered as a lookup service, which is how the trace consumer finds it.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = EventRecorderEventMediator.class)
public class EventRecorderEventMediator {
    /**
     * Copy-on-write, so handle iterates a snapshot: a listener added or removed during dispatch
     * does not change who receives the current object.
     */
    private final List<EventRecorderEventListener> listeners =
            new CopyOnWriteArrayList<>();

    public void handle(Object obj) {
        listeners.forEach(listener -> listener.handle(obj));
    }

    public void addListener(EventRecorderEventListener listener) {
        // Nulls and duplicates are ignored, so each listener is called at most once per object.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);

        }
    }
    public void removeListener(EventRecorderEventListener listener) {
        listeners.remove(listener);
    }
}
