package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.regex.Pattern;

/**
 * Simulates the SR latch that sits between comparators 1 and 2: it watches COMP1CON, COMP2CON,
 * SRCON and the synchronized output of the COMP2 peripheral, and drives the C1OUT and C2OUT pins
 * from them.
 */
public class ComparatorSRLatch_16_A extends PeripheralDefault {
    
    /**
     * Names of peripherals this latch connects to; each name is compiled as a regular expression
     * and must match a peripheral name in full.
     */
    public enum PeripheralConnect {
        COMP2("COMP2");
        
        PeripheralConnect(String periphExpression) {
            this.periphExpression = periphExpression;
            pattern = Pattern.compile(periphExpression);
        }
        
        public String periphName() {
            return periphExpression;
        }
        
        /**
         * Uses a whole-string match, so a peripheral named "COMP21" would not match "COMP2".
         */
        boolean matches(String s) {
            return pattern.matcher(s).matches();
        }
        private String periphExpression;
        private Pattern pattern;
    }
    
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    /** The Special Function Register of the Comparator 1 Control */
    protected SFR cSfrCM1CON;
    /** The bit number of Comparator 1 Output  within sfrCM1CON */
    protected long cBitNumC1OUT;
    /** The bit mask for Comparator 1 Output  within sfrCM1CON */
    protected long cBitMaskC1OUT;
    /** The bit number of Comparator 1 Output Enable within sfrCM1CON */
    protected long cBitNumC1OE;
    /** The bit mask Comparator 1 Output Enable within sfrCM1CON */
    protected long cBitMaskC1OE;
    /** The local CMCON observer of Comparator 1 Control */
    protected CMCONObserver cCM1CONObserver;
    /** This flag specifies whether Comparator 1 Output is enabled */
    protected boolean cC1OE;
    /** Comparator 1 Control values */
    protected long cCM1CON0;
    /** This flag specifies whether C1OUT is set */
    protected boolean cC1OUTSet;
    /** The Special Function Register of the Comparator 2 Control */
    protected SFR cSfrCM2CON;
    /** The bit number of Comparator 2 Output  within sfrCM2CON */
    protected long cBitNumC2OUT;
    /** The bit mask for Comparator 2 Output  within sfrCM2CON */
    protected long cBitMaskC2OUT;
    /** The bit number of Comparator 2 Output Enable within sfrCM2CON */
    protected long cBitNumC2OE;
    /** The bit mask Comparator 2 Output Enable within sfrCM2CON */
    protected long cBitMaskC2OE;
    /** The local CMCON observer of Comparator 2 Control */
    protected CMCONObserver cCM2CONObserver;
    /** This flag specifies whether Comparator 2 Output is enabled */
    protected boolean cC2OE;
    /** Comparator 2 Control values */
    protected long cCM2CON0;
    /** The last reported state of the synchronized C2 output (0 = low, 1 = high) */
    protected int cSYNCC2OUTState;
    /** This flag specifies whether SYNCC2OUT is set */
    protected boolean cSYNCC2OUTSet;
    /** The Special Function Register of the SR Latch Control */
    protected SFR cSfrSRCON;
    /** The bit number of SR1 within sfrSRCON */
    protected long cBitNumSR1;
    /** The bit number of SR0 within sfrSRCON */
    protected long cBitNumSR0;
    /** The bit number of C1SEN within sfrSRCON */
    protected long cBitNumC1SEN;
    /** The bit number of C2REN within sfrSRCON */
    protected long cBitNumC2REN;
    /** The bit number of PULSS within sfrSRCON */
    protected long cBitNumPULSS;
    /** The bit number of PULSR within sfrSRCON */
    protected long cBitNumPULSR;
    /** The bit mask for SR1 within sfrSRCON */
    protected long cBitMaskSR1;
    /** The bit mask for SR0 within sfrSRCON */
    protected long cBitMaskSR0;
    /** The bit mask for C1SEN within sfrSRCON */
    protected long cBitMaskC1SEN;
    /** The bit mask for C2REN within sfrSRCON */
    protected long cBitMaskC2REN;
    /** The bit mask for PULSS within sfrSRCON */
    protected long cBitMaskPULSS;
    /** The bit mask for PULSR within sfrSRCON */
    protected long cBitMaskPULSR;
    /** The local SRCON observer */
    protected SRCONObserver cSRCONObserver;
    /** This flag is true when SR1 is clear, so SYNCC2OUT drives the C2OUT pin directly */
    protected boolean cSR1SYNCC2OUT;
    /** This flag is true when SR0 is clear, so C1OUT drives the C1OUT pin directly */
    protected boolean cSR0C1OUT;
    /** This flag specifies whether C1SEN is set */
    protected boolean cC1SEN;
    /** This flag specifies whether C2REN is set */
    protected boolean cC2SEN;
    /** This flag specifies whether PULSS is Pulsed */
    protected boolean cPULSS;
    /** This flag specifies whether PULSR is Pulsed */
    protected boolean cPULSR;
    /** The Pin Control for C1OUT */
    protected Pin cPinC1OUT;
    /** The actual C1OUT pin name */
    protected String cPinNameC1OUT;
    /** The previous state of Pin C1OUT */
    protected Pin.PinState cPinC1OUTPrevState;
    /** True if Pin Control C1OUT has been acquired, false otherwise */
    protected boolean cPinC1OUTAcquired;
    /** The Pin Control for C2OUT */
    protected Pin cPinC2OUT;
    /** The actual C2OUT pin name */
    protected String cPinNameC2OUT;
    /** The previous state of Pin C2OUT */
    protected Pin.PinState cPinC2OUTPrevState;
    /** True if Pin Control C2OUT has been acquired, false otherwise */
    protected boolean cPinC2OUTAcquired;
    /** The update to the Latch started not internally */
    protected boolean cNotAccessingUpdateInternally;
    /** The Updater can be accessed */
    protected boolean cCanAccessUpdater;
    protected Peripheral cCOMP2Peripheral;

    /**
     * Create a new PeripheralDefault object.
     * 
     * @param tag The unique name of this peripheral
     */
    public ComparatorSRLatch_16_A(String tag) 
    { 
        super(tag); 
    }

    /**
     * Initialize the peripheral. This method identifies an initialization 
     * path. It is called by the simulator, and should not be called by the
     * user.
     * 
     * @param periphDesc The PeriphDesc associated with this peripheral
     */
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
        
        super.init(dataStore, periphDesc);

        cDataStore = dataStore;
        cPeriphDesc = periphDesc;
        
        Processor processor = dataStore.getProcessor();
        PeripheralSet perSet = processor.getPeripheralSet();

        cSfrCM1CON = getSFR("COMP1CON");
        cCM1CONObserver = new CMCONObserver();
        cSfrCM1CON.addObserver(cCM1CONObserver);
        
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("COMP1CON", "C1OUT");
        cBitNumC1OUT = fieldDesc.getBit();
        // Field masks are stored right-aligned, so they are shifted into place; a one-bit field at
        // bit 5 gives 1 << 5 = 0x20.
        cBitMaskC1OUT = fieldDesc.getMask() << cBitNumC1OUT;
        fieldDesc = getSFRFieldDesc("COMP1CON", "C1OE");
        cBitNumC1OE = fieldDesc.getBit();
        cBitMaskC1OE = fieldDesc.getMask() << cBitNumC1OE;
        
        cSfrCM2CON = getSFR("COMP2CON");
        cCM2CONObserver = new CMCONObserver();
        cSfrCM2CON.addObserver(cCM2CONObserver);
        
        fieldDesc = getSFRFieldDesc("COMP2CON", "C2OUT");
        cBitNumC2OUT = fieldDesc.getBit();
        cBitMaskC2OUT = fieldDesc.getMask() << cBitNumC2OUT;
        fieldDesc = getSFRFieldDesc("COMP2CON", "C2OE");
        cBitNumC2OE = fieldDesc.getBit();
        cBitMaskC2OE = fieldDesc.getMask() << cBitNumC2OE;
        
        cSfrSRCON = getSFR("SRCON");
        cSRCONObserver = new SRCONObserver();
        cSfrSRCON.addObserver(cSRCONObserver);
        
        // SR1 and SR0 are optional fields; when a device has neither of them nor "SR", both masks
        // stay 0 and the latch always passes the comparator outputs straight through.
        if (cSfrSRCON.hasField("SR1")) {
            fieldDesc = getSFRFieldDesc("SRCON", "SR1");
            cBitNumSR1 = fieldDesc.getBit();
            cBitMaskSR1 = fieldDesc.getMask() << cBitNumSR1;
        }
        
        if (cSfrSRCON.hasField("SR0")) {
            fieldDesc = getSFRFieldDesc("SRCON", "SR0");
            cBitNumSR0 = fieldDesc.getBit();
            cBitMaskSR0 = fieldDesc.getMask() << cBitNumSR0;
        }
        
        // Some devices describe SR1:SR0 as a single two-bit field "SR"
        if (cSfrSRCON.hasField("SR")) {
            fieldDesc = getSFRFieldDesc("SRCON", "SR");
            cBitNumSR0 = fieldDesc.getBit();
            // Only a two-bit SR field is split; with a mask of 3 at bit 6, SR0 becomes 0x40 and
            // SR1 becomes 0x80, and any other width leaves the masks unchanged.
            if(fieldDesc.getMask() == 3) {
                cBitMaskSR0 = 1 << cBitNumSR0;
                cBitMaskSR1 = 1 << (cBitNumSR0 + 1);
            }
        }

        fieldDesc = getSFRFieldDesc("SRCON", "C1SEN");
        cBitNumC1SEN = fieldDesc.getBit();
        cBitMaskC1SEN = fieldDesc.getMask() << cBitNumC1SEN;
        
        fieldDesc = getSFRFieldDesc("SRCON", "C2REN");
        cBitNumC2REN = fieldDesc.getBit();
        cBitMaskC2REN = fieldDesc.getMask() << cBitNumC2REN;
        
        fieldDesc = getSFRFieldDesc("SRCON", "PULSS");
        cBitNumPULSS = fieldDesc.getBit();
        cBitMaskPULSS = fieldDesc.getMask() << cBitNumPULSS;
        
        fieldDesc = getSFRFieldDesc("SRCON", "PULSR");
        cBitNumPULSR = fieldDesc.getBit();
        cBitMaskPULSR = fieldDesc.getMask() << cBitNumPULSR;
        
        // Both pins start out LOW and unowned; ownership is taken only when the matching
        // output-enable bit is seen set.
        cPinC1OUT = getPin("C1OUT");
        cPinNameC1OUT = getRealPinNameFromKeyValue("C1OUT");
        cPinC1OUTPrevState = Pin.PinState.LOW;
        cPinC1OUTAcquired = false;
        
        cPinC2OUT = getPin("C2OUT");
        cPinNameC2OUT = getRealPinNameFromKeyValue("C2OUT");
        cPinC2OUTPrevState = Pin.PinState.LOW;
        cPinC1OUTAcquired = false;
        
        cCanAccessUpdater = true;
        
        cC1OUTSet = false;
        cSYNCC2OUTSet = false;
        cSYNCC2OUTState = 0;
        cCOMP2Peripheral = null;
        cPULSS = false;
        cPULSR = false;
        // Only the first peripheral whose name matches COMP2 is observed; without one,
        // cSYNCC2OUTState stays 0 and the synchronized C2 input is always low.
        for( int i = 0; i < perSet.getNumPeripherals(); i++ ) {
			if ( PeripheralConnect.COMP2.matches(perSet.getPeripheral(i).getName())) {
				cCOMP2Peripheral = perSet.getPeripheral(i);
                cCOMP2Peripheral.addObserver(new COMP2EventObserver());
				break;
			}
		}
        
        // The flag is cleared for the duration of the initial full refresh and set again
        // afterwards, so it is true only after init or reset has finished.
        cNotAccessingUpdateInternally = false;
        
        // 6 re-reads SRCON, both CMCON registers and the synchronized state before the pins are
        // evaluated.
        updateSRLatch(6);
        
        cNotAccessingUpdateInternally = true;
    }

    /**
     * Reset the peripheral. This method identifies a reset path. It is called
     * by the simulator, and should not be called by the user.
     */
    @Override
    public void reset() { 
        
        cCanAccessUpdater = true;
        
        cC1OUTSet = false;
        cSYNCC2OUTSet = false;
        cSYNCC2OUTState = 0;
        // The COMP2 link found in init is dropped here and not searched for again, while the
        // observer registered on it stays attached.
        cCOMP2Peripheral = null;
        cPULSS = false;
        cPULSR = false;
    
        cNotAccessingUpdateInternally = false;
        
        updateSRLatch(6);
        
        cNotAccessingUpdateInternally = true;
    }
    
    /**
     * Receives output changes from the COMP2 peripheral and refreshes the latch only when the
     * reported level differs from the last one stored.
     */
    protected class COMP2EventObserver implements Peripheral.PeripheralObserver {
        private boolean cCanAccessSYNCC2OUT = true;
        
        public COMP2EventObserver() {
        }
        
        @Override
        public void notify(Peripheral generator, Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
            if (cCanAccessSYNCC2OUT) {
                try {
                    if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
                        // The event object is cast without a check, so any PERIPH_EVENT from COMP2
                        // must carry a ComparatorUpdateEvent.
                        ComparatorUpdateEvent ce = (ComparatorUpdateEvent)eventObject;
                        // Any pin state other than LOW counts as high.
                        int state = ce.cPinValue == Pin.PinState.LOW ? 0 : 1;

                        if (state != cSYNCC2OUTState) {
                            cSYNCC2OUTState = state;
                            updateSRLatch(5);
                        }
                    }
                } finally {
                    cCanAccessSYNCC2OUT = true;
                }
            }
        }
    }
    
    /** The SFR observer object */
    protected class CMCONObserver implements SFR.SFRObserver {
        private boolean cCanAccessCMCON = true;
        
        /**
         * Default Comstructor.
         */
        public CMCONObserver() {}
           
       @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // The guard drops notifications raised while this observer is already handling one,
            // for example when the update writes back to the register it watches.
            if (cCanAccessCMCON) {
                try {
                    cCanAccessCMCON = false;

                    switch (event) {
                        case SFR_CHANGED:
                            updateSRLatch(ComparatorUpdateEvent.COMP_EVENT_COMPCON_CHANGED);
                            break;

                        default:
                            break;
                    }
                } finally {
                    cCanAccessCMCON = true;
                }
            }
        }
    }
    
    /** The SFR observer object */
    protected class SRCONObserver implements SFR.SFRObserver {
        private boolean cCanAccessSRCON = true;
        
        /**
         * Default Comstructor.
         */
        public SRCONObserver() {
        }
       
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessSRCON) {
                try {
                    cCanAccessSRCON = false;

                    switch (event) {
                        case SFR_CHANGED:
                            // 4 is the SRCON-changed code used by updateSRLatch, not
                            // ComparatorUpdateEvent.COMP_EVENT_SRCON_CHANGED, which is 5.
                            updateSRLatch(4);
                            break;

                        default:
                            break;
                    }
                } finally {
                    cCanAccessSRCON = true;
                }
            }
        }
    }
    
    /**
     * Update the SR Latch
     * @param change 0 = CMCON changed, 4 = SRCON changed, 5 = SYNCC2OUT changed, 6 = refresh all
     */
    protected void updateSRLatch(int change) {
        // Calls made while an update is already running are ignored instead of being nested, so a
        // register write made during an update does not start a second pass.
        if (cCanAccessUpdater) {
            try {
                cCanAccessUpdater = false;
                switch (change) {
                    case ComparatorUpdateEvent.COMP_EVENT_COMPCON_CHANGED:
                        setCMCONItems();
                        break;
                    case 4:
                        setSRCONItems();
                        break;
                    case 5:
                        setSYNC2Items();
                        break;
                    // The refresh reads SRCON first so the pin evaluation below sees the current
                    // latch mode together with the current comparator outputs.
                    case 6:
                        setSRCONItems();
                        setCMCONItems();
                        setSYNC2Items();
                    default:
                        break;
                }

                // C2OUT is worked out first because the C1 branch uses its result as the reset
                // input.
                Pin.PinState C2OUTPinState;
                if(cSR1SYNCC2OUT) // sr latch input comes from C2 Comparator
                {
                    C2OUTPinState = cSYNCC2OUTSet ? Pin.PinState.HIGH : Pin.PinState.LOW;
                }
                else if(cPULSR) // update ouput by pulsed R input 
                {
                    C2OUTPinState = Pin.PinState.HIGH;
                    // PULSR acts as a one-shot: it is cleared in the register and in the cached
                    // flag once it has been applied.
                    cSfrSRCON.privilegedClearBit(cBitNumPULSR);
                    cPULSR = false;
                }
                else if(cC2SEN) // update triggered by C2 Comparator Pulsed input
                {
                    // In latch mode the previous pin level is kept unless the synchronized C2
                    // output sets it.
                    C2OUTPinState = cPinC2OUTPrevState;
                    if(cSYNCC2OUTSet)
                    {
                        C2OUTPinState = Pin.PinState.HIGH;
                    }
                }
                else {
                    C2OUTPinState = Pin.PinState.LOW;
                }

                // The pin is written only when its output is enabled and its level changes; when
                // it is disabled the new level is not remembered, so it is applied once the output
                // is enabled again.
                if(cC2OE && (cPinC2OUTPrevState != C2OUTPinState)) {
                    cPinC2OUT.set(C2OUTPinState); 
                    cPinC2OUTPrevState = C2OUTPinState;
                }

                Pin.PinState C1OUTPinState;
                if(cSR0C1OUT) // sr latch input comes from C1 Comparator
                {
                    C1OUTPinState = cC1OUTSet ? Pin.PinState.HIGH : Pin.PinState.LOW;
                }
                else if(cPULSS) // update ouput by pulsed S input 
                {
                    C1OUTPinState = Pin.PinState.HIGH;
                    cSfrSRCON.privilegedClearBit(cBitNumPULSS);
                    cPULSS = false;
                }
                else if(cC1SEN) // update triggered by C1 Comparator Pulsed input
                {
                    C1OUTPinState = cPinC1OUTPrevState;
                    // Reset takes priority: a HIGH C2OUT forces C1OUT LOW even when C1OUT is set.
                    if(C2OUTPinState == Pin.PinState.HIGH) {
                        C1OUTPinState = Pin.PinState.LOW;
                    }
                    else if(cC1OUTSet) {
                        C1OUTPinState = Pin.PinState.HIGH;
                    }
                }
                else {
                    C1OUTPinState = Pin.PinState.LOW;
                }
                if(cC1OE && (cPinC1OUTPrevState != C1OUTPinState)) {
                    cPinC1OUT.set(C1OUTPinState); 
                    cPinC1OUTPrevState = C1OUTPinState;
                }
            }
            finally {
                cCanAccessUpdater = true;
            }
        }
        
    }
    
    /**
     * A bit that is 0 in SR1 or SR0 selects direct pass-through of the comparator output, which is
     * why those two flags test for zero.
     */
    protected void setSRCONItems() {
        long srcon = cSfrSRCON.read();
        cSR1SYNCC2OUT = (srcon & cBitMaskSR1) == 0;
        cSR0C1OUT = (srcon & cBitMaskSR0) == 0;
        cC1SEN = (srcon & cBitMaskC1SEN) != 0;
        cC2SEN = (srcon & cBitMaskC2REN) != 0;
        cPULSS = (srcon & cBitMaskPULSS) != 0;
        cPULSR = (srcon & cBitMaskPULSR) != 0;
    }
    
    protected void setCMCONItems() {
        cCM1CON0 = cSfrCM1CON.read();
        cCM2CON0 = cSfrCM2CON.read();
        cC1OUTSet = (cCM1CON0 & cBitMaskC1OUT) != 0;
        cC1OE = (cCM1CON0 & cBitMaskC1OE) != 0;
        cC2OE = (cCM2CON0 & cBitMaskC2OE) != 0;
        // Pin ownership follows the output-enable bits, and the acquired flags stop ownership from
        // being taken or released twice.
        if (cC1OE) {
            if (!cPinC1OUTAcquired) {
                cPinC1OUT.acquireOwnership(cPinNameC1OUT);
                cPinC1OUTAcquired = true;
            }
        }
        else {
            if (cPinC1OUTAcquired) {
                cPinC1OUT.releaseOwnership(cPinNameC1OUT);
                cPinC1OUTAcquired = false;
            }
        }
        if (cC2OE) {
            if (!cPinC2OUTAcquired) {
                cPinC2OUT.acquireOwnership(cPinNameC2OUT);
                cPinC2OUTAcquired = true;
            }
        }
        else {
            if (cPinC2OUTAcquired) {
                cPinC2OUT.releaseOwnership(cPinNameC2OUT);
                cPinC2OUTAcquired = false;
            }
        }
    }
    
    protected void setSYNC2Items() {
        cSYNCC2OUTSet = cSYNCC2OUTState != 0;
    } 
   
}
