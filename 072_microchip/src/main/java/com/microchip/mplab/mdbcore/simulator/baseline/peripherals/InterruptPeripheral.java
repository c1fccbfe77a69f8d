package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Uses PERIPHERAL as its set type; its init only records the descriptors and attaches no
 * observers.
 */
public class InterruptPeripheral extends InterruptCore {

    public InterruptPeripheral(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        periphDesc = PD;
        dataStore = DS;
        name = PD.getPeriphID();
    }

    @Override
    protected InterruptHandler.SetType determineSetType() {
        InterruptHandler.SetType retVal = InterruptHandler.SetType.NONE;

        if (currentEnable != 0) {
            retVal = InterruptHandler.SetType.PERIPHERAL;
        }
        return retVal;
    }
}
