/*
 * Sets up peripheral pin remapping driven by the APFCON select registers. init first walks every
 * APFCON field and, for each device pin, renames the matching signal to its name plus PPS index,
 * then registers a virtual pin for that signal. A second pass builds one RemapDescriptor per
 * remappable signal, pairing the virtual pin with up to MAX_PHYS_PINS numbered physical pads and
 * with the field's bit position and mask. Each APFCON register that yields descriptors gets an
 * ADFCONObserver, which connects every virtual pin to the pad chosen by its field value, both at
 * construction and whenever the register changes. The updating flag is shared by all observers of
 * one instance.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.PPS;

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
     * Processor pin set captured in init; addRemapDescriptor looks up virtual and numbered
     * physical pins in it, so it must be set before any descriptor is built.
     */
    protected PinSet pinSet = null;
    /**
     * Shared by every ADFCONObserver of this instance: while one observer is remapping,
     * SFR_CHANGED notifications reaching any of them are ignored rather than handled re-entrantly.
     */
    protected boolean updating = false;
    /**
     * Set by manipulatePins when a pin carrying CCP1 also carries P1A; addNewVirtualPin and the
     * remap pass then add a P1A virtual pin and descriptor alongside CCP1, and hasP2A and hasP3A
     * do the same for CCP2 and CCP3.
     */
    protected boolean hasP1A = false;
    protected boolean hasP2A = false;
    protected boolean hasP3A = false;
    /**
     * Number of numbered candidate pads per signal: addRemapDescriptor looks up suffixes 0 to 3,
     * and the select field value indexes the resulting array.
     */
    protected static final int MAX_PHYS_PINS = 4;
    
    /**
     * Binds one virtual signal pin to its candidate pads and to the select field, inside an APFCON
     * register, that chooses among them.
     */
    protected class RemapDescriptor {
        public PinVirtual vPin = null;
        public PinDefault[] pins = null;
        /**
         * The field value is (register >> bit) & mask, so the mask applies to the already shifted
         * value; for example bit 2, mask 1 and register 0x04 give 1, which selects pins[1].
         */
        public long mask = 0;
        public long bit = 0;
        /**
         * Last field value applied, compared on each register change so that fields which did not
         * change are left alone.
         */
        public long prevVal = 0;
        
        public RemapDescriptor(PinVirtual vPin, PinDefault[] pins, long mask, long bit) {
            this.vPin = vPin;
            this.pins = pins;
            this.mask = mask;
            this.bit = bit;
        }
    }
    
    /**
     * Watches one APFCON register and re-evaluates every descriptor in its list whenever the
     * register value changes.
     */
    protected class ADFCONObserver implements SFR.SFRObserver {
        /**
         * Whole-register value last seen; a notification carrying the same value skips the
         * descriptor scan.
         */
        protected long prevVal = 0;
        protected SFR sfr = null;
        protected ArrayList<RemapDescriptor> remaps = null;
        
        public ADFCONObserver(SFR sfr, ArrayList<RemapDescriptor> remaps) {
            this.sfr = sfr;
            this.prevVal = sfr.read();
            this.remaps = remaps;
        
            // Start out mapped
            for (RemapDescriptor remap : remaps) {
                // Applies the current register value immediately, so each virtual pin is connected
                // to its selected pad before any write happens; a null entry for that value leaves
                // the virtual pin unmapped.
                remap.prevVal = (sfr.read() >> (int)remap.bit) & remap.mask;
                if (remap.pins[(int)remap.prevVal] != null)
                    remap.vPin.mapPin(remap.pins[(int)remap.prevVal]);
            }
        }
        
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Only value-change events are handled, and only when no observer of this instance is
            // already in the middle of an update.
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && updating == false) {
                updating = true;
                
                long curVal = sfr.read();
                long curSigVal = 0;
                
                // Map pin per ADFCON value
                if (curVal != prevVal) {
                    // Check for remaps
                    for (RemapDescriptor remap : remaps) {
                        // Example: the register goes from 0x00 to 0x04 with a descriptor at bit 2,
                        // mask 1, so curSigVal becomes 1, differs from prevVal 0, and pins[1] is
                        // mapped; descriptors on other bits keep their value and are skipped.
                        // prevVal is stored even when the selected entry is null.
                        curSigVal = (curVal >> (int)remap.bit) & remap.mask;
                        // Remap!
                        if (curSigVal != remap.prevVal) {
                            // Map the new pad
                            if (remap.pins[(int)curSigVal] != null)
                                remap.vPin.mapPin(remap.pins[(int)curSigVal]);
                            // Persist value
                            remap.prevVal = curSigVal;
                        }
                    }
                    // Persist SFR cur value
                    prevVal = curVal;
                }
                // Cleared after the scan so that later changes are processed again.
                updating = false;
            }
        }
    }
    
	public PPS(String name) {
        super(name);
    }

	/**
	 * Runs two passes over the APFCON registers. The first must finish before the second, because
	 * it sets the hasPxA flags the second reads and renames signals to the name-plus-index form
	 * addRemapDescriptor looks up.
	 */
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds , pd);

        SimulatorDataStore.PinDesc pinDesc = null;
        Processor processor = dataStore.getProcessor();
        SFRSet sfrSet = null;
        SFR sfr = null;
        String signalName = null;
        
        ArrayList<RemapDescriptor> remaps = null;
                
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        
        // Find APFCON SFRs
        ArrayList<SimulatorDataStore.SFRDesc> sfrs = dataStore.getSFRsMatchingPattern("APFCON[0-9]?", null);

        // Without matching registers, no virtual pins, descriptors or observers are created.
        if (sfrs != null) {
            // Pre-process for special cases
            for (SimulatorDataStore.SFRDesc sfrDesc : sfrs) {
                for (SimulatorDataStore.SFRFieldDesc sfrFieldDesc : sfrDesc) {
                    // Example: field RXDTSEL becomes RXDT, which leads to both RX and DT being
                    // processed, and the COG1 field names are translated to differently named
                    // signals; any other field is used as the signal name once SEL is removed.
                    signalName = sfrFieldDesc.getName();

                    // Remove the PPS naming structure
                    signalName = signalName.replace("SEL","");

                    // For each pin
                    for (int p = 0; p < dataStore.getNumPins(); p++) {
                        // We want to grab the PPS signal descriptor for the bit field
                        pinDesc = dataStore.getPinDesc(p);

                        // Special cases
                        if (signalName.equalsIgnoreCase("RXDT")) {
                            manipulatePins(pinDesc, "RX");
                            manipulatePins(pinDesc, "DT");
                        } else if (signalName.equalsIgnoreCase("TXCK")) {
                            manipulatePins(pinDesc, "TX");
                            manipulatePins(pinDesc, "CK");
                        } else if (signalName.equalsIgnoreCase("COG1O0")) {
                            manipulatePins(pinDesc, "COG1OUT0");
                        } else if (signalName.equalsIgnoreCase("COG1O1")) {
                            manipulatePins(pinDesc, "COG1OUT1");
                        } else if (signalName.equalsIgnoreCase("COG1F")) {
                            manipulatePins(pinDesc, "COG1FLT");
                        } else {
                            // Every pin is visited because each candidate pad carries its own copy
                            // of the signal, renamed with its own PPS index.
                            manipulatePins(pinDesc, signalName);
                        }
                    }

                    // Add a new virtual signal pin
                    addNewVirtualPin(signalName);
                }
            } // Pre-processor
            
            // For each APFCON sfr found..
            for (SimulatorDataStore.SFRDesc sfrDesc : sfrs) {
                // A remap descriptor is for one APFCON SFR only
                remaps = new ArrayList();

                // Get the SFR
                sfr = sfrSet.getSFR(sfrDesc.getName());
                
                // For each field in the SFR
                for (SimulatorDataStore.SFRFieldDesc sfrFieldDesc : sfrDesc) {
                    // The same name translation as the first pass applies here, plus the CCPn
                    // fields, which also get a PxA descriptor when the first pass found that
                    // signal.
                    signalName = sfrFieldDesc.getName();
                    
                    // Remove the PPS naming structure
                    signalName = signalName.replace("SEL","");
                    
                    // Special cases
                    if (signalName.equalsIgnoreCase("RXDT")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "RX");
                        addRemapDescriptor(remaps, sfrFieldDesc, "DT");
                    } else if (signalName.equalsIgnoreCase("TXCK")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "TX");
                        addRemapDescriptor(remaps, sfrFieldDesc, "CK");
                    } else if (signalName.equalsIgnoreCase("COG1O0")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "COG1OUT0");
                    } else if (signalName.equalsIgnoreCase("COG1O1")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "COG1OUT1");
                    } else if (signalName.equalsIgnoreCase("COG1F")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "COG1FLT");
                    } else if (signalName.equalsIgnoreCase("CCP1")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "CCP1");
                        if (hasP1A)
                            addRemapDescriptor(remaps, sfrFieldDesc, "P1A");
                    } else if (signalName.equalsIgnoreCase("CCP2")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "CCP2");
                        if (hasP2A)
                            addRemapDescriptor(remaps, sfrFieldDesc, "P2A");
                    } else if (signalName.equalsIgnoreCase("CCP3")) {
                        addRemapDescriptor(remaps, sfrFieldDesc, "CCP3");
                        if (hasP3A)
                            addRemapDescriptor(remaps, sfrFieldDesc, "P3A");
                    } else {
                        addRemapDescriptor(remaps, sfrFieldDesc, signalName);
                    }
                }

                // An observer is attached only when the register exists in the SFR set and at
                // least one field produced a descriptor; registers with no remappable signals get
                // none.
                if (sfr != null && remaps != null && remaps.size() > 0) {
                    // Build an observer for each APFCON that will map the pins when it changes
                    sfr.addObserver(new ADFCONObserver(sfr,remaps));
                }
            } // For each APFCON
        } // If APFCON Exists
	}

    /**
     * Renames the named signal on one pin to its name followed by its PPS index, so CCP1 with
     * index 0 becomes CCP10. On a pin with CCPn, a PxA signal is renamed PxA1 when its index is 1
     * and PxA0 for any other index, and the matching hasPxA flag is set. Pins without the signal
     * are left unchanged.
     */
    protected void manipulatePins(SimulatorDataStore.PinDesc pinDesc, String signalName) {
        SimulatorDataStore.SignalDesc signalDesc = pinDesc.getSignalDesc(signalName);
        // If the signals match
        if (signalDesc != null) {
            // Rename the PPS signal
            signalDesc.setName(signalName + signalDesc.getPPSVal());
            // Rename the PxA counterpart
             if (signalName.equalsIgnoreCase("CCP1")) {
                signalDesc = pinDesc.getSignalDesc("P1A");
                if (signalDesc != null) {
                    hasP1A = true;
                    if (signalDesc.getPPSVal() == 1)
                        signalDesc.setName("P1A1");
                    else
                        signalDesc.setName("P1A0");
                }
            } if (signalName.equalsIgnoreCase("CCP2")) {
                signalDesc = pinDesc.getSignalDesc("P2A");
                if (signalDesc != null) {
                    hasP2A = true;
                    if (signalDesc.getPPSVal() == 1)
                        signalDesc.setName("P2A1");
                    else
                        signalDesc.setName("P2A0");
                }
            } if (signalName.equalsIgnoreCase("CCP3")) {
                signalDesc = pinDesc.getSignalDesc("P3A");
                if (signalDesc != null) {
                    hasP3A = true;
                    if (signalDesc.getPPSVal() == 1)
                        signalDesc.setName("P3A1");
                    else
                        signalDesc.setName("P3A0");
                }
            }
        }
    }
    
    /**
     * Registers one INPUT virtual pin descriptor per signal the field selects, using the same name
     * translation as init. For CCPn fields, a PxA virtual pin is added only if manipulatePins
     * already set the matching flag, which is why init calls this after its pin loop.
     */
    protected void addNewVirtualPin(String signalName) {
        // Add a new virtual signal pin
        if (signalName.equalsIgnoreCase("RXDT")) {
            dataStore.addVirtualPinDesc("RX", Pin.IOType.INPUT, 0, 0);
            dataStore.addVirtualPinDesc("DT", Pin.IOType.INPUT, 0, 0);
        } else if (signalName.equalsIgnoreCase("TXCK")) {
            dataStore.addVirtualPinDesc("TX", Pin.IOType.INPUT, 0, 0);
            dataStore.addVirtualPinDesc("CK", Pin.IOType.INPUT, 0, 0);
        } else if (signalName.equalsIgnoreCase("COG1O0")) {
            dataStore.addVirtualPinDesc("COG1OUT0", Pin.IOType.INPUT, 0, 0);
        } else if (signalName.equalsIgnoreCase("COG1O1")) {
            dataStore.addVirtualPinDesc("COG1OUT1", Pin.IOType.INPUT, 0, 0);
        } else if (signalName.equalsIgnoreCase("COG1F")) {
            dataStore.addVirtualPinDesc("COG1FLT", Pin.IOType.INPUT, 0, 0);
        } else if (signalName.equalsIgnoreCase("CCP1")) {
            dataStore.addVirtualPinDesc("CCP1", Pin.IOType.INPUT, 0, 0);
            if (hasP1A)
                dataStore.addVirtualPinDesc("P1A", Pin.IOType.INPUT, 0, 0);
                
        } else if (signalName.equalsIgnoreCase("CCP2")) {
            dataStore.addVirtualPinDesc("CCP2", Pin.IOType.INPUT, 0, 0);
            if (hasP2A)
                dataStore.addVirtualPinDesc("P2A", Pin.IOType.INPUT, 0, 0);
        } else if (signalName.equalsIgnoreCase("CCP3")) {
            dataStore.addVirtualPinDesc("CCP3", Pin.IOType.INPUT, 0, 0);
            if (hasP3A)
                dataStore.addVirtualPinDesc("P3A", Pin.IOType.INPUT, 0, 0);
        } else {
            dataStore.addVirtualPinDesc(signalName, Pin.IOType.INPUT, 0, 0);
        }
    }
    
    /**
     * Builds a descriptor only when the pin set holds both a virtual pin with the bare signal name
     * and at least one pad named with a suffix from 0 to 3; otherwise the list is left unchanged.
     * Missing pads stay null in the array, so a field value selecting one of them maps nothing.
     */
    protected void addRemapDescriptor(ArrayList<RemapDescriptor> remaps, SimulatorDataStore.SFRFieldDesc sfrFieldDesc, String signalName) {
        RemapDescriptor remapDesc = null;
        // There will be only one vPin to grab for remapping
        PinVirtual vPin = ((PinVirtual)pinSet.getPin(signalName));
        PinDefault[] pins = new PinDefault[MAX_PHYS_PINS];
        Boolean pinFound = false;
        
        // Get all the pins on the list to add
        for (int p = 0; p < MAX_PHYS_PINS; p++) {
            // Example: for signal RX the lookups are RX0, RX1, RX2 and RX3.
            pins[p] = (PinDefault)pinSet.getPin(signalName + p);
            if (pins[p] != null)
                pinFound = true;
        }
                            
        // If we got both a virtual pad and at least one physical pad from the processor
        if (vPin != null && pinFound == true) {
            // Create a remap descriptor for that pad
            remapDesc = new RemapDescriptor(vPin,pins,sfrFieldDesc.getMask(),sfrFieldDesc.getBit());
        } else { 
            remapDesc = null;
        }

        // If remapping is possible
        if (remapDesc != null) {
            // Add the remap to the list
            remaps.add(remapDesc);
        }
    }
}
