/*
 * Reuses InterruptCore's lookups, enable observer and registration; only the mapping from enable
 * value to set differs.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Same as InterruptCore, with PERIPHERAL as its set type.
 */
public class InterruptPeripheral extends InterruptCore {

    public InterruptPeripheral(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
    }

    /**
     * A nonzero enable places the flag in PERIPHERAL; zero gives NONE, which removes it from
     * whichever set held it.
     */
    @Override
    protected InterruptHandler.SetType determineSetType() {
        InterruptHandler.SetType retVal = InterruptHandler.SetType.NONE;

        if (currentEnable != 0) {
            retVal = InterruptHandler.SetType.PERIPHERAL;
        }
        return retVal;
    }
}
