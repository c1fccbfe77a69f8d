/*
 * A peripheral that only runs the base-class init and returns the stored description, so it can be
 * loaded with no behavior of its own.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * No-op Peripheral class used to exercise Peripheral plugin.
 */
public class Test extends PeripheralDefault
{
        public Test(String peripheralName) {
                super(peripheralName);
        }
        
        @Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS, PD);
	}

	/**
	 * Returns the periphDesc field from the base class unchanged.
	 */
	@Override
	public SimulatorDataStore.PeriphDesc getPeriphDesc() {
		return periphDesc;
	}
}
