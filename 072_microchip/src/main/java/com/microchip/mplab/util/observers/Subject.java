package com.microchip.mplab.util.observers;

/**
 * Source of events: observers attach to it and get every event sent with Notify.
 */
public interface Subject {

    /**
     * Adds an observer.
     *
     * @param who  the observer to add
     * @param what what the observer is interested in; may be null
     * @return true if the observer is attached
     */
    boolean Attach(Observer who, Object what);

    /**
     * Removes an observer.
     *
     * @param who  the observer to remove
     * @param what the value given to Attach; may be null
     * @return true if the observer was attached and is now removed
     */
    boolean Detach(Observer who, Object what);

    /**
     * Sends an event to the attached observers.
     *
     * @param what the event object handed to each observer's Update
     */
    void Notify(Object what);
}
