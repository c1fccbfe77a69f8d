/*
 * Simulates per-pin peripheral routing for three ports of eight pins. It is driven by output
 * select registers named R plus port letter, pin number and PPS, by one select register per input
 * signal named signal plus PPS, and by PPSLOCK. init must run its steps in order: physical pads
 * and single-signal virtual pins are collected first, because input register names and the
 * observer mappings come from them, and only then are the registers found, checked and given
 * observers. Output observers route the virtual output whose PPS value equals the register onto
 * the pad, input observers route the pad the value selects onto the virtual input, and any nonzero
 * PPSLOCKED value blocks both.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.PPS;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.PinVirtual;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PPSCooper extends PeripheralDefault {

    /**
     * Ports A to C with eight pins each; these bound the physical pad table and the output
     * register table, both indexed [port][pin].
     */
    private final static int MAX_PORTS = 3;
    private final static int PINS_PER_PORT = 8;
    private final static String PATTERN_PPS = "PPS";
    private final static String PATTERN_PPSLOCK = "PPSLOCK";
    private final static String PATTERN_PPSLOCKED = "PPSLOCKED";
    private final static String[] PATTERN_PORT = {"A", "B", "C"};
    /**
     * Both mapPin methods compare against this value, so any nonzero PPSLOCKED value blocks
     * remapping.
     */
    private final static long PPSLOCKED_OPEN = 0;
    private final static long PPSLOCKED_LOCKED = 1;
    private MessageHandler msgHandler;
    /**
     * Keyed by register so that deInit can detach the observer attached to each input register.
     */
    private Map<SFR, InSFRObserver> observerIn = new HashMap<SFR, InSFRObserver>();
    private OutSFRObserver[][] observerOut = new OutSFRObserver[MAX_PORTS][PINS_PER_PORT];
    private PPSLOCKObserver observerPPSLOCK;
    private PinDefault[][] pinPhysical = new PinDefault[MAX_PORTS][PINS_PER_PORT];
    private ArrayList<PinVirtual> pinVirtIn = new ArrayList<PinVirtual>();
    /**
     * Virtual output pins keyed by their PPS value, which is the number an output register must
     * hold to select them; a later pin with the same value replaces the earlier one.
     */
    private Map<Integer, PinVirtual> pinVirtOut = new HashMap<Integer, PinVirtual>();
    private PinSet pinSet;
    /**
     * Starts at 0, which is open, and changes only when PPSLOCKObserver sees a PPSLOCK change.
     */
    private long ppsLocked;
    private Processor processor;
    private ArrayList<SFR> sfrINPPS = new ArrayList<SFR>();
    private SFR[][] sfrOUTPPS = new SFR[MAX_PORTS][PINS_PER_PORT];;
    private SFR sfrPPSLOCK;
    private SFRSet sfrSet;

    public PPSCooper(String str) {
        super(str);
    }

    @Override
    public void init(SimulatorDataStore simulatorDataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        super.init(simulatorDataStore, periphDesc);
        msgHandler = dataStore.getMessageHandler();
        processor = dataStore.getProcessor();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        retrievePins();
        retrieveSFRs();
        sanityCheck();
        setupObservers();
    }

    /**
     * Detaches every observer that setupObservers attached and clears the references to them.
     */
    @Override
    public void deInit() {
        for (int p = 0; p < MAX_PORTS; p++) {
            for (int q = 0; q < PINS_PER_PORT; q++) {
                if (observerOut[p][q] != null) {
                    sfrOUTPPS[p][q].removeObserver(observerOut[p][q]);
                    observerOut[p][q] = null;
                }
            }
        }

        for (SFR inSFR : sfrINPPS) {
            inSFR.removeObserver(observerIn.get(inSFR));
        }
        observerIn.clear();

        if (observerPPSLOCK != null) {
            sfrPPSLOCK.removeObserver(observerPPSLOCK);
            observerPPSLOCK = null;
        }
    }

    /**
     * Output registers are looked up for every port pin and kept only where found; input register
     * names are built from pinVirtIn, so retrievePins must already have run.
     */
    private void retrieveSFRs() {
        // Find the PPSLOCK SFR.
        sfrPPSLOCK = retrieveSFR(PATTERN_PPSLOCK);
        // Find output SFRs.

        for (int p = 0; p < MAX_PORTS; p++) {
            for (int q = 0; q < PINS_PER_PORT; q++) {

                // Example: port index 1 and pin 3 give RB3PPS.
                SFR tempSFR = retrieveSFR("R" + PATTERN_PORT[p] + q + PATTERN_PPS);
                if (tempSFR != null) {
                    sfrOUTPPS[p][q] = tempSFR;
                }
            }
        }
        // Find input SFRs
        for (PinVirtual inPin : pinVirtIn) {
            SFR tempSFR = retrieveSFR(inPin.getSignal().getName() + PATTERN_PPS);
            if (tempSFR != null) {
                sfrINPPS.add(tempSFR);
            }
        }
    }

    /**
     * Fills the physical pad table with RA0 to RC7, then sorts the virtual pins that carry exactly
     * one signal by IO type; BIDIR pins land in both the input list and the output map.
     */
    private void retrievePins() {
        for (int p = 0; p < MAX_PORTS; p++) {
            for (int q = 0; q < PINS_PER_PORT; q++) {
                pinPhysical[p][q] = (PinDefault) retrievePin("R" + PATTERN_PORT[p] + q);
            }
        }

        int numPins = dataStore.getNumPins();

        for (int p = 0; p < numPins; p++) {
            SimulatorDataStore.PinDesc pinDesc = dataStore.getPinDesc(p);
            if (pinDesc != null && pinDesc.getIsVirtual() == true && pinDesc.getNumSignals() == 1) {
                SimulatorDataStore.SignalDesc signalDesc = pinDesc.getSignal(0); // 0 is first index
                if (signalDesc != null) {
                    Pin tempPin = pinSet.getPin(signalDesc.getName());
                    if (tempPin != null && tempPin instanceof PinVirtual) {
                        switch (signalDesc.getIOType()) {
                            case INPUT:
                                pinVirtIn.add((PinVirtual) tempPin);
                                break;
                            case OUTPUT:
                                pinVirtOut.put(signalDesc.getPPSVal(), (PinVirtual) tempPin);
                                break;
                            case BIDIR:
                                pinVirtIn.add((PinVirtual) tempPin);
                                pinVirtOut.put(signalDesc.getPPSVal(), (PinVirtual) tempPin);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing PPSLOCK register is passed to missingSFR, while having no virtual pins in either
     * direction aborts init with a SimulatorException.
     */
    private void sanityCheck() {
        if (sfrPPSLOCK == null) {
            missingSFR(PATTERN_PPSLOCK);
        }
        if (pinVirtIn.isEmpty() && pinVirtOut.isEmpty()) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL," no virtual pins");
        }
    }

    /**
     * The input and output observers map their pin from the register's current value in their
     * constructors, so pads are routed as soon as init ends.
     */
    private void setupObservers() {
        if (sfrPPSLOCK != null) {
            observerPPSLOCK = new PPSLOCKObserver();
            sfrPPSLOCK.addObserver(observerPPSLOCK);
        }
        for (int p = 0; p < MAX_PORTS; p++) {
            for (int q = 0; q < PINS_PER_PORT; q++) {
                if (sfrOUTPPS[p][q] != null) {
                    observerOut[p][q] = new OutSFRObserver(sfrOUTPPS[p][q]);
                    sfrOUTPPS[p][q].addObserver(observerOut[p][q]);
                }
            }
        }
        for (SFR inSFR : sfrINPPS)
        {
            InSFRObserver inSFRObserver = new InSFRObserver(inSFR); 
            if (inSFRObserver != null) {
                observerIn.put(inSFR, inSFRObserver);
                inSFR.addObserver(inSFRObserver);
            }
        } 
    }

    // Maps a virtual output signal onto a physical port pin per RxyPPS value
    private class OutSFRObserver implements SFR.SFRObserver {

        private PinVirtual curMappedPin;
        private PinDefault pin;
        private long prevVal;
        private SFR sfr;

        public OutSFRObserver(SFR sfr) {
            this.sfr = sfr;
            // The first three characters of an output register name are the pad name, so RA2PPS
            // gives RA2.
            pin = (PinDefault) pinSet.getPin(sfr.getName().substring(0, 3)); // grabs port pin
            prevVal = sfr.read();
            mapPin(prevVal);
        }

        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent sfrevent, SFR.SFRObserver.SFREventSource sfreventsource) {
            if (sfrevent == SFR.SFRObserver.SFREvent.SFR_CHANGED && pin != null) {
                long newVal = sfr.read();
                // prevVal advances even when the lock makes mapPin do nothing, so unlocking does
                // not reapply a value written while locked.
                if (newVal != prevVal) {  
                    mapPin(newVal);
                    prevVal = newVal;
                }
            }
        }

        /**
         * Unmaps whichever virtual output held the pad before, then maps the one whose PPS value
         * equals mapVal; a value with no matching output leaves the pad unmapped.
         */
        private void mapPin(long mapVal) {

            if (pin != null && ppsLocked == PPSLOCKED_OPEN) {
                if (curMappedPin != null) {
                    curMappedPin.unmapPin(pin); // unmap current
                }
                curMappedPin = pinVirtOut.get((int) mapVal); // grab virtual output for the new value
                if (curMappedPin != null) {
                    curMappedPin.mapPin(pin);
                }
            }
        }
    }

    // Maps a physical port pin onto a virtual input signal; value bits 5:3 select the port, bits 2:0 the pin
    private class InSFRObserver implements SFR.SFRObserver {
        private PinVirtual pin; 
        private PinDefault curMappedPin;
        private long prevVal;
        
        private SFR sfr;

        public InSFRObserver(SFR sfr) {
            this.sfr = sfr;
            String tempName = sfr.getName();
            // Dropping the trailing PPS from the register name gives back the virtual input pin
            // name from which retrieveSFRs built it.
            pin = (PinVirtual) pinSet.getPin(tempName.substring(0, tempName.length() - 3));
            prevVal = sfr.read();
            mapPin(prevVal);
        }

        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent sfrevent, SFR.SFRObserver.SFREventSource sfreventsource) {
            if (sfrevent == SFR.SFRObserver.SFREvent.SFR_CHANGED && pin != null) {
                long newVal = sfr.read();
                // As in the output observer, prevVal is updated here even when the lock blocks the
                // remap.
                if (newVal != prevVal) {
                    mapPin(newVal);
                    prevVal = newVal;
                }   
            }
        }

        private void mapPin(long mapVal) {
            // The old pad is released before the new one is chosen, so a value selecting a missing
            // pad or a port index of 3 or more leaves the input with no pad.
            if (pin != null && ppsLocked == PPSLOCKED_OPEN) {
                if (curMappedPin != null) {
                    pin.unmapPin(curMappedPin);
                }
                // Example: 0x0B is port index 1 (B), pin 3, giving RB3. Values with bits 5:3 of 3
                // or more select no pad and leave the input unmapped.
                int port = (int) ((mapVal >> 3) & 0x7);
                curMappedPin = port < MAX_PORTS ? pinPhysical[port][(int) (mapVal & 0x7)] : null;
                if (curMappedPin != null) {
                    pin.mapPin(curMappedPin);
                }
            }
        }
    }

    // Tracks the PPSLOCKED field so mappings are frozen while locked
    private class PPSLOCKObserver implements SFR.SFRObserver {
        public PPSLOCKObserver() {
        }

        @Override
        public void update(SFR sfr, SFR.SFRObserver.SFREvent sfrevent, SFR.SFRObserver.SFREventSource sfreventsource) {
            if (sfrevent == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // Only the PPSLOCKED field is read, so other bits of PPSLOCK do not affect
                // locking.
                ppsLocked = sfr.getFieldValue(PATTERN_PPSLOCKED);
            }
        }
    }
}
