package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Makes the stimulus (SCL) engine of a simulator session.
 */
public class SCLFactory {

    private SCLFactory() {
    }

    /**
     * @param simulatorDataStore the session's data store, which the engine reads registers and
     *        pins from
     * @return a new SCL engine for the session
     */
    public static SCL create(SimulatorDataStore simulatorDataStore) {
        // Each call builds a separate engine; this method shares nothing between calls.
        return new SCLDefault(simulatorDataStore);
    }
}
