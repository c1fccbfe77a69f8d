package com.microchip.mplab.mdb.debugapi;

import java.util.logging.Level;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

/**
 * A named event a thread can wait on until another thread (the tool's event thread) sets it. The
 * event stays set until resetEvent, so a waiter that comes after setEvent returns at once.
 */
public class Event {

    private final Object lock = new Object();
    private boolean isEventSet = false;
    private final String name;

    public Event(String name) {
        this.name = name;
    }

    public void resetEvent() {
        synchronized (lock) {
            isEventSet = false;
        }
    }

    public void setEvent() {
        synchronized (lock) {
            isEventSet = true;
            // notifyAll wakes every waiting thread, and all of them return true since the event
            // stays set.
            lock.notifyAll();
        }
    }

    /** Waits until the event is set; returns false if the wait was interrupted. */
    public boolean waitEvent() {
        return waitEvent(0);
    }

    /**
     * @param timeout 0: wait until the event is set, else the longest wait in milliseconds
     * @return true if the event is set
     */
    public boolean waitEvent(long timeout) {
        synchronized (lock) {
            // The deadline is fixed once, so wakeups without setEvent do not lengthen the total
            // wait.
            long end = System.currentTimeMillis() + timeout;
            while (!isEventSet) {
                try {
                    if (timeout == 0) {
                        lock.wait();
                    } else {
                        long left = end - System.currentTimeMillis();
                        // A negative timeout ends here at once and just reports the current state.
                        if (left <= 0) {
                            break;
                        }
                        lock.wait(left);
                    }
                } catch (InterruptedException e) {
                    mplog.log(Level.WARNING, "Wait for {0} interrupted", name);
                    // The interrupt flag is restored for the caller.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // False only when the timeout ran out first.
            return isEventSet;
        }
    }

    public boolean isEventSet() {
        synchronized (lock) {
            return isEventSet;
        }
    }

    public String getName() {
        return name;
    }
}
