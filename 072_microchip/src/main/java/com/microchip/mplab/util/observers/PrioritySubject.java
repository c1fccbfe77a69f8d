package com.microchip.mplab.util.observers;

/**
 * A subject whose observers can attach with a priority, which orders the calls to them.
 */
public interface PrioritySubject extends Subject {

    /**
     * Adds an observer with a priority.
     *
     * @param who      the observer to add
     * @param what     what the observer is interested in; may be null
     * @param priority the observer's priority
     * @return true if the observer is attached
     */
    boolean Attach(Observer who, Object what, int priority);

    /**
     * Removes an observer attached with a priority.
     *
     * @param who      the observer to remove
     * @param what     the value given to Attach; may be null
     * @param priority the priority given to Attach
     * @return true if the observer was attached and is now removed
     */
    boolean Detach(Observer who, Object what, int priority);
}
