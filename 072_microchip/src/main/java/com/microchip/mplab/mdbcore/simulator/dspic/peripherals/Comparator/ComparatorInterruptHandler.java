/*
 * Simulates the comparator's interrupt flag. initializeComparatorComponent looks up the control,
 * auxiliary and interrupt-flag registers and the positions of their fields through the shared
 * ComparatorConfiguration, and marks any field it cannot resolve with -1. Each update re-reads the
 * enable, inversion, edge-select and idle bits and compares the incoming output level with the
 * last level seen. When the level changes and the enabled edge matches, it sets the interrupt flag
 * and event bits. A gate in the configuration is set to 1 while those bits are written, so updates
 * arriving during the write return at once. Initialization must run before any update, because
 * updates read cCompConfig.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

// Comparator Interrupt Handler
public class ComparatorInterruptHandler implements ComparatorIntermoduleInterface {

    public static final long POSITIVE_EDGE = 1;
    public static final long NEGATIVE_EDGE = 2;

    /**
     * Peripheral Data Store for saving/using peripheral data
     */
    protected SimulatorDataStore cDataStore;

    /**
     * Peripheral Description from Peripheral Configuration File
     */
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    /**
     * Peripheral default handler used for setting correct simulator state
     */
    protected PeripheralDefault cPeriphDefault;

    /**
     * Shared configuration, assigned by initializeComparatorComponent and null until then; it
     * supplies register lookups, the field-name callback and the gate.
     */
    ComparatorConfiguration cCompConfig;

    // SFR and related values
    protected SFR cSfrCMCON;
    /**
     * Each bit-number and mask pair below stays -1 until initialization resolves the field. The
     * mask holds the field's bits in place, so (value & mask) >>> number gives the field value.
     */
    protected long cBitNumCxEVT;            // cmcon - event
    protected long cBitMaskCxEVT;           // cmcon - event
    protected long cBitNumCxEVPOL;          // cmcon - event select polarity
    protected long cBitMaskCxEVPOL;         // cmcon - event select polarity
    protected long cBitNumCxINV;            // cmcon - polarity
    protected long cBitMaskCxINV;           // cmcon - polarity
    protected long cBitNumCxIDLE;           // cmcon or cmstat - idle status
    protected long cBitMaskCxIDLE;          // cmcon or cmstat - idle status

    protected SFR cSfrAUXCON;
    protected long cBitNumAUXxEVT;          // auxcon - event
    protected long cBitMaskAUXxEVT;         // auxcon - event

    protected SFR cSfrINTR;                 // interrupt flag register
    protected long cBitNumCxIF;             // interrupt flag register
    protected long cBitMaskCxIF;            // interrupt flag register

    protected ComparatorUpdateEvent cCompUpdateEvent;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;

    // Edge and enable state
    protected boolean cLookAtEdge;
    /**
     * These choose which output transitions raise the flag when cLookAtEdge is true;
     * updateInternalFlags sets them from the edge-select field and swaps them when the inversion
     * bit is 1.
     */
    protected boolean cPosEdge;
    protected boolean cNegEdge;
    protected boolean cEventEnabled;
    /**
     * True when the core setting is 0. It is consulted only when the event fields were not found,
     * and then only a LOW to HIGH change sets the flag.
     */
    protected boolean cdsPIC30RisingEdge;
    protected boolean cIdleState;
    protected boolean cInterruptEnabled;
    protected int cCurrentCIFState;
    /**
     * The last comparator output level this handler saw. It starts LOW, and each update compares
     * the incoming level against it to detect an edge.
     */
    protected Pin.PinState cCurrentCOUTState;

    public ComparatorInterruptHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;

        cSfrCMCON = null;
        cSfrAUXCON = null;
        cSfrINTR = null;

        cLookAtEdge = false;
        cPosEdge = false;
        cNegEdge = false;
        cCurrentCIFState = 0;
        cCurrentCOUTState = Pin.PinState.LOW;
        cdsPIC30RisingEdge = false;
        cIdleState = false;
        // Both start true; for interrupt modes other than 1 or 2, updateInternalFlags never
        // changes cInterruptEnabled, so every output change can raise the flag.
        cEventEnabled = true;
        cInterruptEnabled = true;
    }

    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig, ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo, boolean internalUpdate) {
        int cCompCore;
        int cCompInterrupt;
        String sCmxcon, sAuxcon, sIntcon;
        String fPolarity, fEvent, fEventSel, fIdleFlag;
        String fAuxEvent, fIntFlag;

        cCompConfig = compConfig;

        cFeedFrom = feedFrom;
        cFeedTo = feedTo;

        // Reach the Interrupt Handler based on the COMPCORE setting
        cCompCore = cCompConfig.cCompCore;
        // Core setting 0 selects rising-edge-only behaviour, used when the edge-select fields are
        // absent.
        if (cCompCore == 0) {
            // Set the rising edge flag as the default for comparator interrupts for dsPIC30F designs
            cdsPIC30RisingEdge = true;
        }

        // Get Registers we need for this module
        cCompInterrupt = cCompConfig.cCompInterrupt;
        sCmxcon = "KEY_SFR_CMXCON";
        sAuxcon = "KEY_SFR_AUXCON";
        sIntcon = "KEY_SFR_INTR";
        fPolarity = "KEY_SFR_CMXCON_INV";
        fEvent = "KEY_SFR_CMXCON_EVENT";
        fEventSel = "KEY_SFR_CMXCON_EVENTSELECT";
        fIdleFlag = "KEY_SFR_CMXCON_IDLE";
        fAuxEvent = "KEY_SFR_AUXCON_EVENT";
        fIntFlag = "KEY_SFR_INTR_CMIF";

        // Every position is reset so that a repeated initialization cannot keep positions from an
        // earlier configuration.
        cBitNumCxEVT = -1;
        cBitMaskCxEVT = -1;
        cBitNumCxEVPOL = -1;
        cBitMaskCxEVPOL = -1;
        cBitNumCxINV = -1;
        cBitMaskCxINV = -1;
        cBitNumCxIDLE = -1;
        cBitMaskCxIDLE = -1;
        cBitNumAUXxEVT = -1;
        cBitMaskAUXxEVT = -1;
        cBitNumCxIF = -1;
        cBitMaskCxIF = -1;

        // Edge selection is turned on only at the end of the optional block below, after both
        // event fields resolve.
        cLookAtEdge = false;

        // Required Registers
        cSfrCMCON = cCompConfig.getSFRFromKey(sCmxcon);
        // Required Masks
        try {
            // The key is translated to the device's field name through the callback. Any failure
            // leaves the inversion field at -1.
            fPolarity = cCompConfig.cCompCallback.getFieldName(fPolarity);
            cBitNumCxINV = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, fPolarity);
            cBitMaskCxINV = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, fPolarity);
        } catch (Exception e) {
            cBitNumCxINV = -1;
            cBitMaskCxINV = -1;
        }

        // Optional Registers
        try {
            // A failure at any step in this block clears all four event values and leaves
            // cLookAtEdge false, so update falls back to rising-edge or any-change behaviour.
            fEvent = cCompConfig.cCompCallback.getFieldName(fEvent);
            cBitNumCxEVT = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, fEvent);
            cBitMaskCxEVT = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, fEvent);

            fEventSel = cCompConfig.cCompCallback.getFieldName(fEventSel);
            cBitNumCxEVPOL = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, fEventSel);
            // When only EVPOL0 is named, the event polarity spans it and the next bit
            if (fEventSel.equals("EVPOL0")) {
                // For example, EVPOL0 at bit 6 gives mask 0x40 | 0x80 = 0xC0, so the shifted field
                // value ranges from 0 to 3, matching the cases in updateInternalFlags.
                cBitMaskCxEVPOL = (1 << cBitNumCxEVPOL);
                cBitMaskCxEVPOL |= (1 << (cBitNumCxEVPOL + 1));
            } else {
                cBitMaskCxEVPOL = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, fEventSel);
            }
            cLookAtEdge = true;
        } catch (Exception e) {
            cBitNumCxEVT = -1;
            cBitMaskCxEVT = -1;
            cBitNumCxEVPOL = -1;
            cBitMaskCxEVPOL = -1;
        }

        // The interrupt register is looked up outside any try block; setCxIFBit writes to it
        // without a null check.
        cSfrINTR = cCompConfig.getSFRFromKey(sIntcon);
        try {
            fIntFlag = cCompConfig.cCompCallback.getFieldName(fIntFlag);
            cBitNumCxIF = cCompConfig.getFieldBitNumberFromKeys(sIntcon, fIntFlag);
            cBitMaskCxIF = cCompConfig.getFieldBitMaskFromKeys(sIntcon, fIntFlag);
        } catch (Exception e) {
            cBitNumCxIF = -1;
            cBitMaskCxIF = -1;
        }

        // Ignore if not supported
        try {
            fIdleFlag = cCompConfig.cCompCallback.getFieldName(fIdleFlag);
            // Interrupt mode 2 keeps the idle flag in the AUXCON register
            if (cCompInterrupt == 2) {
                cBitNumCxIDLE = cCompConfig.getFieldBitNumberFromKeys(sAuxcon, fIdleFlag);
                cBitMaskCxIDLE = cCompConfig.getFieldBitMaskFromKeys(sAuxcon, fIdleFlag);
            } else {
                cBitNumCxIDLE = cCompConfig.getFieldBitNumberFromKeys(sCmxcon, fIdleFlag);
                cBitMaskCxIDLE = cCompConfig.getFieldBitMaskFromKeys(sCmxcon, fIdleFlag);
            }
        } catch (Exception e) {
            cBitNumCxIDLE = -1;
            cBitMaskCxIDLE = -1;
        }
        // Any failure here, including a missing event field after the register was found, drops
        // the AUXCON reference. Then mode 2 reads the idle status as 0, so idle never blocks the
        // interrupt, and setCxIFBit skips the auxiliary event bit.
        try {
            cSfrAUXCON = cCompConfig.getSFRFromKey(sAuxcon);
            fAuxEvent = cCompConfig.cCompCallback.getFieldName(fAuxEvent);
            cBitNumAUXxEVT = cCompConfig.getFieldBitNumberFromKeys(sAuxcon, fAuxEvent);
            cBitMaskAUXxEVT = cCompConfig.getFieldBitMaskFromKeys(sAuxcon, fAuxEvent);
        } catch (Exception e) {
            cSfrAUXCON = null;
            cBitNumAUXxEVT = -1;
            cBitMaskAUXxEVT = -1;
        }

        cCompUpdateEvent = new ComparatorUpdateEvent(cCompConfig.cCompNumber);
    }

    /**
     * Only the interrupt and auxiliary register references are cleared.
     * initializeComparatorComponent must run again before an update tries to set the flag.
     */
    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
        // Release SFR references
        if (cSfrINTR != null) {
            cSfrINTR = null;
        }
        if (cSfrAUXCON != null) {
            cSfrAUXCON = null;
        }

    }

    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate) {
        // This defaults to the stored level, so events other than an output change can never look
        // like an edge.
        Pin.PinState coutState = cCurrentCOUTState;

        // Gate state 1: SFRs are being updated by this module
        if (cCompConfig.getGateReference().getState() == 1) {
            // Returning here also leaves cCurrentCOUTState unchanged, so a change delivered while
            // the gate is 1 is measured from the older level on the next call.
            return;
        }

        // Set any needed Config values using compUpdateEvent
        switch (compUpdateEvent.cEventType) {
            case ComparatorUpdateEvent.COMP_EVENT_COUT_CHANGED:
                // For output changes the flags are refreshed here and again below. The second read
                // sees the idle state taken from the processor just before it.
                updateInternalFlags();
                coutState = compUpdateEvent.cPinValue;
                break;
            default:
                break;
        }

        // Idle is read from the processor's operating mode before the flag refresh, so an
        // idle-status bit of 1 disables the interrupt only while the core is actually idle.
        OperatingMode op = cDataStore.getProcessor().getOperatingMode();
        cIdleState = (op.compareTo(OperatingMode.IDLE)==0);

        updateInternalFlags();

        //edge change
        if (coutState != cCurrentCOUTState) {
            if (cInterruptEnabled) {
                if (cLookAtEdge) {
                    // Only HIGH to LOW counts as falling; any other change counts as a positive
                    // edge. For example, with edge select 2 and no inversion, cNegEdge alone is
                    // true, so HIGH to LOW sets the flag and LOW to HIGH does not.
                    boolean fallingPolarity = ((coutState == Pin.PinState.LOW) && (cCurrentCOUTState == Pin.PinState.HIGH));
                    if (fallingPolarity && cNegEdge || !fallingPolarity && cPosEdge) {
                        setCxIFBit();
                    }
                } else if (cdsPIC30RisingEdge) {
                    boolean risingPolarity = ((coutState == Pin.PinState.HIGH) && (cCurrentCOUTState == Pin.PinState.LOW));
                    if (risingPolarity) {
                        setCxIFBit();
                    }
                } else {
                    // With neither edge fields nor core setting 0, every change of output level
                    // sets the flag.
                    setCxIFBit();
                }
            }
        }
        // The new level is stored even when no flag was set, so the next call measures its edge
        // from this level.
        cCurrentCOUTState = coutState;
    }

    // Set the interrupt flag and the event bits while the gate blocks re-entry
    protected void setCxIFBit() {
        // The gate goes to 1 before any register write, so updates reaching comparator components
        // during these writes return at their gate check instead of re-entering this logic.
        cCompConfig.getGateReference().setState(1);

        cSfrINTR.privilegedSetBit(cBitNumCxIF);

        // Set event bits if present
        if (cBitNumCxEVT != -1) {
            cSfrCMCON.privilegedSetBit(cBitNumCxEVT);
        }
        // A non-null AUXCON implies its event field resolved, because any lookup failure in
        // initialization nulls the reference.
        if (cSfrAUXCON != null) {
            cSfrAUXCON.privilegedSetBit(cBitNumAUXxEVT);
        }

        // The gate is reopened only after all bits are written.
        cCompConfig.getGateReference().setState(0);
    }

    /**
     * Derives cInterruptEnabled and the edge flags from the current register contents. Only
     * interrupt modes 1 and 2 change anything; other modes keep the previous values.
     */
    protected void updateInternalFlags() {
        long cmcon, cmstat;
        int cCompInterrupt;

        cCompInterrupt = cCompConfig.cCompInterrupt;
        if (cCompInterrupt == 2) {
            // cmstat register
            boolean polInvert;
            cmcon = cSfrCMCON.read();
            cmstat = (cSfrAUXCON != null) ? cSfrAUXCON.read() : 0;

            //interrupt enabled?
            cEventEnabled = (((cmcon & cBitMaskCxEVT) >>> cBitNumCxEVT) == 0);

            //invert?
            polInvert = (((cmcon & cBitMaskCxINV) >>> cBitNumCxINV) == 1);
            //what edge? (handle inversion too)
            int e = (int) ((cmcon & cBitMaskCxEVPOL) >>> cBitNumCxEVPOL);

            // In mode 2 a clear event bit enables the interrupt; a set event bit disables it until
            // software clears the bit.
            if (cEventEnabled) {
                cInterruptEnabled = true;

            } else {
                cInterruptEnabled = false;
            }
            // Edge select 0 disables the interrupt, 1 selects positive edges (negative when
            // inverted), 2 selects negative edges (positive when inverted), and 3 selects both.
            // Case 0 leaves the edge flags as they were, but they are not consulted while the
            // interrupt is disabled.
            switch (e) {
                case 0: //disabled
                    cInterruptEnabled = false;
                    break;
                case 1: //interrupt on edge
                    if (polInvert) {
                        cNegEdge = true;
                        cPosEdge = false;
                    } else {
                        cPosEdge = true;
                        cNegEdge = false;
                    }
                    break;
                case 2: //interrupt on edge
                    if (polInvert) {
                        cPosEdge = true;
                        cNegEdge = false;
                    } else {
                        cNegEdge = true;
                        cPosEdge = false;
                    }
                    break;
                case 3: //interrupt on edge (anyone!)
                    cPosEdge = true;
                    cNegEdge = true;
                    break;
                default:
                    break;
            }

            //Idle
            boolean d = (((cmstat & cBitMaskCxIDLE) >>> cBitNumCxIDLE) == 0);
            // An idle-status bit of 1 blocks the interrupt only while the processor is in IDLE
            // mode.
            if (!d) {
                if (cIdleState) {
                    cInterruptEnabled = false;
                }
            }

        } else if (cCompInterrupt == 1) { //for dsPIC30F designs
            // Mode 1 starts enabled on every call. cEventEnabled is reused to hold whether the
            // CMCON idle bit is clear, and the edge flags are not touched.
            cInterruptEnabled = true;
            // Check for Idle Flag in the CMCON register
            cmcon = cSfrCMCON.read();
            cEventEnabled = (((cmcon & cBitMaskCxIDLE) >>> cBitNumCxIDLE) == 0);
            if (!cEventEnabled) {
                if (cIdleState) {
                    cInterruptEnabled = false;
                }
            }
        }

    }

}
