package com.microchip.mplab.util.observers;

/**
 * Receives the events a {@link Subject} sends to the observers attached to it.
 */
public interface Observer {

    /**
     * Called by the subject for each event.
     *
     * @param what the event object the subject passed to Notify
     */
    void Update(Object what);
}
