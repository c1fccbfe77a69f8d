/*
 * Same as InterruptCore, except that when IPEN is not 1 an enabled source goes to the PERIPHERAL
 * set instead of CORE. The enable and priority rules are otherwise identical, and init adds
 * nothing to the inherited setup.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler.SetType;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InterruptPeripheral extends InterruptCore {

    public InterruptPeripheral(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(dataStore, periphDesc);
    }

    @Override
    protected SetType determineSetType() {
        SetType retVal = SetType.NONE;

        if (currentEnable != 0){
            if (currentIPEN == 1) {
                if (currentPriority == 1) {
                    retVal = SetType.HIGH_PRIORITY;
                } else {
                    retVal = SetType.LOW_PRIORITY;
                }
            } else {
                // For example, enable 1 with IPEN 0 gives PERIPHERAL here, where InterruptCore
                // would give CORE.
                retVal = SetType.PERIPHERAL;
            }
        }
        return retVal;
    }
}
