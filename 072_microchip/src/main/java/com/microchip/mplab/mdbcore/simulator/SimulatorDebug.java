package com.microchip.mplab.mdbcore.simulator;

/**
 * interface used for debugging the internals of the simulator
 * and to allow access to the datastore by classes that are associated with the simulator,
 * but do not contain a reference to it
 */
public interface SimulatorDebug {
    /**
     * This gives classes that hold no simulator reference a way to reach the data store.
     */
    public SimulatorDataStore getDataStore();

    /**
     * Sets the stopwatch (cycle count since the last clear) to zero.
     */
    public void resetStopwatch();
}
