package com.microchip.mplab.util.observers;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of a {@link Subject}: keeps the attached observers in the order they attached and
 * calls each one's Update on Notify. An observer is listed at most once. The list may change
 * while a notification is running (an observer may detach itself from its Update); such a
 * change takes effect from the next Notify.
 */
public class Observable implements Subject {

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    @Override
    public boolean Attach(Observer who, Object what) {
        if (who == null) {
            return false;
        }
        // Attaching an observer that is already listed leaves the list as it is and still returns
        // true.
        observers.addIfAbsent(who);
        return true;
    }

    @Override
    public boolean Detach(Observer who, Object what) {
        if (who == null) {
            return false;
        }
        // False if the observer was not attached.
        return observers.remove(who);
    }

    @Override
    public void Notify(Object what) {
        // Iterates a snapshot, so a detach during Update neither throws nor skips anyone now. An
        // exception thrown by Update stops the remaining calls.
        for (Observer who : observers) {
            who.Update(what);
        }
    }
}
