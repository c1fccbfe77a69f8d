package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Temporary CPSOSC peripheral; it only notifies its observers with a peripheral done event.
 */
public class CPSOSC extends PeripheralDefault {
    
    public CPSOSC(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // The base init is not called; the name given to the constructor is replaced by the
        // descriptor's peripheral ID.
        periphDesc = PD;
        dataStore = DS;
        name = PD.getPeriphID();
    }
    
    /**
     * Observers get PERIPH_DONE rather than PERIPH_EVENT, which tells them the oscillator cycle
     * has finished.
     */
    public void notifySpecialEventObservers(){
		for(Peripheral.PeripheralObserver periph : observers )
			periph.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
    }

    /**
     * Signal observers that the oscillator is done
     */
    public void triggerOscillatorOutput() {
		notifySpecialEventObservers();
	}
}
