/*
 * Simulates interrupt-on-change for port A and port B pins. For each of RAIF and RBIF that the
 * FLAG register defines, init observes that port's pins, RA0 to RA7 or RB0 to RB7, and reads of
 * its PORT register. A change on a digital input records one pending event shared by both ports.
 * When the OPTION wake-up bit for that port is 0, the event also sets the port's flag, adds the
 * peripheral to the active list and requests RUN mode. While the event is pending, update keeps
 * setting the flag, and a read of either port register clears the event and removes the peripheral
 * from the active list.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class IOC extends PeripheralDefault {

    private static final String KEY_FLAG = "FLAG";
    private static final String KEY_PINA = "RA";
    private static final String KEY_PINB = "RB";
    private static final String KEY_PORTA = "PORTA";
    private static final String KEY_PORTB = "PORTB";
    private static final String FIELD_RAIF = "RAIF";
    private static final String FIELD_RBIF = "RBIF";
    /**
     * Pins 0 to 7 are probed on each port, by names such as RA3 or RB7.
     */
    private static final int MAX_PINS = 8;
    /**
     * Shared by both ports: once a change sets it, later changes on either port are ignored until
     * PORTA or PORTB is read.
     */
    private boolean IOCEventOccurred = false;
    /**
     * RAIF or RBIF, whichever port raised the pending event.
     */
    private String IOCEventField = null;
    private IOC thisPeripheral = null;
    private PeripheralSet periphSet = null;
    private Pin RApins[] = {null, null, null, null, null, null, null, null};
    private Pin RBpins[] = {null, null, null, null, null, null, null, null};
    private IOCRAPinObserver RApinObservers[] = {null, null, null, null, null, null, null, null};
    private IOCRBPinObserver RBpinObservers[] = {null, null, null, null, null, null, null, null};
    private PortAObserver portAObserver = null;
    private PortBObserver portBObserver = null;
    private Processor processor = null;
    private SFR sfrFLAG = null;
    private NMMR nmmrOPTION = null;
    private SFR sfrPORTA = null;
    private SFR sfrPORTB = null;
    private SFRSet sfrSet = null;
    private NMMRSet nmmrSet = null;
    private PinSet pinSet = null;

    public IOC(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        thisPeripheral = this;
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        nmmrSet = processor.getNMMRSet();

        // Falls back to the OPTION name when OPTION_REG is absent.
        nmmrOPTION = nmmrSet.getNMMR("OPTION_REG");
        if (nmmrOPTION == null) {
            nmmrOPTION = nmmrSet.getNMMR("OPTION");
        }

        sfrFLAG = getSFR(KEY_FLAG);

        sfrPORTA = sfrSet.getSFR(KEY_PORTA);
        sfrPORTB = sfrSet.getSFR(KEY_PORTB);

        // Port A pins are looked up only when FLAG has an RAIF field; pins not found stay null and
        // get no observer.
        if (sfrFLAG.hasField(FIELD_RAIF)) {
            for (int p = 0; p < MAX_PINS; p++) {
                RApins[p] = pinSet.getPin(KEY_PINA + p);
            }
        }

        if (sfrFLAG.hasField(FIELD_RBIF)) {
            for (int p = 0; p < MAX_PINS; p++) {
                RBpins[p] = pinSet.getPin(KEY_PINB + p);
            }
        }

        // Runs before any observer is attached, so a failed check leaves nothing registered.
        sanityCheck();

        if (sfrFLAG.hasField(FIELD_RAIF)) {
            for (int p = 0; p < MAX_PINS; p++) {
                if (RApins[p] != null) {
                    RApinObservers[p] = new IOCRAPinObserver(p);
                    RApins[p].addObserver(RApinObservers[p]);
                }
            }
            portAObserver = new PortAObserver();
            // Registered for reads, which end a pending change.
            sfrPORTA.addObserver(portAObserver, SFR.SFRObserver.SFRObserverType.READ);
        }
        if (sfrFLAG.hasField(FIELD_RBIF)) {
            for (int p = 0; p < MAX_PINS; p++) {
                if (RBpins[p] != null) {
                    RBpinObservers[p] = new IOCRBPinObserver(p);
                    RBpins[p].addObserver(RBpinObservers[p]);
                }
            }
            portBObserver = new PortBObserver();
            sfrPORTB.addObserver(portBObserver, SFR.SFRObserver.SFRObserverType.READ);
        }
    }

    /**
     * Throws SIM006 when FLAG is missing, or when FLAG has RAIF or RBIF but the matching PORTA or
     * PORTB register is missing.
     */
    private void sanityCheck() {
        // check if required resources were found
        if (null == sfrFLAG) {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_FLAG);
        }
        if (sfrFLAG.hasField(FIELD_RAIF)) {
            if (null == sfrPORTA) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PORTA);
            }
        }
        if (sfrFLAG.hasField(FIELD_RBIF)) {
            if (null == sfrPORTB) {
                throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PORTB);
            }
        }
    }

    /**
     * Removes the observers init attached; the null checks skip pins that were not found and ports
     * whose flag field is absent.
     */
    @Override
    public void deInit() {
        for (int p = 0; p < MAX_PINS; p++) {
            if (RBpins[p] != null && RBpinObservers[p] != null) {
                RBpins[p].removeObserver(RBpinObservers[p]);
            }
            if (RApins[p] != null && RApinObservers[p] != null) {
                RApins[p].removeObserver(RApinObservers[p]);
            }
        }
        if (sfrPORTA != null && portAObserver != null) {
            sfrPORTA.removeObserver(portAObserver);
        }
        if (sfrPORTB != null && portBObserver != null) {
            sfrPORTB.removeObserver(portBObserver);
        }
    }

    /**
     * While a change is pending, the flag of the port that changed is set again each cycle, so
     * firmware cannot clear it until the port is read.
     */
    @Override
    public void update() {
        // IOCEventField is set together with IOCEventOccurred, so it is non-null whenever the
        // first test passes.
        if (IOCEventOccurred && sfrFLAG.hasField(IOCEventField)) {
            sfrFLAG.setFieldValue(IOCEventField, 1);
        }
    }

    private class IOCRAPinObserver implements Pin.PinObserver {

        private int pinNum = 0;

        public IOCRAPinObserver(int pinNum) {
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                // Only a change on a digital input counts, and only the first one since the last
                // port read.
                if (!IOCEventOccurred && generator.getADState() == Pin.ADState.DIGITAL && generator.getIOState() == Pin.IOState.INPUT) {
                    IOCEventOccurred = true;
                    IOCEventField = FIELD_RAIF;
                    // With nRAWU at 0, RAIF is set, the peripheral joins the active list and the
                    // processor is asked to return to RUN. With nRAWU at 1 the event is still
                    // recorded as pending, but no flag is set and the peripheral is not added
                    // here.
                    if (nmmrOPTION.getFieldValue("nRAWU") == 0) {
                        sfrFLAG.setFieldValue(FIELD_RAIF, 1);
                        periphSet.addToActivePeripheralList(thisPeripheral);
                        processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                    }
                }
            }
        }
    }

    private class IOCRBPinObserver implements Pin.PinObserver {

        private int pinNum = 0;

        public IOCRBPinObserver(int pinNum) {
            this.pinNum = pinNum;
        }

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                if (!IOCEventOccurred && generator.getADState() == Pin.ADState.DIGITAL && generator.getIOState() == Pin.IOState.INPUT) {
                    IOCEventOccurred = true;
                    IOCEventField = FIELD_RBIF;
                    // Same handling as port A, using nRBWU and RBIF.
                    if (nmmrOPTION.getFieldValue("nRBWU") == 0) {
                        sfrFLAG.setFieldValue(FIELD_RBIF, 1);
                        periphSet.addToActivePeripheralList(thisPeripheral);
                        processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                    }
                }
            }
        }
    }

    private class PortAObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Any PORTA read ends the pending event, even one from port B; clearing
            // IOCEventOccurred stops update from setting the flag again.
            if ((event == SFR.SFRObserver.SFREvent.SFR_READ) && (IOCEventOccurred)) {
                IOCEventOccurred = false;
                periphSet.removeFromActivePeripheralList(thisPeripheral);
            }
        }
    }

    private class PortBObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Mirrors the port A observer for PORTB reads.
            if ((event == SFR.SFRObserver.SFREvent.SFR_READ) && (IOCEventOccurred)) {
                IOCEventOccurred = false;
                periphSet.removeFromActivePeripheralList(thisPeripheral);
            }
        }
    }
}
