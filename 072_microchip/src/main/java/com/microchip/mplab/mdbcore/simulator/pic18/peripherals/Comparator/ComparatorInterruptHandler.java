package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * Interface between the Comparator and the PIR register for interrupt management.
 */
public class ComparatorInterruptHandler implements ComparatorIntermoduleInterface {

    // Interrupt edge flags
    public static final long POSITIVE_EDGE = 0x01;
    public static final long NEGATIVE_EDGE = 0x02;
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    protected PeripheralDefault cPeriphDefault;
    ComparatorConfiguration cCompConfig;
    // stuff to monitor COMPxCON changes
    protected COMPCONObserver cCOMPxCONObserver;
    protected boolean cCanAccessCOMPCON;
    protected SFR cSfrCMCON;
    protected long cBitNumCxEdge;
    protected long cBitMaskCxEdge;
    // stuff to support interrupts
    protected PIRObserver cPIRObserver;
    protected SFR cSfrPIR;
    protected long cBitNumCxIF;
    protected long cBitMaskCxIF;
    protected boolean cCanAccessPIR;
    protected ComparatorUpdateEvent cCompUpdateEvent;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
    protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
    protected boolean cLookAtEdge;
    protected boolean cPosEdge;
    protected boolean cNegEdge;
    protected int cCurrentCIFState;
    protected Pin.PinState cCurrentCOUTState;

    /**
     * Constructor to initialize the interrupt handler.
     *
     * @param dStore Simulator's data store.
     * @param pDesc The PeriphDesc instance for the Comparator with which this interrupt handler is associated
     * @param pDef The PeriphDefault instance for the Comparator with which this interrupt handler is associated
     */
    public ComparatorInterruptHandler(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc,
            PeripheralDefault pDef) {
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        cPeriphDefault = pDef;

        // initialize
        cCOMPxCONObserver = null;
        cSfrCMCON = null;
        cCanAccessCOMPCON = true;
        cSfrPIR = null;
        cCanAccessPIR = true;

        // Edge filtering is off until initialization finds interrupt type 2, so any COUT change
        // sets the flag.
        cLookAtEdge = false;
        cPosEdge = false;
        cNegEdge = false;
        cCurrentCIFState = 0;
        // COUT is assumed LOW at start, so a first HIGH counts as a rising edge.
        cCurrentCOUTState = Pin.PinState.LOW;
    }

    /**
     * This class monitors for changes to the SFR COMPxCON.
     */
    protected class COMPCONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessCOMPCON) {
                try {
                    cCanAccessCOMPCON = false; // This flag prevents recursion
                    switch (event) {
                        case SFR_CHANGED:
                            updateComparatorComponent(
                                    new ComparatorUpdateEvent(cCompConfig.cCompNumber, 0, cSfrCMCON.read()),
                                    false);
                            break;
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
     * This class monitors for changes to the SFR PIR.
     */
    protected class PIRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessPIR) {
                try {
                    cCanAccessPIR = false; // This flag prevents recursion
                    switch (event) {
                        case SFR_CHANGED:
                            updateComparatorComponent(
                                    new ComparatorUpdateEvent(cCompConfig.cCompNumber,
                                            12, cSfrPIR.read()), false);
                            break;
                        default:
                            break;
                    }
                } finally {
                    cCanAccessPIR = true;
                }
            }
        }
    }

    /**
     * This is the initialization method that is called automatically when external ComparatorComponents are
     * instantiated and when switching to a different comparator (so a comparator that was previously not external
     * becomes external, or vice-versa)
     *
     * @param compConfig This instance references the ComparatorConfiguration for this component
     * @param feedFrom An ArrayList of ComparatorIntermoduleInterface objects that this component receives information
     * from
     * @param feedTo An ArrayList of ComparatorIntermoduleInterface objects that this component notifies
     */
    @Override
    public void initializeComparatorComponent(ComparatorConfiguration compConfig,
            ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo,
            boolean createStep) {
        cCompConfig = compConfig;
        cFeedFrom = feedFrom;
        cFeedTo = feedTo;

        cBitNumCxEdge = 0;
        cBitMaskCxEdge = 0;
        cBitNumCxIF = 0;
        cBitMaskCxIF = 0;
        cLookAtEdge = false;

        // conditionally set various variables to assist in monitoring COMPxCON
        switch (cCompConfig.cCompInterrupt) {
            // Only type 2 reads EVPOL and watches COMPXCON; the other types interrupt on every
            // output change.
            case 2:
                cBitNumCxEdge = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", "EVPOL");
                cBitMaskCxEdge = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", "EVPOL");
                cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");
                cCOMPxCONObserver = new COMPCONObserver();
                cSfrCMCON.addObserver(cCOMPxCONObserver);
                cCanAccessCOMPCON = true;
                cLookAtEdge = true;
                setEdgePolarity(cSfrCMCON.read());
                break;
            default:
                break;
        }
        // get references to PIR
        cSfrPIR = cCompConfig.getSFRFromKey("PIR");
        // This must run before the PIR observer is attached, so the flag bit is known before any
        // event.
        determineCIFBit();
        // watch for changes to PIR
        cPIRObserver = new PIRObserver();
        cSfrPIR.addObserver(cPIRObserver);

        cCompUpdateEvent = new ComparatorUpdateEvent(cCompConfig.cCompNumber);
    }

    /**
     * This is the method that is called automatically when external ComparatorComponents are removed. It is not called
     * when an inactive component is removed.
     *
     * @param compConfig This instance references the ComparatorConfiguration for this component
     */
    @Override
    public void removeComparatorComponent(ComparatorConfiguration compConfig) {
    }

    /**
     * This method is used when a ComparatorIntermoduleInterface client notifies this component of changes to its state.
     *
     * @param event This is a reference to the ComparatorUpdateEvent, containing specific information associated with
     * the update
     */
    @Override
    public void updateComparatorComponent(ComparatorUpdateEvent event, boolean undoUpdate) {
        // check that component isn't shutdown
        if (cCompConfig.getGateReference().getState() == 1) {
            return;     // do nothing
        }
        // determine new states
        Pin.PinState coutState;
        coutState = cCurrentCOUTState;
        switch (event.cEventType) {
            case 0:
                // Type 3 ignores polarity; the edge flags keep whatever values they had before.
                if (cCompConfig.cCompInterrupt != 3) {
                    // determine the edge polarity
                    setEdgePolarity(event.cSfrValue);
                }
                // A COMPXCON event only changes polarity and never compares against COUT.
                return;     // nothing more to do with interrupts
            case 10:
                coutState = event.cPinValue;
                break;
            case 12:
                // PIR changes are only observed; cleared flags are not tracked here.
                return;  // nothing to do here
            default:
                break;
        }
        // check for changes
        if (coutState != cCurrentCOUTState) {
            if (cLookAtEdge) {
                // check if desired edge type
                boolean falling = (coutState == Pin.PinState.LOW) && (cCurrentCOUTState == Pin.PinState.HIGH);
                if ((falling && cNegEdge) || (!falling && cPosEdge)) {
                    setCxIFBit();
                }
            } else { // Just trigger interrupt
                setCxIFBit();
            }
            // The state is stored even when the edge is filtered out, so the next transition is
            // measured from the true level.
            cCurrentCOUTState = coutState;
        }
    }

    /**
     * Internal method that sets cPosEdge and cNegEdge from the EVPOL field of a COMPxCON value.
     */
    protected void setEdgePolarity(long compxconValue) {
        long e = (compxconValue & cBitMaskCxEdge) >>> (int) cBitNumCxEdge;
        cPosEdge = (e & POSITIVE_EDGE) != 0;
        cNegEdge = (e & NEGATIVE_EDGE) != 0;
    }

    /**
     * Internal method that sets the comparator interrupt flag.
     */
    protected void setCxIFBit() {
        // turn off gate
        cCompConfig.getGateReference().setState(1);
        // set PIR bit
        cSfrPIR.setBit(cBitNumCxIF);
        // turn on gate
        cCompConfig.getGateReference().setState(0);
    }

    /**
     * Internal method that identifies the bit number in the PIR that is applied to the COMPxIF.
     */
    protected void determineCIFBit() {
        String CXIF;
        int f = 0;
        CXIF = "C" + cCompConfig.cCompNumber + "IF";
        // f is the search step: names are tried in the order CxIF, CMxIF, CMPxIF, CMIF, and
        // setting f to 10 ends the loop.
        while (f < 5) {
            try {
                cBitNumCxIF = cCompConfig.getFieldBitNumberFromKeys("PIR", CXIF);
                cBitMaskCxIF = cCompConfig.getFieldBitMaskFromKeys("PIR", CXIF);
                f = 10;
            } catch (Exception e) {
                // Type 3 skips to CMP(n-1)IF; if that lookup fails, the search stops because f is
                // 4.
                if (cCompConfig.cCompInterrupt == 3 && f < 4) {
                    // Type 3 interrupt
                    CXIF = "CMP" + (cCompConfig.cCompNumber - 1) + "IF";
                    f = 4;
                } else {    // Try other variants
                    switch (f) {
                        case 0:
                            CXIF = "CM" + cCompConfig.cCompNumber + "IF";
                            f = 1;
                            break;
                        case 1:
                            CXIF = "CMP" + cCompConfig.cCompNumber + "IF";
                            f = 2;
                            break;
                        case 2:
                            CXIF = "CMIF";
                            f = 3;
                            break;
                        default:
                            // When no name matches, the bit number stays 0 and setCxIFBit sets PIR
                            // bit 0.
                            f = 10;
                            break;  // stop search
                    }
                }
            }
        }
    }
}
