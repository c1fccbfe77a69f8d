package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.PinVirtual;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

public class PPS extends PeripheralDefault {

    /**
     * Shared descriptor to hold all information required to remap a PinVirtual depending on the state change of an sfr.
     */
    protected class RemapDescriptor {
        public PinVirtual vPin = null;

        public PinDefault pin0 = null;

        public PinDefault pin1 = null;

        /**
         * mask and bit pick the select value out of the register: value = (reg >> bit) & mask.
         */
        public long mask = 0;

        public long bit = 0;

        public long prevVal = 0;

        public RemapDescriptor(PinVirtual vPin, PinDefault pin0, PinDefault pin1, long mask, long bit) {
            this.vPin = vPin;
            this.pin0 = pin0;
            this.pin1 = pin1;
            this.mask = mask;
            this.bit = bit;
        }
    }

    /**
     * Shared observer to observe changes to one register, which contains one or more remaps
     */
    protected class ADFCONObserver implements SFR.SFRObserver {

        protected long prevVal = 0;

        protected SFR sfr = null;

        protected ArrayList<RemapDescriptor> remaps = null;

        public ADFCONObserver(SFR sfr, ArrayList<RemapDescriptor> remaps) {
            this.sfr = sfr;
            prevVal = sfr.read();

            this.remaps = remaps;
            for (RemapDescriptor remap : remaps) {
                remap.prevVal = (sfr.read() >> remap.bit) & remap.mask;

                // Only a select value of exactly 1 chooses pin1; every other value, including a
                // masked value above 1, chooses pin0.
                if (remap.prevVal == 1) {
                    remap.vPin.mapPin(remap.pin1);
                }
                else {
                    remap.vPin.mapPin(remap.pin0);
                }
            }
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Lock to prevent recursion of updates.
            if (event == SFREvent.SFR_CHANGED) {
                // mapPin may cause SFR writes that notify again; the shared PPS flag drops these
                // nested updates.
                if (updating == false) {
                    updating = true;

                    long curVal = sfr.read();
                    long curSigVal = 0;
                    // A write that leaves the register value unchanged does no remapping.
                    if (curVal != prevVal) {
                        for (RemapDescriptor remap : remaps) {
                            curSigVal = (curVal >> remap.bit) & remap.mask;

                            // Only remaps whose own select bits changed are remapped, so unrelated
                            // bits in the same register don't touch other pins.
                            if (curSigVal != remap.prevVal) {
                                if (curSigVal == 1) {
                                    remap.vPin.mapPin(remap.pin1);
                                }
                                else {
                                    remap.vPin.mapPin(remap.pin0);
                                }
                                remap.prevVal = curSigVal;
                            }
                        }

                        prevVal = curVal;
                    }
                    updating = false;
                }
            }
        }

    }

    protected PinSet pinSet = null;

    /**
     * Shared by every ADFCONObserver of this peripheral, so it blocks nested updates across all
     * APFCON registers.
     */
    protected boolean updating = false;

    public PPS(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);  // (0) call method on parent so variables stored up the hierarchy

        SimulatorDataStore.PinDesc pinDesc = null;       // (0) desc of current pin being analyzed
        Processor processor = dataStore.getProcessor(); // (0) get the processor that describes the device we're trying to model
        SFRSet sfrSet = processor.getSFRSet();          // (0) get the sfrSet of said processor
        SFR sfr = null;                 // (1) a generic sfr that is used for multiple purposes in the following loops
        String signalName = null;       // (1-A) signal name we are working with in the loop
        ArrayList<RemapDescriptor> remaps = null;  // (1) list of remaps for sfr's xxxFCON. An ArrayList because it contains all the remappable selects.

        pinSet = processor.getPinSet();                             // (0) getting my pinSet
        // Matches APFCON plus an optional single digit, e.g. APFCON, APFCON0 to APFCON9.
        ArrayList<SimulatorDataStore.SFRDesc> sfrs = dataStore.getSFRsMatchingPattern("APFCON[0-9]?", null);  // (0) find all APFCON sfrs

        if (sfrs != null) {                                         // (0) if there are actually FCON's on this device
            for (SimulatorDataStore.SFRDesc sfrDesc : sfrs) {                          // (1-A) for each SFR we found on the chip this will analyse....
                for (SimulatorDataStore.SFRFieldDesc sfrFieldDesc : sfrDesc) {         // (1-B) ...and every field in said SFR this will analyse...
                    signalName = sfrFieldDesc.getName();            // (1-C) ...strip the SEL suffix to get the signal name
                    // Removes every "SEL" in the name, e.g. "RXDTSEL" becomes "RXDT".
                    signalName = signalName.replace("SEL", "");

                    // (NOTE) RXDT and TXCK each select two signals, so they are processed separately
                    for (int p = 0; p < dataStore.getNumPins(); p++) {
                        pinDesc = dataStore.getPinDesc(p);

                        if (signalName.equalsIgnoreCase("RXDT")) {
                            manipulatePins(pinDesc, "RX");
                            manipulatePins(pinDesc, "DT");
                        }
                        else if (signalName.equalsIgnoreCase("TXCK")) {
                            manipulatePins(pinDesc, "TX");
                            manipulatePins(pinDesc, "CK");
                        }
                        else {
                            manipulatePins(pinDesc, signalName);  // (1-E) Now I manipulate the pins in the data store by passing it off to a helper method
                        }
                    }
                    // addNewVirtualPin splits RXDT and TXCK itself, so the combined name is passed
                    // here.
                    addNewVirtualPin(signalName);        // (1-F) ...also this field needs a new virtual pin added
                }
            }

            // The reason to create a separate loop is to add all PinVirtuals and Pins before they are accessed by the
            // helper method
            for (SimulatorDataStore.SFRDesc sfrDesc : sfrs) {
                remaps = new ArrayList<RemapDescriptor>();
                sfr = sfrSet.getSFR(sfrDesc.getName());

                for (SimulatorDataStore.SFRFieldDesc sfrFieldDesc : sfrDesc) {
                    signalName = sfrFieldDesc.getName();
                    signalName = signalName.replace("SEL", "");

                    if (signalName.equalsIgnoreCase("RXDT")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "RX");
                        addRemapDescriptor(remaps, sfrFieldDesc, "DT");
                    }
                    else if (signalName.equalsIgnoreCase("TXCK")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "TX");
                        addRemapDescriptor(remaps, sfrFieldDesc, "CK");
                    }
                    else {
                        addRemapDescriptor(remaps, sfrFieldDesc, signalName); // (2-A) Now I will add my new remap which
                                                                              // will utilise my "n0" and "n1" lines
                    }
                }

                // A register with no complete remap gets no observer.
                if (sfr != null && remaps != null && remaps.size() > 0) {
                    sfr.addObserver(new ADFCONObserver(sfr, remaps));
                }
            }

        }

    } // end init(...)

    /**
     * Helper method that changes the name of pins that have existing entries in the simulatorDatastore. A signal n is
     * renamed to n1 when its PPS value is 1, otherwise to n0.
     * 
     * @param pinDesc The pin needing analysis
     * @param signalName Signal to check against.
     */
    protected void manipulatePins(SimulatorDataStore.PinDesc pinDesc, String signalName) {
        SimulatorDataStore.SignalDesc signalDesc = pinDesc.getSignalDesc(signalName);
        if (signalDesc != null) {
            // A PPS value of 1 gives the "1" name; any other value gives the "0" name.
            if (signalDesc.getPPSVal() == 1) {
                signalDesc.setName(signalName + "1");
            }
            else {
                signalDesc.setName(signalName + "0");
            }
        }
    }

    /**
     * Helper method to add a new virtual pin to the simulatorDatastore.
     * 
     * @param signalName Signal that will have a PinVirtual associated with it for use in PPS.
     */
    protected void addNewVirtualPin(String signalName) {
        if (signalName.equalsIgnoreCase("RXDT")) {
            // The virtual pins are registered as inputs with zero for the remaining two arguments.
            dataStore.addVirtualPinDesc("RX", Pin.IOState.INPUT, 0, 0);
            dataStore.addVirtualPinDesc("DT", Pin.IOState.INPUT, 0, 0);
        }
        else if (signalName.equalsIgnoreCase("TXCK")) {
            dataStore.addVirtualPinDesc("TX", Pin.IOState.INPUT, 0, 0);
            dataStore.addVirtualPinDesc("CK", Pin.IOState.INPUT, 0, 0);
        }
        else {
            dataStore.addVirtualPinDesc(signalName, Pin.IOState.INPUT, 0, 0);
        }
    }

    /**
     * Helper method to add more to our remaps array list. Nothing is added if it cannot find all required pins and
     * virtual pins.
     * 
     * @param remaps The list currently being built.
     * @param sfrFieldDesc The simulator data store level description of the field requiring a remap. Just used for the
     * mask and bit.
     * @param signalName The signal name being updated and appended a '0' or '1' depending on remap.
     */
    protected void addRemapDescriptor(ArrayList<RemapDescriptor> remaps, SimulatorDataStore.SFRFieldDesc sfrFieldDesc,
            String signalName) {
        RemapDescriptor remapDesc = null;

        // Casts assume the name resolves to a PinVirtual and the n0/n1 names to PinDefault.
        PinVirtual vPin = (PinVirtual) pinSet.getPin(signalName);
        PinDefault pin0 = (PinDefault) pinSet.getPin(signalName + "0");
        PinDefault pin1 = (PinDefault) pinSet.getPin(signalName + "1");

        // If any of the three pins is missing the signal is skipped without error and stays
        // unmapped.
        if (vPin != null && pin0 != null && pin1 != null) {
            remapDesc = new RemapDescriptor(vPin, pin0, pin1, sfrFieldDesc.getMask(), sfrFieldDesc.getBit());
        }
        else {
            remapDesc = null;
        }

        if (remapDesc != null) {
            remaps.add(remapDesc);
        }
    }

}
