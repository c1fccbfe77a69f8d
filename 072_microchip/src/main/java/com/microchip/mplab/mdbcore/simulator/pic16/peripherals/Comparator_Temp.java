package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Temporary Comparator peripheral; it only notifies its observers with a peripheral event.
 */
public class Comparator_Temp extends PeripheralDefault {
    
    public Comparator_Temp(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // The base init is not called; the name given to the constructor is replaced by the
        // descriptor's peripheral ID.
        periphDesc = PD;
        dataStore = DS;
        name = periphDesc.getPeriphID();
    }
    
    /**
     * Every registered observer gets a PERIPH_EVENT with no payload, each time the comparator
     * output is triggered.
     */
    public void notifySpecialEventObservers(){
		for(Peripheral.PeripheralObserver periph : observers )
			periph.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT, null);

    }

    /**
     * Signal observers that the comparator is done
     */
    public void triggerComparatorOutput() {
		notifySpecialEventObservers();
	}
}
