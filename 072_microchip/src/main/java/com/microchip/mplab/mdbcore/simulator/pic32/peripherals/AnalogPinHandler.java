/*
 * Keeps the analog or digital state of pins AN0 to AN15 in step with the AD1PCFG register. init
 * looks up the pins and the register, records whether a PCFG field or its per-bit fields exist,
 * and attaches an observer. That observer applies the current value at once and then reapplies it
 * on each change, and deInit detaches it. Bit p of the field drives pin ANp, clear for analog and
 * set for digital. Without an AD1PCFG register, no observer is created and the pins are left as
 * they are.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * This assumes that the name of ADC control register is "AD1PCFG", ADC channel pin names are "AN0", "AN1", etc, and
 * pin mask bit field names in the control register are "PCFG0", "PCFG1", etc.
 *
 * It checks the mask bits and updates ADC channel pins with corresponding states: analog or digital.
 *
 */
public class AnalogPinHandler extends PeripheralDefault {
    public AnalogPinHandler(String peripheralName) {
        super(peripheralName);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);

        for (int i = 0; i < MAX_AN; i++) {
            // Any null slot left here is skipped by updatePinStates.
            pinAN[i] = retrievePin(PATTERN_AN[i]);
        }

        sfrAD1PCFG = retrieveSFR(PATTERN_AD1PCFG);
        if (sfrAD1PCFG != null) {
            fieldPCFG = retrieveSFRField(PATTERN_AD1PCFG, PATTERN_PCFG);
            retrieveSFRFields(fieldPCFGX, PATTERN_AD1PCFG, PATTERN_PCFGX);

            // This must be set before the observer is built, because its constructor reads hasPCFG
            // to decide whether to apply the current value.
            hasPCFG = hasField(fieldPCFG, fieldPCFGX);

            observerAD1PCFG = new ObserverAD1PCFG();
            sfrAD1PCFG.addObserver(observerAD1PCFG);
        }
    }

    @Override
    public void deInit() {
        super.deInit();
        if (sfrAD1PCFG != null && observerAD1PCFG != null) {
            // Nulling the field makes a repeated deInit skip the removal.
            sfrAD1PCFG.removeObserver(observerAD1PCFG);
            observerAD1PCFG = null;
        }
    }

    protected static final int MAX_AN = 16;
    protected static final String[] PATTERN_AN = {
            "AN0",
            "AN1",
            "AN2",
            "AN3",
            "AN4",
            "AN5",
            "AN6",
            "AN7",
            "AN8",
            "AN9",
            "AN10",
            "AN11",
            "AN12",
            "AN13",
            "AN14",
            "AN15",
    };
    protected Pin[] pinAN = new Pin[MAX_AN];

    protected static final String PATTERN_AD1PCFG = "AD1PCFG";
    protected SFR sfrAD1PCFG;
    protected SFR.SFRObserver observerAD1PCFG;
    protected class ObserverAD1PCFG implements SFR.SFRObserver {
        public ObserverAD1PCFG() {
            // Applies the current configuration at construction, because the observer only sees
            // later changes. The pins are looked up before this runs in init.
            if (hasPCFG) {
                prevPCFG = readField(sfrAD1PCFG, fieldPCFG, fieldPCFGX);
                updatePinStates(prevPCFG);
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            switch (event) {
                case SFR_CHANGED:
                    // Without a PCFG field the value stays 0, which equals the initial prevPCFG,
                    // so pin states are never changed.
                    int curPCFG = 0;
                    if (hasPCFG) {
                        curPCFG = readField(sfrAD1PCFG, fieldPCFG, fieldPCFGX);
                    }

                    // Pins are touched only when the field value has changed since the last
                    // notification or since construction.
                    if (curPCFG != prevPCFG) {
                        updatePinStates(curPCFG);
                    }
                    prevPCFG = curPCFG;
                    break;
            }
        }

        protected int prevPCFG;

        private void updatePinStates(int PCFG) {
            for (int p = 0; p < MAX_AN; p++) {
                if (pinAN[p] == null) {
                    continue;
                }
                // For example, PCFG 0x0003 gives bit 1 for p = 0 and p = 1, so AN0 and AN1 become
                // digital while AN2 to AN15 become analog.
                int bit = (PCFG >> (p)) & 1;
                if (bit == 0) {
                    // setADState is called only when the state differs, so unchanged pins see no
                    // call.
                    if (pinAN[p].getADState() != Pin.ADState.ANALOG) {
                        pinAN[p].setADState(Pin.ADState.ANALOG);
                    }
                } else if (bit == 1) {
                    if (pinAN[p].getADState() != Pin.ADState.DIGITAL) {
                        pinAN[p].setADState(Pin.ADState.DIGITAL);
                    }
                }
            }
        }
    }

    protected static final String PATTERN_PCFG = "PCFG";
    protected String fieldPCFG;

    protected static final int MAX_PCFGX = 16;
    protected static final String[] PATTERN_PCFGX = {
            "PCFG0",
            "PCFG1",
            "PCFG2",
            "PCFG3",
            "PCFG4",
            "PCFG5",
            "PCFG6",
            "PCFG7",
            "PCFG8",
            "PCFG9",
            "PCFG10",
            "PCFG11",
            "PCFG12",
            "PCFG13",
            "PCFG14",
            "PCFG15",
    };
    /**
     * Filled by retrieveSFRFields with names for PCFG0 to PCFG15; readField takes them together
     * with fieldPCFG.
     */
    protected String[] fieldPCFGX = new String[MAX_PCFGX];

    protected boolean hasPCFG;
}
