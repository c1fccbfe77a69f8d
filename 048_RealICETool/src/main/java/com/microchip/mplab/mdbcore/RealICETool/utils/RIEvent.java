package com.microchip.mplab.mdbcore.RealICETool.utils;

/**
 * An event flag in the style of a manual-reset event: it is set or reset, and threads can wait for
 * either state. Besides the state it carries an ownership flag (ObtainEvent/ReleaseEvent), so that
 * one party at a time can claim the event, e.g. to mark the tool busy.
 */
public class RIEvent {

    private boolean State;
    private boolean Owned = false;

    public RIEvent(boolean InitialState) {
        State = InitialState;
    }

    public synchronized boolean SetEvent() {
        State = true;
        // State waiters and ObtainEvent waiters share this monitor, so all of them are woken and
        // each rechecks its own condition.
        notifyAll();
        return true;
    }

    public synchronized boolean ResetEvent() {
        State = false;
        notifyAll();
        return true;
    }

    public synchronized boolean IsSet() {
        return State;
    }

    public synchronized boolean IsReset() {
        return !State;
    }

    /**
     * Waits up to WaitTime ms for the event to be in WaitState (true = set, false = reset). A
     * WaitTime of 0 only checks the present state. Returns true when the state was reached.
     */
    public synchronized boolean WaitForSingleObject(long WaitTime, boolean WaitState) {
        // The deadline is fixed once, so spurious wakeups and notifies about other changes do not
        // restart the wait.
        long End = System.currentTimeMillis() + WaitTime;
        while (State != WaitState) {
            long Left = End - System.currentTimeMillis();
            // A WaitTime of zero or less returns false at once unless the state already matches.
            if (Left <= 0) {
                return false;
            }
            try {
                wait(Left);
            } catch (InterruptedException Ex) {
                // The interrupt flag is restored for the caller, and the result is the state at
                // that moment.
                Thread.currentThread().interrupt();
                return State == WaitState;
            }
        }
        return true;
    }

    /**
     * Claims the event, waiting up to Timeout ms for another owner to release it (0 = don't wait).
     * Returns true when the event was claimed.
     */
    public synchronized boolean ObtainEvent(long Timeout) {
        long End = System.currentTimeMillis() + Timeout;
        while (Owned) {
            long Left = End - System.currentTimeMillis();
            if (Left <= 0) {
                return false;
            }
            try {
                wait(Left);
            } catch (InterruptedException Ex) {
                Thread.currentThread().interrupt();
                // An interrupt gives up without claiming, leaving Owned unchanged.
                return false;
            }
        }
        Owned = true;
        return true;
    }

    /**
     * Gives up the claim; harmless when the event is not claimed.
     */
    public synchronized void ReleaseEvent() {
        // Not tied to a thread: any caller can release a claim made by another.
        Owned = false;
        notifyAll();
    }
}
