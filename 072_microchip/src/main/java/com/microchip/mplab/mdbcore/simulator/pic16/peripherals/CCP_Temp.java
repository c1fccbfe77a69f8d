package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Temporary CCP peripheral; it only notifies its observers with a peripheral event.
 */
public class CCP_Temp extends PeripheralDefault {
    
    public CCP_Temp(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // The base init is not called; only the descriptor, data store and name are set, and the
        // name comes from the descriptor, not the constructor argument.
        periphDesc = PD;
        dataStore = DS;
        name = PD.getPeriphID();
    }
    
    /**
     * Every current observer gets a PERIPH_EVENT with no payload; nothing here keeps state, so
     * repeated calls notify again each time.
     */
    public void notifySpecialEventObservers(){
		for(Peripheral.PeripheralObserver periph : observers )
			periph.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);
    }

    /**
     * Signal observers that the output has been triggered
     */
    public void triggerComparatorOutput() {
		notifySpecialEventObservers();
	}
}
