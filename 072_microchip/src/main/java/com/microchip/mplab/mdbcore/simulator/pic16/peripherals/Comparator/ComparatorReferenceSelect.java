/*
 * Simulates the reference-input selector of one PIC16 comparator. It reads a selection field from
 * a comparator control register, maps the decoded mode to either a fixed voltage or one of up to
 * four reference pins, and pushes the resulting analog value to downstream comparator components.
 * initializeComparatorComponent must run first: it locates the field, registers an observer on the
 * register that holds it, and looks up the pins. The observers then call
 * updateComparatorComponent, which reselects the source only when the mode changes and forwards a
 * value only when it differs.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComparatorReferenceSelect implements ComparatorIntermoduleInterface
{
    /* System Data Members */
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected PeripheralDefault cPeriphDefault;
    /* local comparator max SFR and Pin Configuration */
    ComparatorConfiguration cCompConfig;
    /* Comparator Configuration SFRs and Bits */
    protected COMPCONObserver cCOMPxCONObserver;
    /**
     * Reentrancy guard for COMPCONObserver, as cCanAccessCOMPCON1 is for COMPCON1Observer. Each is
     * cleared while its handler runs, so a notification raised during handling is dropped.
     */
    protected boolean cCanAccessCOMPCON;
    /**
     * COMPXCON register. initializeComparatorComponent assigns it only when the selection field is
     * not a PCH field. handleSelectionChanges also reads it for the CIS bit under layout 9.
     */
    protected SFR cSfrCMCON;
    protected COMPCON1Observer cCOMPxCON1Observer;
    protected boolean cCanAccessCOMPCON1;
    /**
     * COMPXCON1 register, assigned only for the PCH-based reference inputs 0, 2 and 3.
     */
    protected SFR cSfrCMCON1;
    /* Comparator reference Pins */
    protected Pin cPinCxINp;
    /**
     * Candidate reference pins, one per VIN0REF+ to VIN3REF+ key. Each stays null when its lookup
     * throws.
     */
    protected Pin cPinCxIN0p;
    protected Pin cPinCxIN1p;
    protected Pin cPinCxIN2p;
    protected Pin cPinCxIN3p;
    /**
     * Maps selection indexes 0 to 3 to the candidate pins. handleSelectionChanges looks up pins
     * here by index.
     */
    protected Map<Integer, Pin> cPinCxINRefMap;
    /**
     * Single pin observer instance. handleSelectionChanges creates it on its first call and moves
     * it between reference pins as the selection changes.
     */
    protected CxINpObserver cCxINpObserver;
    /**
     * Reentrancy guard for CxINpObserver. It is cleared while a pin event is handled, so nested
     * notifications from the pin are ignored.
     */
    protected boolean cCanAccessCxINp;
    /* Comparator Input Source Selection SFR field Bits in piecewise format */
    protected long cBitNumCxRef;
    /**
     * Width mask of the selection field. The mode is read as (register >>> cBitNumCxRef) &
     * cBitMaskCxRef, so a mask of 0 makes every decoded mode 0.
     */
    protected long cBitMaskCxRef;
    /* Comparator Update Event */
    protected ComparatorUpdateEvent cCompUpdateEvent;
    /* Intermodule Connections */
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    /**
     * Downstream components that receive a type-3 event carrying the new reference value whenever
     * it changes. The list given to initializeComparatorComponent is stored by reference.
     */
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
    /* other internal variables */
    protected double cCxINpPinRefValue;
    /**
     * Last decoded mode. It starts at -1, which no masked field value can equal, so the first
     * register event always runs handleSelectionChanges.
     */
    protected long cLastMode;
    protected int cRefSelect;

    /**
     * Stores the simulator handles and leaves the component inert: no observers, all guards open,
     * reference value 0.0 and last mode -1. Nothing is wired until initializeComparatorComponent
     * runs.
     */
    public ComparatorReferenceSelect(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef)
    {
        /* Initialize system data members */
        this.cDataStore = dStore;
        this.cPeriphDesc = pDesc;
        this.cPeriphDefault = pDef;
        /* Initialize Comparator Sub-Component System Resource Holders */
        cCOMPxCONObserver = null;
        cCOMPxCON1Observer = null;
        cCxINpObserver = null;
        cCxINpPinRefValue = 0.0;
        cLastMode = -1;
        cRefSelect = 0;
        cSfrCMCON = null;
        cSfrCMCON1 = null;
        cCanAccessCOMPCON = true;
        cCanAccessCOMPCON1 = true;
        cCanAccessCxINp = true;
    }

    /**
     * Observer that initializeComparatorComponent attaches to COMPXCON when the selection field is
     * not a PCH field.
     */
    protected class COMPCONObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            // Skips the event if this observer is already handling one. The finally block reopens
            // the guard even when handling throws.
            if (cCanAccessCOMPCON) {
                try {
                    cCanAccessCOMPCON = false;
                    switch (event)
                    {
                        default:
                            break;
                    }
                } finally {
                    cCanAccessCOMPCON = true;
                }
            }
        }
    }

    /**
     * Observer attached to COMPXCON1 for PCH-based fields. Each change hands the full register
     * value to updateComparatorComponent as a type-1 event.
     */
    protected class COMPCON1Observer implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {
            if (cCanAccessCOMPCON1) {
                try {
                    cCanAccessCOMPCON1 = false;
                    switch (event)
                    {   case SFR_CHANGED:   // Handle Comparator CxPCH Change
                        cCompUpdateEvent.cEventType = 1;
                        // Passes the whole register value; updateComparatorComponent shifts and
                        // masks it. The same shared event object is overwritten on every
                        // notification.
                        cCompUpdateEvent.cSfrValue = cSfrCMCON1.read();
                        // false marks the update as external. updateComparatorComponent forwards
                        // this flag unchanged to every feedTo target.
                        updateComparatorComponent(cCompUpdateEvent,false);
                        break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessCOMPCON1 = true;
                }
            }
        }
    }

    /**
     * Observer that handleSelectionChanges moves onto whichever reference pin it selects. It
     * reports the pin's analog value as a type-3 event, so updateComparatorComponent forwards the
     * value without decoding a mode.
     */
    protected class CxINpObserver implements Pin.PinObserver {
        @Override
        public void update(Pin generator, PinEvent event)
        {
            if (cCanAccessCxINp) {
                try {
                    cCanAccessCxINp = false;
                    switch (event)
                    {   case PIN_CHANGED:   // Handle Comparator Ref Pin Analog Value Change
                        cCompUpdateEvent.cEventType = 3;
                        // Reads the value from cPinCxINp, the pin the observer was last attached
                        // to, rather than from the generator argument.
                        cCompUpdateEvent.cPinAnalogValue = cPinCxINp.getAnalogValue();
                        updateComparatorComponent(cCompUpdateEvent,false);
                        break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessCxINp = true;
                }
            }
        }
    }

    /**
     * Must run before any update. It turns cCompRefInput into the register, bit position and mask
     * of the selection field, registers the matching register observer, collects the four optional
     * reference pins, and creates the shared event object.
     */
    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig,ArrayList<ComparatorIntermoduleInterface> feedFrom,ArrayList<ComparatorIntermoduleInterface> feedTo,boolean internalUpdate)
    {
        /* Initialize Comparator Sub-Component System Resource Holders */
        this.cCompConfig = compConfig;
        this.cFeedFrom = feedFrom;
        this.cFeedTo = feedTo;
        // Set only for reference inputs 0, 2 and 3, whose field lives in COMPXCON1. This choice
        // decides which register gets an observer.
        boolean useCon1 = false;
        // Field name to look up. It also acts as a flag: if it is still null after the switch, no
        // register observer is attached and the mode never changes through register events.
        String CXPR = null;
        cBitNumCxRef = 0;
        cBitMaskCxRef = 0;
        // Unlisted reference inputs fall to default, leaving position and mask at 0 and CXPR null.
        switch (cCompConfig.cCompRefInput)
        {   case 0:
                        {   // 2 bit field Useage: PCH
                            cBitMaskCxRef = 0x03;
                            useCon1 = true;
                            int count = 0;
                            // Tries the numbered name first and the unnumbered one on failure. For
                            // example, comparator 2 tries "C2PCH0" and then "C2PCH".
                            CXPR = "C" + cCompConfig.cCompNumber + "PCH" + "0";
                            // Runs at most twice. count becomes 5 on success or on the second
                            // failure, and 1 after the first failure.
                            while( count < 2 )
                            {
                                try {
                                    cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", CXPR);
                                    count = 5;
                                } catch (Exception ex) {
                                    if( count == 0 )
                                    {   // If not found, Iterate again with alternate name
                                        count++;
                                        CXPR = "C" + cCompConfig.cCompNumber + "PCH";
                                    }
                                    else
                                    {   // Give up looking
                                        // With both names missing, position 0 and mask 0 make the
                                        // decoded mode always 0 instead of propagating the error.
                                        cBitNumCxRef = 0;
                                        cBitMaskCxRef = 0;
                                        count = 5;
                                    }
                                }
                            }
                        }
                        break;
            case 2:
                        // 2 bit field Useage: PCH
                        useCon1 = true;
                        CXPR = "C" + cCompConfig.cCompNumber + "PCH" + "0";
                        // There is no catch here, so if this lookup throws, the exception leaves
                        // initializeComparatorComponent.
                        cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", CXPR);
                        cBitMaskCxRef = 0x03;
                        break;
            case 3:
                        {   // 3 bit field Useage: PCH
                            int count = 0;
                            useCon1 = true;
                            CXPR = "C" + cCompConfig.cCompNumber + "PCH" + "0";
                            while( count < 2 )
                            {
                                try {
                                    cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON1", CXPR);
                                    // The mask is set only on a successful lookup. A first failure
                                    // followed by success on the alternate name still ends with
                                    // 0x07.
                                    cBitMaskCxRef = 0x07;
                                    count = 2;
                                } catch (Exception ex) {
                                    // count becomes 1 after the first failure, which switches to
                                    // the unnumbered name. It becomes 2 after the second failure,
                                    // which ends the loop with position and mask 0.
                                    count++;
                                    if( count == 1 )
                                    {   // If not found, Iterate again with alternate name
                                        CXPR = "C" + cCompConfig.cCompNumber + "PCH";
                                    }
                                    else
                                    {   // Give up looking
                                        cBitNumCxRef = 0;
                                        cBitMaskCxRef = 0;
                                    }
                                }
                            }
                        }
                        break;
            case 4:
                        // 1 bit field Useage: CMR
                        CXPR = "CMR";
                        try {
                            // On success the next statement repeats the same CMR lookup. On
                            // failure the name becomes "C1R" regardless of the comparator number,
                            // and that second lookup has no catch.
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                        } catch (Exception ex) {
                            // CMR not found, fall back to C1R
                            CXPR = "C" + "1" + "R";
                        }
                        cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                        cBitMaskCxRef = 1;
                        break;
            case 5:
                        // 3 bit field Useage: CM
                        CXPR = "CM";
                        // The CM field is taken to start at bit 0 without a lookup. For example, a
                        // register value of 0x35 decodes as 0x35 & 0x07 = 5.
                        cBitNumCxRef = 0;
                        cBitMaskCxRef = 0x07;
                        break;
            case 7:
                        // 3 bit field Useage: CM
                        CXPR = "CM";
                        cBitNumCxRef = 0;
                        cBitMaskCxRef = 0x07;
                        break;
            // Reference inputs 8, 9 and 10 share the 3-bit CM layout used by 5, 7, 11, 16 and 19.
            case 8:
            case 9:
            case 10:
                        // 3 bit field Useage: CM
                        CXPR = "CM";
                        cBitNumCxRef = 0;
                        cBitMaskCxRef = 0x07;
                        break;
            case 11:
                        // 3 bit field Useage: CM
                        CXPR = "CM";
                        cBitNumCxRef = 0;
                        cBitMaskCxRef = 0x07;
                        break;
            case 12:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            // Builds a per-comparator single-bit name, such as "C3R" for
                            // comparator 3. A register with that bit set decodes as mode 1, and
                            // with it clear as mode 0.
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 13:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 14:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 15:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 16:
                        // 3 bit field Useage: CM
                        CXPR = "CM";
                        cBitNumCxRef = 0;
                        cBitMaskCxRef = 0x07;
                        break;
            case 17:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 18:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 19:
                        // 3 bit field Useage: CM
                        CXPR = "CM";
                        cBitNumCxRef = 0;
                        cBitMaskCxRef = 0x07;
                        break;
            case 20:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 21:
                        { // 1 bit field Useage: C1R, C2R, C3R
                            CXPR = "C" + cCompConfig.cCompNumber + "R";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 22:
                        { // field Useage: CNREF
                            CXPR = "CNREF";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            // The mask is 1, a single bit, and it is applied after shifting by
                            // the field's bit number, so the mode can only ever read 0 or 1.
                            cBitMaskCxRef = 1;
                        }
                        break;
            case 23:
                        { // field Useage: C1NREF, C2NREF; C3NREF
                            // Per-comparator form of case 22. For example, comparator 1 looks up
                            // "C1NREF", and the decoded mode is 0 or 1.
                            CXPR = "C" + cCompConfig.cCompNumber + "NREF";
                            cBitNumCxRef = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPR);
                            cBitMaskCxRef = 1;
                        }
                        break;
            default:
                        break;
        }
        // Only the register holding the selected field gets an observer, so changes to the other
        // register never reach updateComparatorComponent.
        if (CXPR != null)
        {
            if (useCon1)
            {
                cSfrCMCON1 = cCompConfig.getSFRFromKey("COMPXCON1");
                cCOMPxCON1Observer = new COMPCON1Observer();
                // From here on, every COMPXCON1 change reaches COMPCON1Observer, which decodes the
                // field through updateComparatorComponent.
                cSfrCMCON1.addObserver(cCOMPxCON1Observer);
                cCanAccessCOMPCON1 = true;
            }
            else
            {
                cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
                cCOMPxCONObserver = new COMPCONObserver();
                cSfrCMCON.addObserver(cCOMPxCONObserver);
                cCanAccessCOMPCON = true;
            }
        }
        try {
            // Each reference pin is optional. A failed lookup leaves that slot null, and a pin
            // branch in handleSelectionChanges that finds a null pin returns 0.0.
            cPinCxIN0p = cCompConfig.getPinFromKey("VIN0REF+");
        } catch (Exception ex) {
            cPinCxIN0p = null;
        }
        try {
            cPinCxIN1p = cCompConfig.getPinFromKey("VIN1REF+");
        } catch (Exception ex) {
            cPinCxIN1p = null;
        }
        try {
            cPinCxIN2p = cCompConfig.getPinFromKey("VIN2REF+");
        } catch (Exception ex) {
            cPinCxIN2p = null;
        }
        try {
            cPinCxIN3p = cCompConfig.getPinFromKey("VIN3REF+");
        } catch (Exception ex) {
            cPinCxIN3p = null;
        }
        /* Default configuration */
        cPinCxINp = cPinCxIN0p;
        /* Configure for Input Auto-change only as necessary */
        cPinCxINRefMap = new HashMap<Integer,Pin>();
        // Null pins are stored as values, so looking up an index whose pin is absent returns null
        // rather than failing.
        cPinCxINRefMap.put(0, cPinCxIN0p);
        cPinCxINRefMap.put(1, cPinCxIN1p);
        cPinCxINRefMap.put(2, cPinCxIN2p);
        cPinCxINRefMap.put(3, cPinCxIN3p);
        // One event object is shared by the register and pin observers, which overwrite its fields
        // on each notification.
        cCompUpdateEvent = new ComparatorUpdateEvent();
    }

    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig)
    {
    }

    /**
     * Turns a register or pin event into a reference value and forwards it. Types 0 and 1 decode
     * the mode from a register value, and type 3 carries a new pin value. A changed mode reselects
     * the source through handleSelectionChanges, and a changed value goes to every feedTo target
     * as a new type-3 event.
     */
    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent,boolean internalUpdate)
    {
        // While the gate reference reports state 1, every event is dropped without touching
        // cLastMode or the stored value. A selection made during that time is picked up only by a
        // register event after the gate clears.
        if (cCompConfig.getGateReference().getState() == 1) return;  // Inactive if Gate1 State true
        // Starts from the last propagated value and mode, so an event that changes neither
        // produces no output.
        double newRefValue = cCxINpPinRefValue;
        long mode = cLastMode;
        // For example, position 4, mask 0x03 and a register value of 0x30 give (0x30 >>> 4) & 0x03
        // = 3.
        switch (compUpdateEvent.cEventType)
        {   case 0: /* COMPXCON SFR, Bit Updates only */
            case 1: /* COMPXCON1 SFR, Bit Updates only */
                // get the current mode selected by the Reference field bits
                mode = ((compUpdateEvent.cSfrValue >>> cBitNumCxRef) & cBitMaskCxRef);
                break;
            case 3:
                // Handle Comparator Ref Pin Analog Value Change
                newRefValue = compUpdateEvent.cPinAnalogValue;
                break;
            default:
                // Observed No Change to cxNp
                break;
        }
        // A type-3 event leaves mode equal to cLastMode, so only register events can reselect the
        // source. On a selection change, the value returned by handleSelectionChanges replaces any
        // pin value from this event.
        if (mode != cLastMode) {
            newRefValue = handleSelectionChanges((int)mode);
            cLastMode = mode;
        }
        // Exact double comparison. A pin reporting its current value, or a reselection that yields
        // the same value, sends nothing downstream.
        if( newRefValue != cCxINpPinRefValue )
        {
            // A new event is built for each target, carrying this comparator's number, type 3 and
            // the value, together with the caller's internalUpdate flag.
            cCxINpPinRefValue = newRefValue;
            // propagate the pinValue change to cxNp
            for( ComparatorIntermoduleInterface feedTarget : cFeedTo )
            {   feedTarget.updateComparatorComponent(new ComparatorUpdateEvent(cCompConfig.cCompNumber,3,cCxINpPinRefValue),internalUpdate);
            }
        }
    }

    /**
     * Moves the pin observer to the newly selected source and returns the reference value for mode
     * under layout cCompInput. Each branch either sets a fixed voltage or picks a pin and sets
     * getValue. Only a picked pin that is not null gets the observer and supplies its analog
     * value; otherwise the result is the fixed value or 0.0.
     */
    protected double handleSelectionChanges(int mode)
    {
        double newValue = 0.0;
        boolean getValue = false;
        // Clear existing attachment of cCxINp
        if (cCxINpObserver != null) {
            if (cPinCxINp != null) {
                cPinCxINp.removeObserver(cCxINpObserver);
            }
        }
        else {
            cCxINpObserver = new CxINpObserver();
        }

        // Layouts are keyed by cCompInput, a separate setting from the cCompRefInput that chose
        // the field. An unlisted layout returns 0.0 with no pin observed.
        switch (cCompConfig.cCompInput)
        {   case 0:
            case 2:
                // Any mode other than 1, 2 or 3, including 0, reads pin 0.
                switch (mode)
                {   case 1:   // VSS_REF
                            newValue = 0.000;
                            break;
                    case 2:   // CVREF_REF
                            newValue = 1.024;
                            break;
                    case 3:   // internal net, simulated as 0
                            newValue = 0.000;
                            break;
                    default: // PIN_REF
                            cPinCxINp = cPinCxINRefMap.get(0);
                            getValue = true;
                }
                break;
            case 3:
                // Modes 0 and 1 reach the default branch and use the mode itself as the pin index,
                // so mode 1 reads VIN1REF+. A mode above 7 finds no key, gets a null pin and
                // yields 0.0.
                switch (mode)
                {   case 2:
                    case 3:
                    case 4:
                            newValue = 0.000;
                            break;
                    case 5:
                            newValue = 0.000;
                            break;
                    case 6:   // CVREF_REF
                            newValue = 1.024;
                            break;
                    case 7:
                            newValue = 0.000;
                            break;
                    default: // PIN_REF selected by mode
                            cPinCxINp = cPinCxINRefMap.get(mode);
                            getValue = true;
                }
                break;
            case 4:
            case 17:
            case 18:
                // Layouts 4, 17 and 18 give a fixed 0.6 for mode 1 and read pin 0 for every other
                // mode.
                switch (mode)
                {   case 1:
                            newValue = 0.6;
                            break;
                    default: // PIN_REF
                            cPinCxINp = cPinCxINRefMap.get(0);
                            getValue = true;
                }
                break;
            case 5:
                // Pin 0 is picked before the switch but is observed only for modes 1 and 2. Modes
                // 3 to 6 give 1.25, and every other mode gives 0.0.
                cPinCxINp = cPinCxINRefMap.get(0);
                switch (mode)
                {   case 1:
                case 2:
                    getValue = true;
                    break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                            newValue = 1.25;
                            break;
                    default: // none
                            newValue = 0.000;
                }
                break;
            case 7:
                // Layout 7 ignores the mode and always reads pin 0.
                cPinCxINp = cPinCxINRefMap.get(0);
                getValue = true;
                break;
            case 8:
                // Modes 0 and 7 give 0.0 and mode 2 gives 1.25. Every other mode reads pin 0.
                cPinCxINp = cPinCxINRefMap.get(0);
                switch (mode)
                {   case 0:
                case 7:
                    newValue = 0.000;
                break;
                case 2:
                    newValue = 1.25;
                    break;
                    default: // PIN_REF
                        getValue = true;
                        break;
                }
                break;
            case 9:
                cPinCxINp = cPinCxINRefMap.get(0);
                switch (mode)
                {   case 0:
                case 7:
                    newValue = 0.000;
                break;
                case 2:
                    newValue = 1.25;
                    break;
                case 5:
                {
                    // Get the CIS field long value
                    long bitPos = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", "CIS");
                        // Get bit value at bitPos and match to specific bit value, 1
                    int value = (int)((cSfrCMCON.read() >>> bitPos) & 0x01);
                    // For example, CIS at bit 3 with COMPXCON reading 0x08 gives (0x08 >>> 3) & 1
                    // = 1, so mode 5 yields 1.25. With that bit clear, mode 5 reads pin 0.
                    if (value != 0) {
                        newValue = 1.25;
                        break;
                    }
                    // else NO break; Use Default
                }
                    default: // PIN_REF
                        getValue = true;
                        break;
                }
                break;
            case 10:
                // Pin 0 is the default pick. Modes 1, 3 and 6 switch to pin 1, mode 4 reads pin 0,
                // mode 2 gives 1.25, and every other mode gives 0.0.
                cPinCxINp = cPinCxINRefMap.get(0);
                switch (mode)
                {   case 1:
                    case 3:
                    case 6:
                            cPinCxINp = cPinCxINRefMap.get(1);
                            getValue = true;
                            break;
                    case 2:
                            newValue = 1.25;
                            break;
                    case 4:
                            getValue = true;
                            break;
                    default: // none
                            newValue = 0.000;
                }
                break;
            case 11:
                // Comparator 1 follows the same mapping as layout 10, and every other comparator
                // follows layout 8.
                if (cCompConfig.cCompNumber == 1) {
                    cPinCxINp = cPinCxINRefMap.get(0);
                    switch (mode)
                    {   case 1:
                        case 3:
                        case 6:
                                cPinCxINp = cPinCxINRefMap.get(1);
                                getValue = true;
                                break;
                        case 2:
                                newValue = 1.25;
                                break;
                        case 4:
                                getValue = true;
                                break;
                        default: // none
                                newValue = 0.000;
                    }
                }
                else {
                    cPinCxINp = cPinCxINRefMap.get(0);
                    switch (mode)
                    {   case 0:
                        case 7:
                                newValue = 0.000;
                                break;
                        case 2:
                                newValue = 1.25;
                                break;
                        default: // PIN_REF
                                getValue = true;
                                break;
                    }
                }
                break;
            case 12:
                // Layouts 12 and 13 always read a pin: pin 1 for mode 1 and pin 0 for any other
                // mode.
                switch (mode)
                {   case 1:
                    cPinCxINp = cPinCxINRefMap.get(1);
                    getValue = true;
                    break;
                    default: // PIN_REF
                        cPinCxINp = cPinCxINRefMap.get(0);
                        getValue = true;
                        break;
                }
                break;
            case 13:
                switch (mode)
                {   case 1:
                            cPinCxINp = cPinCxINRefMap.get(1);
                            getValue = true;
                            break;
                    default: // PIN_REF
                        cPinCxINp = cPinCxINRefMap.get(0);
                        getValue = true;
                }
                break;
            case 14:
                // Layouts 14 and 15 give 1.25 for mode 1 and read pin 0 otherwise.
                switch (mode)
                {   case 1:
                            newValue = 1.25;
                            break;
                    default: // PIN_REF
                        cPinCxINp = cPinCxINRefMap.get(0);
                        getValue = true;
                        break;
                }
                break;
            case 15:
                switch (mode)
                {   case 1:
                            newValue = 1.25;
                            break;
                    default: // PIN_REF
                        cPinCxINp = cPinCxINRefMap.get(0);
                        getValue = true;
                        break;
                            }
                            break;
            case 16:
                // Same mapping as layout 5: modes 1 and 2 read pin 0, modes 3 to 6 give 1.25, and
                // every other mode gives 0.0.
                cPinCxINp = cPinCxINRefMap.get(0);
                switch (mode)
                {   case 1:
                case 2:
                    getValue = true;
                    break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                            newValue = 1.25;
                            break;
                    default: // none
                            newValue = 0.000;
                }
                break;
            case 19:
                // Comparator 1 gives 0.0 for modes 0 and 7, 0.6 for mode 6, and reads pin 0
                // otherwise. Other comparators read pin 0 for modes 2 and 3, pin 1 for modes 4 and
                // 5, give 0.6 for mode 6, and 0.0 for the rest.
                if (cCompConfig.cCompNumber == 1) {
                    cPinCxINp = cPinCxINRefMap.get(0);
                    switch (mode)
                    {   case 0:
                        case 7:
                                newValue = 0.000;
                                break;
                        case 6:
                                newValue = 0.6;
                                break;
                        default: // PIN_REF
                                getValue = true;
                                break;
                    }
                }
                else {
                    cPinCxINp = cPinCxINRefMap.get(0);
                    switch (mode)
                    {   case 2:
                        case 3:
                                getValue = true;
                                break;
                        case 4:
                        case 5:
                                cPinCxINp = cPinCxINRefMap.get(1);
                                getValue = true;
                                break;
                        case 6:
                                newValue = 0.6;
                                break;
                        default: // none
                                newValue = 0.000;
                    }
                }
                break;
            case 20:
            case 21:
                // Layouts 20 and 21 give 1.2 for mode 1 and read pin 0 otherwise.
                switch (mode)
                {   case 1:
                            newValue = 1.2;
                            break;
                    default: // PIN_REF
                        cPinCxINp = cPinCxINRefMap.get(0);
                        getValue = true;
                        break;
                }
                break;
            case 22:
            case 23: // NREF_PIN_REF
                // Mode 0 gives 0.6, and any other mode reads pin 0.
                if (mode == 0) {
                    newValue = 0.6;
                }
                else {
                    cPinCxINp = cPinCxINRefMap.get(0);
                    getValue = true;
                }
                break;
            default:
                break;
        }
        // The observer is attached only when a pin branch ran and the pin exists. After a
        // fixed-value selection it stays detached, so pin changes are ignored until the next
        // reselection.
        if (cPinCxINp != null && getValue) {
            cPinCxINp.addObserver(cCxINpObserver);
            newValue = cPinCxINp.getAnalogValue();
        }

        return(newValue);
    }
}
