/*
 * Keeps the analog or digital state of the ANn pins in step with the bits of the peripheral's CFG
 * register. init reads CFG once, looks up one pin per CFG bit, and sets each pin's state. An
 * observer on CFG then repeats the same mapping whenever the register changes. A clear bit makes
 * the pin analog and a set bit makes it digital, and null pins are skipped.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADConfig extends PeripheralDefault {

    public ADConfig(String peripheralName) {
        super(peripheralName);
    }

    /**
     * This is called after the constructor and sets up the analog pin configuration
     *
     * @param DS The Datastore
     * @param PD The Peripheral Description
     */

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {

        super.init(DS, PD);

        Processor processor = dataStore.getProcessor();
        PinSet pinSet = processor.getPinSet();
        processor.getSFRSet();

        sfrConfig = getSFR("CFG");
        long configVal = sfrConfig.read();

        // The observer reports only later changes, so the loop below applies the value read above
        // as the starting state.
        configObserver = new ConfigObserver();
        //TODO need to do proper pin association
        sfrConfig.addObserver(configObserver);  //register observer

        // Gives one pin per bit of an SFR word; for example, a WordSize of 4 gives 32, one for
        // each entry of PIN_MASKS.
        MAX_PINS = dataStore.getSFRMemory().GetMemoryModel().WordSize() * 8;

        pins = new Pin[MAX_PINS];
        for (int p = 0; p < MAX_PINS; p++) {
            pins[p] = pinSet.getPin("AN" + p);

            if (pins[p] != null) {
                // For example, a CFG value of 0x00000005 makes AN0 and AN2 digital and every other
                // found pin analog.
                if ((configVal & PIN_MASKS[p]) == 0) {
                    pins[p].setADState(Pin.ADState.ANALOG);
                } else {
                    pins[p].setADState(Pin.ADState.DIGITAL);
                }
            }
        }

        ADConfigInUpdateMethod = false;
    }

    protected class ConfigObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Notifications that arrive while an update is already running are ignored, so nested
            // notifications do not re-run the loop.
            if (!ADConfigInUpdateMethod) {
                try {
                    ADConfigInUpdateMethod = true;

                    switch (event) {
                        case SFR_CHANGED:
                            MPLABLogger.mplog.fine("Peripheral " + ADConfig.this.name + " received changed notice for " + generator.getName());
                            long configVal = sfrConfig.read();
                            for (int p = 0; p < MAX_PINS; p++) {
                                if (pins[p] != null) {
                                    if ((configVal & PIN_MASKS[p]) == 0) {
                                        pins[p].setADState(Pin.ADState.ANALOG);
                                    } else {
                                        pins[p].setADState(Pin.ADState.DIGITAL);
                                    }
                                }
                            }
                            break;
                    }
                }
                finally {
                    // The flag is cleared in finally so that an exception during a pin update does
                    // not leave later notifications ignored for good.
                    ADConfigInUpdateMethod = false;
                }
            }
        }
    }

    /**
     * There is nothing to do here, because pin states change only through init and the CFG
     * observer.
     */
    @Override
    public void update() {
    }


    /**
     * Entry p is bit p alone, so bit p of CFG governs pin ANp.
     */
    protected static final long[] PIN_MASKS = {
            0x00000001,
            0x00000002,
            0x00000004,
            0x00000008,
            0x00000010,
            0x00000020,
            0x00000040,
            0x00000080,
            0x00000100,
            0x00000200,
            0x00000400,
            0x00000800,
            0x00001000,
            0x00002000,
            0x00004000,
            0x00008000,
            0x00010000,
            0x00020000,
            0x00040000,
            0x00080000,
            0x00100000,
            0x00200000,
            0x00400000,
            0x00800000,
            0x01000000,
            0x02000000,
            0x04000000,
            0x08000000,
            0x10000000,
            0x20000000,
            0x40000000,
            0x80000000,
    };

    protected int MAX_PINS = Integer.MAX_VALUE;  // not all pins are AN inputs, so MAX_PINS varies

    protected boolean ADConfigInUpdateMethod = false;

    protected ConfigObserver configObserver = null;

    protected Pin[] pins = null;

    protected SFR sfrConfig = null;
}
