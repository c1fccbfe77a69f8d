/*
 * Routes one of up to eight negative-input pins of a simulated PIC16 comparator to the components
 * it feeds, carrying that pin's analog value. initializeComparatorComponent uses cCompInput to
 * choose the register field and bit mask that hold the channel number. It attaches an observer to
 * COMPXCON1 or COMPXCON and loads the VIN0- to VIN7- pins into a map keyed 0 to 7.
 * COMPCON1Observer and CxINmObserver fill the shared cCompUpdateEvent and call
 * updateComparatorComponent, which decodes the channel and the CIS switch. When either changes,
 * handleSelectionChanges moves the pin observer to the newly selected pin, and any changed value
 * is sent to every feedTo component as a type-2 event.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComparatorInputSelect implements ComparatorIntermoduleInterface {

    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected PeripheralDefault cPeriphDefault;
    ComparatorConfiguration cCompConfig;
    /**
     * Watches COMPXCON; created and registered only for input kinds whose channel field has no
     * COMPXCON1 register.
     */
    protected COMPCONObserver cCOMPxCONObserver;
    /**
     * Reentrancy guard for the COMPXCON observer: false while an update is being handled, so a
     * nested notification from the same register is ignored.
     */
    protected boolean cCanAccessCOMPCON;
    protected SFR cSfrCMCON;
    /**
     * Watches COMPXCON1; registered instead of the COMPXCON observer for input kinds 0, 2 and 3.
     */
    protected COMPCON1Observer cCOMPxCON1Observer;
    protected boolean cCanAccessCOMPCON1;
    protected SFR cSfrCMCON1;
    /**
     * Pin currently selected as the negative input; the only pin that carries cCxINmObserver, and
     * it is removed from the previous pin before a new one is chosen.
     */
    protected Pin cPinCxINm;
    protected Pin cPinCxIN0m;
    protected Pin cPinCxIN1m;
    protected Pin cPinCxIN2m;
    protected Pin cPinCxIN3m;
    protected Pin cPinCxIN4m;
    protected Pin cPinCxIN5m;
    protected Pin cPinCxIN6m;
    protected Pin cPinCxIN7m;

    /**
     * Channel number to pin, keys 0 to 7; a pin whose lookup failed is stored as null, so
     * selecting that channel yields no observed pin and a value of 0.0.
     */
    protected Map<Integer, Pin> cPinCxINMap;

    protected CxINmObserver cCxINmObserver;
    protected boolean cCanAccessCxINm;
    /**
     * Shift and mask that extract the channel number from the register value: mode = (value &
     * mask) >>> bitNum.
     */
    protected long cBitNumCxCM;
    protected long cBitMaskCxCM;
    /**
     * Bit position of the CIS switch in COMPXCON; the mask stays 0 when the input kind has no
     * switch, and that disables reading it.
     */
    protected long cBitNumCxIS;
    protected long cBitMaskCxIS;

    /**
     * One event object reused by both observers; each sets only its own fields, so the others keep
     * their last values.
     */
    protected ComparatorUpdateEvent cCompUpdateEvent;

    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;

    /**
     * Last value sent downstream; a new value is forwarded only when it differs from this.
     */
    protected double cCxINmPinValue;
    /**
     * Starts at -1, which no masked field value can equal, so the first register update always
     * counts as a selection change.
     */
    protected long cLastMode;
    protected boolean cLastSwitch;

    public ComparatorInputSelect(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;
        cCOMPxCON1Observer = null;
        cCxINmObserver = null;
        cCxINmPinValue = 0.0;
        // Unlike the decoded mode, cLastSwitch can match its first decoded value. If CIS is clear
        // and the mode equals the -1 start, no change is seen; that case cannot arise from a
        // register read.
        cLastMode = -1;
        cLastSwitch = false;
        cSfrCMCON = null;
        cSfrCMCON1 = null;
        cCanAccessCOMPCON = true;
        cCanAccessCOMPCON1 = true;
        cCanAccessCxINm = true;
    }

    protected class COMPCONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // Skips the event when this observer is already inside an update; the finally block
            // reopens the guard even if the update throws.
            if (cCanAccessCOMPCON) {
                try {
                    cCanAccessCOMPCON = false;
                    switch (event) {

                    }
                } finally {
                    cCanAccessCOMPCON = true;
                }
            }
        }
    }

    protected class COMPCON1Observer implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessCOMPCON1) {
                try {
                    cCanAccessCOMPCON1 = false;
                    switch (event) {

                        case SFR_CHANGED:

                            // Type 1 makes updateComparatorComponent decode the channel from
                            // cSfrValue.
                            cCompUpdateEvent.cEventType = 1; // CMCON1 changed
                            cCompUpdateEvent.cSfrValue = cSfrCMCON1.read();
                            updateComparatorComponent(cCompUpdateEvent, false);
                            break;
                    }
                } finally {
                    cCanAccessCOMPCON1 = true;
                }
            }
        }
    }

    protected class CxINmObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            // Guard against reentry: if forwarding the value makes this pin report a change again,
            // the nested call is dropped.
            if (cCanAccessCxINm) {
                try {
                    cCanAccessCxINm = false;
                    switch (event) {

                        case PIN_CHANGED:

                            // Type 2 makes updateComparatorComponent take cPinAnalogValue as the
                            // new value and leave the selection as it is.
                            cCompUpdateEvent.cEventType = 2; // input pin changed
                            cCompUpdateEvent.cPinAnalogValue = cPinCxINm.getAnalogValue();
                            updateComparatorComponent(cCompUpdateEvent, false);
                            break;
                    }
                } finally {
                    cCanAccessCxINm = true;
                }
            }
        }
    }

    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig,
            ArrayList<ComparatorIntermoduleInterface> feedFrom,
            ArrayList<ComparatorIntermoduleInterface> feedTo,
            boolean internalUpdate) {
        boolean useCon1 = false;
        cCompConfig = compConfig;
        cFeedFrom = feedFrom;
        cFeedTo = feedTo;
        String CXCM = null;
        String CXIS = null;

        cBitNumCxCM = 0x00;
        cBitMaskCxCM = 0x00;
        cBitNumCxIS = 0x00;
        cBitMaskCxIS = 0x00;
        // Each input kind sets which register field holds the channel and its width. For example,
        // 0x01 gives channels 0 to 1, 0x03 gives 0 to 3 and 0x07 gives 0 to 7. Kinds not listed
        // leave every mask at 0 and attach no register observer.
        switch (cCompConfig.cCompInput) {
            case 0: // C1IN0-/C2IN0-
                // Kinds 0, 2 and 3 keep their channel field in COMPXCON1; all other listed kinds
                // use COMPXCON.
                useCon1 = true;
                CXCM = "C" + cCompConfig.cCompNumber + "NCH0";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x01 << 0x00);
                CXIS = null;
                break;

            case 2: // C1IN0-/C2IN0- , C1IN1-/C2IN1-                      
                useCon1 = true;
                CXCM = "C" + cCompConfig.cCompNumber + "NCH0";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 3:// C1IN0-/C2IN0- , C1IN1- , C1IN2-/C2IN2- , C1IN3-                     
                useCon1 = true;
                CXCM = "C" + cCompConfig.cCompNumber + "NCH0";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x07 << 0x00);
                CXIS = null;
                break;

            case 4: // ANx / VBG                      
                CXCM = "CMCH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x01 << 0x00);
                CXIS = null;
                break;

            case 5: // C1IN+/C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                CXCM = "CM";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x07 << 0x00);
                CXIS = "CIS";
                break;

            case 7: // C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                CXCM = "CM";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x07 << 0x00);
                CXIS = "CIS";
                break;

            case 8:  //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
            case 9:  //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
            case 10: //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
                CXCM = "CM";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x07 << 0x00);
                CXIS = "CIS";
                break;

            case 11: //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
                CXCM = "CM";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x07 << 0x00);
                CXIS = "CIS";
                break;

            case 12:// C1IN0-/C2IN0- , C1IN1-//C2IN1- , C1IN2-/C2IN2- , C1IN3-/C2IN3-                    
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 13:// C1IN2-/C2IN2- , C2IN3-/C2IN3-                    
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;
            case 14:// C1IN2-/C2IN2- , C1IN3-/C2IN3-                    
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 15:// C1IN0-/C2IN0- , C1IN1-/C2IN1-  , C1IN2-/C2IN2- , C1IN3-/C2IN3-                    
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 16: // C1IN+/C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                CXCM = "CM";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x07 << 0x00);
                CXIS = "CIS";
                break;

            case 17: /// C1IN1-/C2IN1- , C1IN2-/C2IN2- , C1IN3-/C2IN3                
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 18: /// C1IN1- , C1IN2- , C1IN3-                
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 19: // C1IN+/C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                CXCM = "CM";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x07 << 0x00);
                CXIS = "CIS";
                break;

            case 20: // C1IN1-/C2IN1- , C1IN3-/C2IN3-  
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 21: // C1IN1- , C1IN3-
                CXCM = "C" + cCompConfig.cCompNumber + "CH";
                cBitNumCxCM = 0x00;
                cBitMaskCxCM = (0x03 << 0x00);
                CXIS = null;
                break;

            case 22: // CPREF
                CXCM = "CPREF";
                // The channel field sits at bit 1 for kinds 22 to 24. For example, a register
                // value of 0x03 gives (0x03 & 0x02) >>> 1 = 1, which selects VIN1-.
                cBitNumCxCM = 0x01;
                cBitMaskCxCM = (0x01 << 0x01);
                CXIS = null;
                break;

            case 23: // CxPREF
                CXCM = "C" + cCompConfig.cCompNumber + "PREF";
                cBitNumCxCM = 0x01;
                cBitMaskCxCM = (0x01 << 0x01);
                CXIS = null;
                break;


            case 24: // C1IN+ , CxIN
                CXCM = "C" + cCompConfig.cCompNumber + "PREF1";
                cBitNumCxCM = 0x01;
                cBitMaskCxCM = (0x01 << 0x01);
                // For kind 24 the second reference field plays the role of the CIS switch and is
                // read from COMPXCON like CIS.
                CXIS = "C" + cCompConfig.cCompNumber + "PREF2";
                break;

        }
        if (CXCM != null) {

            if (useCon1) {
                cSfrCMCON1 = cCompConfig.getSFRFromKey("COMPXCON1");
                cCOMPxCON1Observer = new COMPCON1Observer();
                cSfrCMCON1.addObserver(cCOMPxCON1Observer);
                cCanAccessCOMPCON1 = true;
            } else {

                cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
                cCOMPxCONObserver = new COMPCONObserver();
                cSfrCMCON.addObserver(cCOMPxCONObserver);
                cCanAccessCOMPCON = true;
            }
            if (CXIS != null) {
                // Looks up where the switch field sits in COMPXCON; this is used only when a
                // switch name was set.
                cBitNumCxIS = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXIS);
                cBitMaskCxIS = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXIS);
            }
        }

        // Each pin lookup that throws leaves that pin null instead of stopping setup, so devices
        // with fewer inputs still initialise.
        try {
            cPinCxIN0m = cCompConfig.getPinFromKey("VIN0-");
        } catch (Exception e) {
            cPinCxIN0m = null;
        }
        try {
            cPinCxIN1m = cCompConfig.getPinFromKey("VIN1-");
        } catch (Exception e) {
            cPinCxIN1m = null;
        }
        try {
            cPinCxIN2m = cCompConfig.getPinFromKey("VIN2-");
        } catch (Exception e) {
            cPinCxIN2m = null;
        }
        try {
            cPinCxIN3m = cCompConfig.getPinFromKey("VIN3-");
        } catch (Exception e) {
            cPinCxIN3m = null;
        }
        try {
            cPinCxIN4m = cCompConfig.getPinFromKey("VIN4-");
        } catch (Exception e) {
            cPinCxIN4m = null;
        }
        try {
            cPinCxIN5m = cCompConfig.getPinFromKey("VIN5-");
        } catch (Exception e) {
            cPinCxIN5m = null;
        }
        try {
            cPinCxIN6m = cCompConfig.getPinFromKey("VIN6-");
        } catch (Exception e) {
            cPinCxIN6m = null;
        }
        try {
            cPinCxIN7m = cCompConfig.getPinFromKey("VIN7-");
        } catch (Exception e) {
            cPinCxIN7m = null;
        }

        // VIN0- is the selected pin at first, but no pin observer is attached until the first
        // selection change.
        cPinCxINm = cPinCxIN0m;
        cPinCxINMap = new HashMap<Integer, Pin>();
        cPinCxINMap.put(0, cPinCxIN0m);
        cPinCxINMap.put(1, cPinCxIN1m);
        cPinCxINMap.put(2, cPinCxIN2m);
        cPinCxINMap.put(3, cPinCxIN3m);
        cPinCxINMap.put(4, cPinCxIN4m);
        cPinCxINMap.put(5, cPinCxIN5m);
        cPinCxINMap.put(6, cPinCxIN6m);
        cPinCxINMap.put(7, cPinCxIN7m);

        cCompUpdateEvent = new ComparatorUpdateEvent();
    }

    /**
     * Must run after initializeComparatorComponent, which sets cCompConfig, cFeedTo and the masks
     * this method uses.
     */
    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
        //if compConfig is disabled, return.. no update.
        if (cCompConfig.getGateReference().getState() == 1) {
            // Gate reference state 1 means no update: the stored mode, switch and value all stay
            // as they were.
            return;
        }

        // Starts from the last mode, switch and value, so a pin event keeps the selection and a
        // register event keeps the value unless the selection changes.
        long mode = cLastMode;
        boolean cisSwitch = cLastSwitch;
        double newValue = cCxINmPinValue;
        switch (compUpdateEvent.cEventType) {
            case 0: // CMCON changed
            case 1: // CMCON1 changed
                // Example for kind 3 (mask 0x07, shift 0): a register value of 0x0A gives 0x0A &
                // 0x07 = 2, which selects VIN2-.
                mode = ((compUpdateEvent.cSfrValue & cBitMaskCxCM) >>> (int) cBitNumCxCM);
                if (cBitMaskCxIS != 0x00) {
                    // The switch is read from the live COMPXCON register, not from cSfrValue, even
                    // when the event came from COMPXCON1.
                    cisSwitch = cSfrCMCON.isBitSet(cBitNumCxIS);
                }
                break;
            case 2: // input pin changed
                newValue = compUpdateEvent.cPinAnalogValue;
                break;

        }
        // A change of either the channel or the switch reselects the pin. The value it returns
        // replaces any value from the event, and it may be 0.0 when nothing is read.
        if ((mode != cLastMode) || (cisSwitch != cLastSwitch)) {

            newValue = handleSelectionChanges((int) mode, cisSwitch);
            cLastMode = mode;
            cLastSwitch = cisSwitch;
        }
        // Exact double comparison: a pin event with the same analog value sends nothing
        // downstream.
        if (newValue != cCxINmPinValue) {
            cCxINmPinValue = newValue;

            for (ComparatorIntermoduleInterface f : cFeedTo) {
                // Each downstream component gets its own type-2 event with this comparator's
                // number and the new value, and the caller's internalUpdate flag is passed on.
                f.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber,
                        2, cCxINmPinValue),
                        internalUpdate);
            }
        }
    }

    /**
     * Returns the analog value of the newly selected pin, or 0.0 when no pin is selected or the
     * mode is one where the value is not read.
     */
    protected double handleSelectionChanges(int mode, boolean cisSwitch) {
        double newValue = 0.0;
        boolean getValue = true;

        // Takes the observer off the old pin before cPinCxINm is replaced, so only the selected
        // pin reports changes. The observer is created once, on the first call.
        if (cCxINmObserver != null) {
            if (cPinCxINm != null) {
                cPinCxINm.removeObserver(cCxINmObserver);
            }
        } else {
            cCxINmObserver = new CxINmObserver();
        }

        switch (cCompConfig.cCompInput) {
            case 0: // C1IN0-/C2IN0-
                // The channel number is used directly as the map key, so a mode with no pin behind
                // it gives null.
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 2: // C1IN0-/C2IN0- , C1IN1-/C2IN1-                      
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 3:// C1IN0-/C2IN0- , C1IN1- , C1IN2-/C2IN2- , C1IN3-                     
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 4: // ANx / VBG                      
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 5: // C1IN+/C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                // Modes 5 and 6 with the switch set select VIN1-; every other combination selects
                // VIN0-. In modes 0 and 7 the pin is chosen but neither observed nor read, so 0.0
                // is returned.
                if (((mode == 5) || (mode == 6)) && cisSwitch) {
                    cPinCxINm = cPinCxINMap.get(1);

                } else {
                    cPinCxINm = cPinCxINMap.get(0);
                }
                if ((mode == 0) || (mode == 7)) {
                    getValue = false;
                }

                break;

            case 7: // C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                if (((mode == 5) || (mode == 6)) && cisSwitch) {
                    cPinCxINm = cPinCxINMap.get(1);

                } else {
                    cPinCxINm = cPinCxINMap.get(0);
                }
                if ((mode == 0) || (mode == 7)) {
                    getValue = false;
                }

                break;

            case 8:  //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
            case 9:  //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
                if ((mode == 2) && cisSwitch) {
                    cPinCxINm = cPinCxINMap.get(1);

                } else {
                    cPinCxINm = cPinCxINMap.get(0);
                }
                if ((mode == 0) || (mode == 7)) {
                    getValue = false;
                }

                break;

            case 10: //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
                // Kind 10 allows VIN1- in modes 1 and 2, and also leaves mode 5 unread.
                if (((mode == 1) || (mode == 2)) && cisSwitch) {
                    cPinCxINm = cPinCxINMap.get(1);

                } else {
                    cPinCxINm = cPinCxINMap.get(0);
                }
                if ((mode == 0) || (mode == 5) || (mode == 7)) {
                    getValue = false;
                }

                break;

            case 11: //C1IN+ , C2IN+ , C1IN- , CIS=1, CIS=0
                // Kind 11 behaves like kind 10 for comparator 1 and like kinds 8 and 9 for any
                // other comparator number.
                if (cCompConfig.cCompNumber == 1) {
                    if (((mode == 1) || (mode == 2)) && cisSwitch) {
                        cPinCxINm = cPinCxINMap.get(1);

                    } else {
                        cPinCxINm = cPinCxINMap.get(0);
                    }
                    if ((mode == 0) || (mode == 5) || (mode == 7)) {
                        getValue = false;
                    }
                } else {
                    if ((mode == 2) && cisSwitch) {
                        cPinCxINm = cPinCxINMap.get(1);

                    } else {
                        cPinCxINm = cPinCxINMap.get(0);
                    }
                    if ((mode == 0) || (mode == 7)) {
                        getValue = false;
                    }
                }

                break;

            case 12:// C1IN0-/C2IN0- , C1IN1-//C2IN1- , C1IN2-/C2IN2- , C1IN3-/C2IN3- 
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 13:// C1IN2-/C2IN2- , C2IN3-/C2IN3-   
                cPinCxINm = cPinCxINMap.get(mode);
                break;
            case 14:// C1IN2-/C2IN2- , C1IN3-/C2IN3-  
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 15:// C1IN0-/C2IN0- , C1IN1-/C2IN1-  , C1IN2-/C2IN2- , C1IN3-/C2IN3–  
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 16: // C1IN+/C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                if (((mode == 5) || (mode == 6)) && cisSwitch) {
                    cPinCxINm = cPinCxINMap.get(1);

                } else {
                    cPinCxINm = cPinCxINMap.get(0);
                }
                if ((mode == 0) || (mode == 7)) {
                    getValue = false;
                }

                break;

            case 17: /// C1IN1-/C2IN1- , C1IN2-/C2IN2- , C1IN3-/C2IN3                
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 18: /// C1IN1- , C1IN2- , C1IN3-                
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 19: // C1IN+/C2IN+ , C1IN-, C1IN- , CIS=1, CIS=0
                // RA0 / RE2
                if (cCompConfig.cCompNumber == 1) {
                    if ((mode == 6) && cisSwitch) {
                        cPinCxINm = cPinCxINMap.get(1);

                    } else {
                        cPinCxINm = cPinCxINMap.get(0);
                    }
                    if ((mode == 0) || (mode == 7)) {
                        getValue = false;
                    }

                } else {
                    // RA1 / RE2
                    if ((mode == 6) && cisSwitch) {
                        cPinCxINm = cPinCxINMap.get(1);

                    } else {
                        cPinCxINm = cPinCxINMap.get(0);
                    }
                    // For comparators other than 1, mode 1 is also left unread.
                    if ((mode == 0) || (mode == 1) || (mode == 7)) {
                        getValue = false;
                    }
                }

                break;

            case 20: // C1IN1-/C2IN1- , C1IN3-/C2IN3-  
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 21: // C1IN1- , C1IN3-
                cPinCxINm = cPinCxINMap.get(mode);
                break;
            case 22: // CPREF
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 23: // CxPREF
                cPinCxINm = cPinCxINMap.get(mode);
                break;

            case 24: // C1IN+ , CxIN
                // Kind 24 with channel 0 and the switch set selects VIN2-. Otherwise the channel
                // bit picks VIN0- or VIN1-.
                if (mode == 0) {
                    if (cisSwitch) {
                        cPinCxINm = cPinCxINMap.get(2);
                    } else {
                        cPinCxINm = cPinCxINMap.get(mode);
                    }
                } else {

                    cPinCxINm = cPinCxINMap.get(mode);
                }

                break;

        }
        // Only a selected pin in a mode that is read gets the observer and supplies a value. In
        // every other case the 0.0 default is returned.
        if ((cPinCxINm != null) && getValue) {
            cPinCxINm.addObserver(cCxINmObserver);
            newValue = cPinCxINm.getAnalogValue();
        }

        return newValue;
    }

    /**
     * Empty body: nothing set up by initializeComparatorComponent is undone by this call.
     */
    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
    }

}
