/*
 * Simulates a numerically controlled oscillator. On each clock tick the increment is added to a
 * 20-bit accumulator held in three SFRs. Each carry out of that accumulator either toggles N1OUT
 * (fixed mode) or starts a pulse of 1 to 128 ticks (pulse mode), then drives the output pin when
 * OE is set and sets the interrupt flag. Ticks come from update() for the HFINTOSC and FOSC
 * sources, and from observers for rising edges of the LC1OUT field or the clock pin.
 * Control-register observers cache EN, OE, PFM, POL, CKS and PWS in fields that the tick path
 * reads, and move the peripheral onto or off the active list.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NCO extends PeripheralDefault {

    /**
     * ************************************************************************
     * Inner observer classes for the clock sources and NCO registers
     *
     */
    private class ObserverLC1OUT implements SFR.SFRObserver {

        /**
         * Counts one tick per rising edge of the LC1OUT field, but only while the NCO is enabled
         * with LC1OUT as its source.
         */
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                long newLC1OUT = sfrLC1OUT.getFieldValue(fieldLC1OUT);
                // The cached level is updated on every change, even when disabled or on another
                // source. A later enable therefore sees true edges, not a stale level.
                if (ncoLC1OUT != newLC1OUT) {
                    if (newLC1OUT == 1 && ncoEN == 1 && ncoCKS == CKS_LC1OUT) {
                        incAccumulator();
                        decrementPulseCounter();
                    }
                    ncoLC1OUT = newLC1OUT;
                }
            }
        }
    }

    private class ObserverIRCF implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                long ircf = sfrIRCF.getFieldValue(fieldIRCF);
                // Only codes 1 to 15 recompute the tick period, so code 0 keeps the previous one.
                // Example: code 10 gives 1000000000 / 512000 = 1953 ns, since integer division
                // drops the fraction.
                if (ircf > 0 && ircf <= MAX_IRCF) {
                    nanosPerHFINT = 1000000000 / IRCF_FREQ[(int) ircf];
                }
            }
        }
    }

    private class ObserverNCOCLKPin implements Pin.PinObserver {

        /**
         * Pin counterpart of the LC1OUT observer: a LOW-to-HIGH change of the clock pin counts one
         * tick when enabled with the pin clock source selected.
         */
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED) {
                Pin.PinState newCLK = generator.get();
                if (ncoCLK != newCLK) {
                    if (newCLK == Pin.PinState.HIGH && ncoEN == 1 && ncoCKS == CKS_NCO1CLK) {
                        incAccumulator();
                        decrementPulseCounter();
                    }
                    ncoCLK = newCLK;
                }
            }
        }
    }

    private class ObserverNCOCLK implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // PWS is re-read on every write so the next overflow in pulse mode uses the new
                // width. A CKS change only matters when the value differs.
                int newCKS = (int) generator.getFieldValue(FIELD_CKS);
                ncoPWS = (int) generator.getFieldValue(FIELD_PWS);
                if (ncoCKS != newCKS) {
                    if (ncoEN == 1) {
                        resetInternalRegisters();
                        // Only the HFINTOSC and FOSC sources need update() calls, so the
                        // active-list membership changes only when the old and new sources differ
                        // in that respect. Example: switching from HFINTOSC (0) to LC1OUT (2) goes
                        // from true to false and removes the peripheral.
                        if (CKS_ON_ACTIVE_LIST[newCKS] != CKS_ON_ACTIVE_LIST[ncoCKS]) {
                            if (CKS_ON_ACTIVE_LIST[newCKS]) {
                                periphSet.addToActivePeripheralList(thisPeripheral);
                            } else {
                                periphSet.removeFromActivePeripheralList(thisPeripheral);
                            }
                        }
                    }
                    ncoCKS = newCKS;
                }
            }
        }
    }

    private class ObserverNCOCON implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // PFM and POL are cached on every write. EN and OE act only on a change of value.
                long newEN =generator.getFieldValue(FIELD_EN);
                int newOE = (int) generator.getFieldValue(FIELD_OE);
                ncoPFM = (int) generator.getFieldValue(FIELD_PFM);
                ncoPOL = generator.getFieldValue(FIELD_POL);
                
                // Enabling or disabling clears the HFINTOSC timing and any pulse in progress. The
                // active list is touched only for clock sources that update() drives.
                if (ncoEN != newEN) {
                    resetInternalRegisters();
                    if (CKS_ON_ACTIVE_LIST[ncoCKS]) {
                        if (newEN == 1) {
                            periphSet.addToActivePeripheralList(thisPeripheral);
                        } else {
                            periphSet.removeFromActivePeripheralList(thisPeripheral);
                        }
                    }
                    ncoEN = newEN;
                }
                // OE decides who owns the output pin. Acquiring and releasing it happens once per
                // change of OE, not on every write.
                if (ncoOE != newOE) {
                    if (newOE == 1) {
                        pinNCO.acquireOwnership(pinNameNCO);
                    } else {
                        pinNCO.releaseOwnership(pinNameNCO);
                    }
                    ncoOE = newOE;
                }
                // Re-drives the pin from N1OUT after any control write while both enable and
                // output are on, so a toggled output appears at once.
                if (ncoOE == 1 && ncoEN == 1) {
                    updateNCOPin();
                }
            }
        }
    }
    
    private class ObserverNCOINCL implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                // The 16-bit increment is rebuilt only when the low byte changes. The high byte
                // must therefore be written first, or the new value takes effect only at the next
                // low-byte write.
                ncoINC = (sfrNCOINCH.read() << 8 | generator.read());
            }
        }
    }

    /*
     * Constants
     */
    private static final String FIELD_CKS      = "N1CKS";
    private static final String FIELD_EN       = "N1EN";
    private static final String FIELD_OE       = "N1OE";
    private static final String FIELD_OUT      = "N1OUT";
    private static final String FIELD_PFM      = "N1PFM";
    private static final String FIELD_POL      = "N1POL";
    private static final String FIELD_PWS      = "N1PWS";

    private static final String KEY_IRCF = "IRCF";
    private static final String KEY_LC1OUT = "LC1OUT";
    private static final String KEY_NCO = "NCO";
    private static final String KEY_NCOACCH = "NCOACCH";
    private static final String KEY_NCOACCL = "NCOACCL";
    private static final String KEY_NCOACCU = "NCOACCU";
    private static final String KEY_NCOCLK = "NCOCLK";
    private static final String KEY_NCOCON = "NCOCON";
    private static final String KEY_NCOIF = "NCOIF";
    private static final String KEY_NCOINCH = "NCOINCH";
    private static final String KEY_NCOINCL = "NCOINCL";
    private static final long CYCLES_FOSC = 4;
    /**
     * The accumulator is 20 bits wide: the upper register supplies bits 16 to 19, so any sum above
     * this value is a carry.
     */
    private static final long MASK_ACCUMULATOR = 0xfffff;
    private static final long MAX_ACCUMULATOR = 0xfffff;
    
    /**
     * Oscillator frequency in Hz for each IRCF code from 0 to 15, used only to derive the HFINTOSC
     * tick period.
     */
    private static final long IRCF_FREQ[] = {31744L, 31744L, 33024L, 33024L, 64000L, 128000L, 256000L, 512000L,
    128000L, 256000L, 512000L, 1024000L, 2048000L, 4096000L, 8192000L, 16384000L};
    private static final long MAX_IRCF = 15;
    /**
     * Indexed by CKS: true marks sources whose ticks are generated in update(), which therefore
     * needs the peripheral on the active list.
     */
    private static final boolean[] CKS_ON_ACTIVE_LIST = {true, true, false, false};

    private static final int CKS_HFINTOSC = 0;
    private static final int CKS_FOSC = 1;
    private static final int CKS_LC1OUT = 2;
    private static final int CKS_NCO1CLK = 3;

    private static final int IRCF_31KHZ_A = 0;
    private static final int IRCF_31KHZ = 1;
    private static final int IRCF_31_25KHZ_A = 2;
    private static final int IRCF_31_25KHZ = 3;
    private static final int IRCF_62_5KHZ= 4;
    private static final int IRCF_125KHZ_A = 5;
    private static final int IRCF_250KHZ_A = 6;
    private static final int IRCF_500KHZ_A = 7;
    
    private static final int IRCF_125KHZ= 8;
    private static final int IRCF_250KHZ= 9;
    private static final int IRCF_500KHZ= 10;
    private static final int IRCF_1MHZ = 11;
    private static final int IRCF_2MHZ = 12;
    private static final int IRCF_4MHZ = 13;
    private static final int IRCF_8MHZ = 14;
    private static final int IRCF_16MHZ = 15;

    private static final int PFM_FIXED = 0;
    private static final int PFM_PULSE = 1;


    private static final int PWS_1 = 0;
    private static final int PWS_2 = 1;
    private static final int PWS_4 = 2;
    private static final int PWS_8 = 3;
    private static final int PWS_16 = 4;
    private static final int PWS_32 = 5;
    private static final int PWS_64 = 6;
    private static final int PWS_128 = 7;  
    
    /*
     * Fields
     */
    private String fieldIRCF = null;
    private String fieldLC1OUT = null;
    private String fieldNCOIF = null;

    /*
     * Variables
     */
    private long nanoHFINT = 0;
    private long nanosPerCycle = 0;
    /**
     * Starting tick period before any IRCF write: 1000000000 / 512000 = 1953 ns.
     */
    private long nanosPerHFINT = 1000000000 / IRCF_FREQ[IRCF_500KHZ];
    private long nanoProc = 0;
    private long ncoACC = 0;
    private int ncoCKS = CKS_HFINTOSC;
    private Pin.PinState ncoCLK = Pin.PinState.LOW;
    private long ncoEN = 0;
    private long ncoINC = 0;
    private long ncoIRCF = IRCF_500KHZ_A;
    private long ncoLC1OUT = 0;
    private long ncoOE = 0;
    private int ncoPFM = PFM_FIXED;
    private long ncoPOL = 0;
    /**
     * Ticks left until a pulse-mode output ends; 0 means no pulse is running.
     */
    private int ncoPulseCount = 0;
    private int ncoPWS = PWS_1;

    /*
     * Observers
     */
    private NCO.ObserverIRCF observerIRCF = null;
    private NCO.ObserverLC1OUT observerLC1OUT = null;
    private NCO.ObserverNCOCLK observerNCOCLK = null;
    private NCO.ObserverNCOCLKPin observerNCOCLKPin = null;
    private NCO.ObserverNCOCON observerNCOCON = null;
    private NCO.ObserverNCOINCL observerNCOINCL = null;

    /*
     * Objects
     */
    private boolean onActiveList = false;
    private PeripheralSet periphSet = null;
    private String pinNameNCO = null;
    private Pin pinNCO = null;
    private Pin pinNCOCLK = null;
    private PinSet pinSet = null;
    private Processor processor = null;

    private SFR sfrIRCF = null;
    private SFR sfrLC1OUT = null;
    private SFR sfrNCOACCH = null;
    private SFR sfrNCOACCL = null;
    private SFR sfrNCOACCU = null;
    private SFR sfrNCOCLK = null;
    private SFR sfrNCOCON = null;
    private SFR sfrNCOIF = null;
    private SFR sfrNCOINCH = null;
    private SFR sfrNCOINCL = null;
    private SFRSet sfrSet = null;

    private NCO thisPeripheral = null;


    public NCO(String name) {
        super(name);
    }

    /**
     * Caches the processor, sets and register handles, then attaches observers. Each observer is
     * attached only if its SFR or pin exists, so missing resources just disable that input.
     */
    @Override
    public void init(SimulatorDataStore ids, SimulatorDataStore.PeriphDesc id) {
        super.init(ids, id);
        thisPeripheral = this;

        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        nanosPerCycle = processor.getNanoSecondsPerInstruction();

        sfrNCOACCH = getSFR(KEY_NCOACCH);
        sfrNCOACCL = getSFR(KEY_NCOACCL);
        sfrNCOACCU = getSFR(KEY_NCOACCU);
        sfrNCOCLK = getSFR(KEY_NCOCLK);
        sfrNCOCON = getSFR(KEY_NCOCON);
        sfrNCOINCH = getSFR(KEY_NCOINCH);
        sfrNCOINCL = getSFR(KEY_NCOINCL);
        sfrNCOIF = getSFR(KEY_NCOIF);
        fieldNCOIF = getFieldString(KEY_NCOIF);

        sfrIRCF =
                getSFR(KEY_IRCF);
        fieldIRCF =
                getFieldString(KEY_IRCF);

        sfrLC1OUT =
                getSFR(KEY_LC1OUT);
        fieldLC1OUT =
                getFieldString(KEY_LC1OUT);

        pinNCO = getPin(KEY_NCO);
        pinNameNCO = getRealPinNameFromKeyValue(KEY_NCO);
        pinNCOCLK = getPin(KEY_NCOCLK);

        sanityCheck();

        if (sfrNCOCLK != null) {
            observerNCOCLK = new NCO.ObserverNCOCLK();
            sfrNCOCLK.addObserver(observerNCOCLK);
        }
        if (sfrNCOCON != null) {
            observerNCOCON = new NCO.ObserverNCOCON();
            sfrNCOCON.addObserver(observerNCOCON);
        }
        if (sfrNCOINCL != null) {
            observerNCOINCL = new NCO.ObserverNCOINCL();
            sfrNCOINCL.addObserver(observerNCOINCL);
        }
         if (sfrLC1OUT != null) {
            observerLC1OUT = new NCO.ObserverLC1OUT();
            sfrLC1OUT.addObserver(observerLC1OUT);
        }
         if (sfrIRCF != null) {
            observerIRCF = new NCO.ObserverIRCF();
            sfrIRCF.addObserver(observerIRCF);
        }
        if (pinNCOCLK != null) {
            observerNCOCLKPin = new NCO.ObserverNCOCLKPin();
            pinNCOCLK.addObserver(observerNCOCLKPin);
        }
    }

    /**
     * Detaches exactly the observers that init() attached, found by their non-null references.
     */
    @Override
    public void deInit() {
        if (observerNCOCLK != null) {
            sfrNCOCLK.removeObserver(observerNCOCLK);
        }
        if (observerNCOCON != null) {
            sfrNCOCON.removeObserver(observerNCOCON);
        }
        if (observerNCOINCL != null) {
            sfrNCOINCL.removeObserver(observerNCOINCL);
        }
                if (observerLC1OUT != null) {
            sfrLC1OUT.removeObserver(observerLC1OUT);
        }
                if (observerIRCF != null) {
            sfrIRCF.removeObserver(observerIRCF);
        }
             if (observerNCOCLKPin != null) {
            pinNCOCLK.removeObserver(observerNCOCLKPin);
        }
    }

    private void sanityCheck() {
    }

    /**
     * HFINTOSC: each call adds one instruction time to nanoProc and counts oscillator ticks until
     * nanoHFINT passes it. Example: with 250 ns instructions and a 1953 ns period, the first call
     * ticks once (0 < 250) and the next tick comes on the eighth call (1953 < 2000). FOSC counts
     * four ticks per call, and the edge-clocked sources count nothing here.
     */
    @Override
    public void update() {
        switch (ncoCKS) {
            case CKS_HFINTOSC:
                nanoProc += processor.getNanoSecondsPerInstruction();
                while(nanoHFINT < nanoProc) {
                    incAccumulator();
                    nanoHFINT += nanosPerHFINT;
                    decrementPulseCounter();
                }
                break;
            case CKS_FOSC:
                for (int c = 0; c < CYCLES_FOSC; c++) {
                    incAccumulator();
                    decrementPulseCounter();
                }
                break;
            case CKS_LC1OUT:
            case CKS_NCO1CLK:
                break;
        }
    }

    /**
     * Clears only the timing and pulse counters. The accumulator registers and cached control bits
     * are left as they are.
     */
    @Override
    public void reset() {
        resetInternalRegisters();
    }

    /**
     * Reset internal registers
     */
    private void resetInternalRegisters() {
        nanoProc = 0;
        nanoHFINT = 0;
        ncoPulseCount = 0;
    }

    /**
     * Reassembles the accumulator from its three bytes, adds the increment and writes it back.
     * Example: 0xFFFF0 + 0x20 = 0x100010, which exceeds 0xFFFFF, so it is masked to 0x00010 and an
     * overflow is handled before the write-back.
     */
    private void incAccumulator() {
        long curAccum = (sfrNCOACCU.read() << 16) | (sfrNCOACCH.read() << 8) | 
                sfrNCOACCL.read();
        curAccum = curAccum + ncoINC;
        if (curAccum > MAX_ACCUMULATOR) {
            curAccum = curAccum & MASK_ACCUMULATOR;
            handleOverflow();
        }
        sfrNCOACCU.write((curAccum >> 16) & 0xff);
        sfrNCOACCH.write((curAccum >> 8) & 0xff);
        sfrNCOACCL.write(curAccum & 0xff);
    }

    /**
     * Called after each accumulator step. When a running pulse reaches zero, N1OUT is flipped back
     * and copied to the pin if OE is set.
     */
    private void decrementPulseCounter() {
        if (ncoPulseCount > 0) {
            ncoPulseCount--;
            if (ncoPulseCount == 0) {
                toggleNCOOutput();
                if (ncoOE == 1) {
                    updateNCOPin();
                }
            }
        }
    }


    /**
     * Fixed mode flips N1OUT on each overflow, halving the overflow rate at the output. Pulse mode
     * sets N1OUT to the POL value and loads a width of 2^PWS ticks.
     */
    private void handleOverflow() {
        switch(ncoPFM){
            case PFM_FIXED:
                toggleNCOOutput();
                break;
            case PFM_PULSE:
                sfrNCOCON.privilegedSetFieldValue(FIELD_OUT, ncoPOL);
                switch(ncoPWS){
                    case PWS_1: ncoPulseCount = 1; break;
                    case PWS_2: ncoPulseCount = 2; break;
                    case PWS_4: ncoPulseCount = 4; break;
                    case PWS_8: ncoPulseCount = 8; break;
                    case PWS_16: ncoPulseCount = 16; break;
                    case PWS_32: ncoPulseCount = 32; break;
                    case PWS_64: ncoPulseCount = 64; break;
                    case PWS_128: ncoPulseCount = 128; break;
                }
                // The caller counts down once in the same tick that started the pulse.
                ncoPulseCount++;
                break;
        }
        // The pin is driven here only while OE is set.
        if (ncoOE == 1) {
            updateNCOPin();
        }
        // The interrupt flag is raised on every overflow, whatever the mode or output enable.
        sfrNCOIF.setFieldValue(fieldNCOIF, 1);
    }

    /**
     * Flips N1OUT as 1 minus its current value, through the privileged setter rather than a normal
     * write.
     */
    private void toggleNCOOutput() {
        sfrNCOCON.privilegedSetFieldValue(FIELD_OUT, 1 - sfrNCOCON.getFieldValue(FIELD_OUT));
    }

    /**
     * Drives the output pin HIGH when N1OUT is 1 and LOW otherwise.
     */
    private void updateNCOPin() {
        pinNCO.set(sfrNCOCON.getFieldValue(FIELD_OUT) == 1 ? Pin.PinState.HIGH : Pin.PinState.LOW);
    }
}
