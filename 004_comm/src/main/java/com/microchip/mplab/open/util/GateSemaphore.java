package com.microchip.mplab.open.util;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * A pair of gates that two threads use to hand a buffer back and forth. Gate 0 is opened by the
 * reader when data is ready for the user; gate 1 is opened by the user when it is done with the
 * data, with a message value for the reader (-129 asks the reader to stop). Each gate starts
 * closed, and each release lets exactly one acquire through.
 */
public class GateSemaphore {

    private static final int GATE_COUNT = 2;

    private final Semaphore[] gates = new Semaphore[GATE_COUNT];
    private final AtomicIntegerArray messages = new AtomicIntegerArray(GATE_COUNT);

    public GateSemaphore() {
        for (int i = 0; i < GATE_COUNT; i++) {
            // With no permits, a TryAcquire fails until the matching Release.
            gates[i] = new Semaphore(0);
        }
    }

    /**
     * Opens a gate with message value 0.
     *
     * @param gate the gate index
     */
    public void Release(int gate) {
        Release(gate, 0);
    }

    /**
     * Opens a gate and leaves a message value for the side that acquires it.
     *
     * @param gate    the gate index
     * @param message the value returned by getMessageValue(gate) after this release
     */
    public void Release(int gate, int message) {
        // Set before release, so the thread whose acquire succeeds sees this value. Two releases
        // before an acquire keep only the second message but open the gate twice.
        messages.set(gate, message);
        gates[gate].release();
    }

    /**
     * Takes a gate if it is open, without waiting.
     *
     * @param gate the gate index
     * @return true if the gate was open and is now taken
     */
    public boolean TryAcquire(int gate) {
        // Never waits, so callers poll. The gate must be 0 or 1.
        return gates[gate].tryAcquire();
    }

    /**
     * @param gate the gate index
     * @return the message value left by the last release of the gate
     */
    public int getMessageValue(int gate) {
        return messages.get(gate);
    }
}
