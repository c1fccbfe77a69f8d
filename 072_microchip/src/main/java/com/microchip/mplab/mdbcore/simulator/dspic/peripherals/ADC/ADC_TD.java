/*
 * Declares a named peripheral that adds no behavior of its own: construction and initialization
 * pass straight to the default peripheral base class.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADC_TD extends PeripheralDefault
{

    public ADC_TD(String name)
    {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd)
    {
        super.init(ds, pd);
    }
}
