/*
 * Fans each SwoEvent out to the registered listeners in registration order through handle.
 * addListener ignores null but still returns its argument, and it adds duplicates again, so each
 * removeListener call drops only one occurrence.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;
import java.util.List;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = SwoEventMediator.class)
public class SwoEventMediator {
    private final List<SwoEventListener> listeners = new ArrayList<>();

    public void handle(SwoEvent message) {
        listeners.forEach(listener -> listener.handle(message));
    }

    public SwoEventListener addListener(SwoEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        
        return listener;
    }

    public boolean removeListener(SwoEventListener listener) {
        return (listeners.remove(listener));
    }
}
