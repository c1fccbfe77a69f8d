package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.InterruptHandler;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Can serve as base class for an interrupt peripheral. A peripheral interrupt can use
 * its address and mask settings to determine whether it is enabled and where its
 * 'get there' flag is points to.
 *
 */

public class InterruptPeripheral extends InterruptCore
{
    public InterruptPeripheral(String name)
    {
        super(name);
    } // ctor

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) 
    {
        super.init(DS, PD);
    } // init
    
    @Override
    protected InterruptHandler.SetType determineSetType()
    {
        // None, Core, or Peripheral to add to is returned
        // None is returned for a disabled interrupt
        InterruptHandler.SetType retVal = InterruptHandler.SetType.NONE; 
        // A nonzero enable value selects PERIPHERAL, and zero selects NONE, which removes the flag
        // from its previous set.
        if (currentEnable != 0) {
            retVal = InterruptHandler.SetType.PERIPHERAL;
        }
        return retVal;
    }
    
}
