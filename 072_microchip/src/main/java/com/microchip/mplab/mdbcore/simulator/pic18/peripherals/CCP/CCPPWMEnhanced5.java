/*
 * Simulates the PWM output of an enhanced CCP module on one pin, including auto-shutdown. init
 * stores the data store, and configure must then run to bind the pin and registers and build a
 * table that maps each four-bit CCPxCON mode to a handler. processCCPCON picks a handler from that
 * table. The PWM handler hooks a TimerObserver onto the selected timer, so each timer change steps
 * a period/duty state machine that drives the pin. ECCPXASObserver subscribes to comparator and
 * FLT0 sources; their events go through handleAutoShutdownEvent and handlePinShutdown and set
 * shared state that holds the pin until a restart at a period boundary.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Observers and handlers are inner classes that read and write the fields below directly, so those
 * fields are the shared state between them.
 */
public class CCPPWMEnhanced5 extends PeripheralDefault {
    protected SimulatorDataStore        cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    /**
     * Starting at 0 means a first CCPxCON value with mode 0 installs no handler, so cModeHandler
     * stays null until another mapped mode is written.
     */
    protected int                       cMode = 0;
    protected int                       cState = 0x0;

    String cPinCCPXName;
    protected Pin                       cPinCCPX;
    protected SFR                       cSfrPIRX;
    protected SFR                       cSfrCCPXCON;
    protected SFR                       cSfrCCPRXH;
    protected SFR                       cSfrCCPRXL;
    protected SFR                       cSfrTMRControl;
    protected SFR                       cSfrTMRX;
    protected SFR                       cSfrTXCON;
    protected SFR                       cSfrPRX;

    protected long                      CCP_PINBIT_CCPXIF;

    protected TimerObserver             cTimerObserver;
    protected TMRControlObserver        cTMRControlObserver;

    /**
     * Re-entry guards: while an observer runs, its flag is false, so a notification raised by its
     * own work is ignored. The finally block restores the flag even if the handler throws.
     */
    protected boolean                   cCanAccessTimer = true;
    protected boolean                   cCanAccessTMRControl = true;


    Map<Integer, CCPModeHandler>        cModeHandlerMap;
    CCPModeHandler                      cModeHandler;

    CCPConfiguration                    cConfiguration;
    CCPTimerScheme                      cTimer;

    // autoshutdown
    protected SFR                       cSfrECCPxAS;
    protected SFR                       cSfrECCPxDEL;
    protected Pin                       cPinFLT0;

    protected SFR                       cSfrCMCON;
    protected long                      cBitMaskC1OUT;
    protected long                      cBitMaskC2OUT;

    protected boolean                   cCanAccessCMCON;
    protected boolean                   cCanAccessFLT0;
    protected boolean                   cCanAccessECCPxAS;

    protected CMCONObserver             cCMCONObserver;
    protected FLT0PinObserver           cFLT0PinObserver;
    protected ECCPXASObserver           cECCPXASObserver;

    /**
     * Set when the last active source clears with ECCPxDEL bit 7 set; Mode12_Handler consumes it
     * at the next period start to leave shutdown.
     */
    protected boolean                   cAutoShutdownRestart;
    protected int                       cAutoShutdownEventInProcess; // 0 == nothing, 1 == entering auto shutdown state, 2 == auto shutdown state entered
    protected int                       cAutoShutdownSourceActive;   // bit set == active source
    /**
     * The bit layout here and in cAutoShutdownSourceActive is 0x1 comparator 1, 0x2 comparator 2,
     * 0x4 FLT0, taken from ECCPxAS bits 6:4.
     */
    protected int                       cAutoShutdownSourceBits;     // bit set == shutdown source bits
    protected int                       cAutoShutdownACPinState; // 0 == drive pins low, 1 == drive pins high, 2 == pins tri'd


    protected int                       cActivePins;
    /**
     * Fractional sub-count that advances in quarter or smaller steps while CCPRxH equals the
     * timer; it is compared against the two DCxB bits divided by 4 and reset to 0 on each match.
     */
    protected double                    twoBitInternalClock;
    protected boolean                   isPIC18;

    public CCPPWMEnhanced5(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        // Device names beginning with PIC18 make a prescaler setting of 11 count as /16 in
        // CCPRxHAndTMRcMatch; other devices use /64.
        isPIC18 = (dStore.getDeviceName().startsWith("PIC18"))? true : false;
    }

    /**
     * Must run after init, because timer lookups in setTimerUsageAndObservation go through
     * cDataStore; calling it again rebuilds the handler table and clears all auto-shutdown state.
     */
    public void configure(CCPConfiguration cfg) {
        cConfiguration      = cfg;
        cTimer              = new CCPTimerScheme(cConfiguration);

        // connect to the HW
        cPinCCPXName        = getRealPinNameFromKeyValue("CCPX");
        cPinCCPX            = getPin("CCPX");                   // P1A
        cSfrPIRX            = getSFR("CCPXIF");
        cSfrCCPXCON         = getSFR("CCPXCON");
        cSfrCCPRXH          = getSFR("CCPRXH");
        cSfrCCPRXL          = getSFR("CCPRXL");
        // Timer 2 registers are only the starting binding; a PWM mode rebinds these three fields
        // to whichever timer CCPTimerScheme selects.
        cSfrTXCON           = getSFR("T2CON");
        cSfrTMRX            = getSFR("TMR2");
        cSfrPRX             = getSFR("PR2");

        // TMRCON is optional; null means there is no shared timer-selection register, so no
        // TMRControlObserver is ever attached.
        try {
            cSfrTMRControl  = getSFR("TMRCON");
        } catch (Exception e) {
            cSfrTMRControl = null;
        }
        cTimerObserver      = null;
        cTMRControlObserver = null;

        // Start with no enabled or active source and no event in progress, so
        // handleAutoShutdownEvent ignores everything until ECCPxAS enables a source.
        cCanAccessCMCON     = true;
        cCanAccessFLT0      = true;
        cCanAccessECCPxAS   = true;
        cAutoShutdownRestart = false;
        cAutoShutdownSourceActive = 0;
        cAutoShutdownSourceBits = 0;
        cAutoShutdownACPinState = 0;
        cActivePins = 0;
        cAutoShutdownEventInProcess = 0;

        // Without ECCPXAS no ECCPXASObserver exists, cAutoShutdownSourceBits stays 0, and
        // auto-shutdown never triggers.
        try {
            cSfrECCPxAS     = getSFR("ECCPXAS");
        } catch (Exception e) {
            cSfrECCPxAS = null;
        }
        try {
            cSfrECCPxDEL    = getSFR("ECCPXDEL");
        } catch (Exception e) {
            cSfrECCPxDEL = null;
        }
        try {
            cPinFLT0        = getPin("FLT0");
        } catch (Exception e) {
            cPinFLT0 = null;
        }
        try {
            cSfrCMCON       = getSFR("CMCON");
            if (cSfrCMCON != null) {
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("CMCONB", "C1OUT");
                long bitNum = fieldDesc.getBit();
                // A field mask shifted to its bit position gives the in-register mask, e.g. a
                // one-bit field at bit 6 gives 1 << 6 = 0x40.
                cBitMaskC1OUT = (fieldDesc.getMask() << bitNum);
                fieldDesc = getSFRFieldDesc("CMCON", "C2OUT");
                bitNum = fieldDesc.getBit();
                cBitMaskC2OUT = (fieldDesc.getMask() << bitNum);
            } else {
                cBitMaskC1OUT = 0x40;
                cBitMaskC2OUT = 0x80;
            }
        } catch (Exception e) {
            cSfrCMCON = null;
        }
        // Attached once per configure; the comparator and FLT0 observers are created lazily from
        // it when their enable bits are written.
        if (cSfrECCPxAS != null) {
            cECCPXASObserver    = new ECCPXASObserver();
            cSfrECCPxAS.addObserver(cECCPXASObserver);
        }

        cCMCONObserver      = null;
        cFLT0PinObserver    = null;

        cModeHandler    = null;
        cModeHandlerMap = new HashMap<>();

        // dispatch map from CCPxM mode bits to the handler of that mode
        for (int i = 0; i < 0x10; i++) {
            cModeHandlerMap.put(i, null);
        }
        // Each key gets its own handler instance, so every Mode12_Handler keeps a separate
        // cHandlerState, which its init resets anyway.
        cModeHandlerMap.put(0x0, new Mode0_Handler());
        cModeHandlerMap.put(0x2, new Mode0_Handler());
        cModeHandlerMap.put(0x4, new Mode0_Handler());
        cModeHandlerMap.put(0x5, new Mode0_Handler());
        cModeHandlerMap.put(0x6, new Mode0_Handler());
        cModeHandlerMap.put(0x7, new Mode0_Handler());
        cModeHandlerMap.put(0x8, new Mode0_Handler());
        cModeHandlerMap.put(0x9, new Mode0_Handler());
        cModeHandlerMap.put(0xa, new Mode0_Handler());
        cModeHandlerMap.put(0xb, new Mode0_Handler());
        cModeHandlerMap.put(0xc, new Mode12_Handler());
        cModeHandlerMap.put(0xd, new Mode12_Handler());
        cModeHandlerMap.put(0xe, new Mode12_Handler());
        cModeHandlerMap.put(0xf, new Mode12_Handler());

        CCP_PINBIT_CCPXIF   = cConfiguration.cPinBitCCPxIF;
    }

    /**
     * Leaving PWM: releases pin ownership and detaches both timer observers, so timer changes stop
     * driving the Mode12 state machine.
     */
    protected class Mode0_Handler extends CCPModeHandler {
        public void init() {
            // release the pin and stop observing the timers
            cPinCCPX.releaseOwnership(cPinCCPXName);

            // The null checks let init run when no PWM was active before, e.g. when switching
            // between two non-PWM modes.
            if (cTMRControlObserver != null) {
                if (cSfrTMRControl != null) {
                    cSfrTMRControl.removeObserver(cTMRControlObserver);
                }
                cTMRControlObserver = null;
            }
            if (cTimerObserver != null) {
                if (cSfrTMRX != null) {
                    cSfrTMRX.removeObserver(cTimerObserver);
                }
                cTimerObserver = null;
            }
        }
    }

    /**
     * States: 0 waits for PRx to equal the timer, 1 starts a period, 2 waits for CCPRxH to reach
     * the timer, then returns to 0.
     */
    protected class Mode12_Handler extends CCPModeHandler {
        // local state for updater
        private int cHandlerState;

        /**
         * Each entry restarts at state 0 with the pin low, so the first high pulse waits for the
         * next period match.
         */
        public void init() {
            // do the set-up, and reset for update
            cHandlerState = 0x0; // common start
            cPinCCPX.acquireOwnership(cPinCCPXName);
            cPinCCPX.set(Pin.PinState.LOW);
            setTimerUsageAndObservation();
        }

        /**
         * Runs once per timer change through TimerObserver and advances at most one state per
         * call, so the period start in state 1 happens on the notification after the PRx match.
         */
        public void update() {
            // A pending shutdown is applied first; it forces the pin and moves the event state to
            // 2, which blocks the pin writes below until restart.
            if (cAutoShutdownEventInProcess == 1) {
                handlePinShutdown();
            }
            switch (cHandlerState) {
                case 0x0:
                    if (!comparePRXandTimerXMatch()) {
                        break;
                    }
                    cHandlerState = 0x1;
                    break;
                case 0x1:
                    // timer is in update position
                    // in auto shutdown restart mode?
                    if (cAutoShutdownEventInProcess == 2 && cAutoShutdownRestart == true) {
                        // Restart is honoured only here, at a period boundary, so normal output
                        // resumes with a whole period.
                        cAutoShutdownRestart = false;
                        cAutoShutdownEventInProcess = 0;
                    }
                    // Timer reset and duty latch use writeWithoutNotify so they do not re-enter
                    // this update through TimerObserver.
                    cHandlerState = 0x2;
                    // clear the timer sfr
                    cSfrTMRX.writeWithoutNotify(0x0);

                    // just take the low reg
                    cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
                    // A 10-bit duty of 0 (CCPRxL 0 and DCxB 00) keeps the pin low for the whole
                    // period.
                    if (getDutyCycle() != 0  && cAutoShutdownEventInProcess != 2) {
                        cPinCCPX.set(Pin.PinState.HIGH);
                    }
                    break;
                case 0x2:
                    // end of the duty cycle: CCPRxH and the timer match
                    if (!CCPRxHAndTMRcMatch()) {
                        break;
                    }

                    // Back to waiting for the next PRx match, which starts the following period.
                    cHandlerState = 0x0;

                    // During shutdown the pin keeps the level handlePinShutdown forced.
                    if (cAutoShutdownEventInProcess != 2) {
                        cPinCCPX.set(Pin.PinState.LOW);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only setTimerUsageAndObservation attaches this observer, and processCCPCON sets cModeHandler
     * before calling init, so update always reaches the PWM handler that attached it.
     */
    protected class TimerObserver implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTimer) {
                try {
                    cCanAccessTimer = false;
                    switch (event) {
                        case SFR_CHANGED:
                            cModeHandler.update();  // update the currently active Mode
                            break;
                    }
                } finally {
                    cCanAccessTimer = true;
                }
            }
        }
    }

    /**
     * When the shared timer-control register changes, asks CCPTimerScheme again which timer feeds
     * this CCP and moves observation there; e.g. timer 4 binds TMR4, T4CON and PR4.
     */
    protected class TMRControlObserver implements SFR.SFRObserver {
        // handle Timer set-up events
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTMRControl) {
                try {
                    cCanAccessTMRControl = false;
                    switch (event) {
                        case SFR_CHANGED:
                            Integer tSel;
                            tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);

                            // cleanup
                            cSfrTMRX.removeObserver(cTimerObserver);

                            // reinit
                            cSfrTMRX    = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel );
                            cSfrTXCON   = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
                            cSfrPRX     = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel );

                            // set-up
                            cSfrTMRX.addObserver(cTimerObserver);
                            break;
                    }
                } finally {
                    cCanAccessTMRControl = true;
                }
            }
        }
    }

    // handle CxOUT state changes
    protected class CMCONObserver implements SFR.SFRObserver {
        /**
         * Last masked comparator outputs; comparing with them detects each edge.
         */
        private int cC1OUT = 0x0;
        private int cC2OUT = 0x0;
        private boolean cC1OUTChanged = false;
        private boolean cC2OUTChanged = false;

        public CMCONObserver() {
        }

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessCMCON) {
                try {
                    cCanAccessCMCON = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // Each change of a comparator output, rising or falling, is reported
                            // as a toggle, so the source's active bit flips. For example C1OUT
                            // going from 0 to 0x40 activates source 0x1, and returning to 0
                            // releases it.
                            int cmcon = (int)cSfrCMCON.read();
                            int t;
                            if ((t = (cmcon & (int)cBitMaskC2OUT)) != cC2OUT) {
                                cC2OUTChanged = true;
                                cC2OUT = t;
                            } else {
                                cC2OUTChanged = false;
                            }
                            if ((t = (cmcon & (int)cBitMaskC1OUT)) != cC1OUT) {
                                cC1OUTChanged = true;
                                cC1OUT = t;
                            } else {
                                cC1OUTChanged = false;
                            }
                            if (cC1OUTChanged) {
                                handleAutoShutdownEvent (0x1, 0, true);
                            }
                            if (cC2OUTChanged) {
                                handleAutoShutdownEvent (0x2, 0, true);
                            }
                            break;
                    }
                } finally {
                    cCanAccessCMCON = true;
                }
            }
        }
    }

    // handle FLT0 pin state changes
    protected class FLT0PinObserver implements Pin.PinObserver {
        /**
         * FLT0 is level driven: with toggle off, a high pin activates source 0x4 and a low pin
         * releases it.
         */
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (cCanAccessFLT0) {
                try {
                    cCanAccessFLT0 = false;
                    switch (event) {
                        case PIN_CHANGED:
                            handleAutoShutdownEvent (0x4, (cPinFLT0.get() == Pin.PinState.HIGH) ? 1 : 0, false);
                            break;
                    }
                } finally {
                    cCanAccessFLT0 = true;
                }
            }
        }
    }

    // triggers for ECCPXAS register update, and what it causes to happen
    protected class ECCPXASObserver implements SFR.SFRObserver {
        /**
         * Example: writing 0x54 gives asSB = 5 (comparator 1 and FLT0 enabled) and pin state 1
         * (drive high).
         */
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessECCPxAS) {
                try {
                    cCanAccessECCPxAS = false;
                    switch (event) {
                        case SFR_CHANGED:
                            int v = (int)cSfrECCPxAS.read();
                            int asSB = (v >>> 4) & 7;       // shutdown source bits (C1, C2, FLT0)
                            cAutoShutdownACPinState = (v >>> 2) & 3;
                            // One CMCON observer serves both comparators; it is added when either
                            // enable bit is set and removed only when both are clear.
                            if ((asSB & 0x3) != 0) {
                                if (cCMCONObserver == null) {
                                    cCMCONObserver = new CMCONObserver();
                                    cSfrCMCON.addObserver(cCMCONObserver);
                                }
                            } else if (((asSB & 0x3) == 0) && (cCMCONObserver != null)) {
                                cSfrCMCON.removeObserver(cCMCONObserver);
                                cCMCONObserver = null;
                            }
                            if ((asSB & 0x4) != 0) {
                                if (cFLT0PinObserver == null) {
                                    cFLT0PinObserver = new FLT0PinObserver();
                                    cPinFLT0.addObserver(cFLT0PinObserver);
                                }
                            } else if (cFLT0PinObserver != null) {
                                cPinFLT0.removeObserver(cFLT0PinObserver);
                                cFLT0PinObserver = null;
                            }
                            // Stored last; handleAutoShutdownEvent ignores any source whose bit is
                            // clear here.
                            cAutoShutdownSourceBits = asSB;
                            break;
                    }
                } finally {
                    cCanAccessECCPxAS = true;
                }
            }
        }
    }

    /**
     * Only the low nibble selects the mode, and an unchanged mode is ignored. For example 0x2C
     * starts PWM (0xC), and a later 0x3C changes only the DCxB bits without resetting the state
     * machine.
     */
    public void processCCPCON (int ccpconValue) {       // deliver the CCPM configuration; see if it changed
        int mode = ccpconValue & 0x0F;
        // if the mode changes, set up the new one
        CCPModeHandler modeHandler;

        if (mode != cMode) {
            modeHandler = cModeHandlerMap.get(mode);
            if (modeHandler != null) {
                cMode = mode;
                cModeHandler = modeHandler;
                cModeHandler.init();
            }
        }
    }

    /**
     * Toggle sources flip their active bit on each call; level sources set it on a nonzero value
     * and clear it on zero. Activation sets ECCPxAS bit 7 and event state 1. Release restarts only
     * when ECCPxDEL bit 7 is set and no source remains active; otherwise the event state is left
     * as it is.
     */
    public void handleAutoShutdownEvent (int mask, int value, boolean toggle) {
        // only for sources enabled in ECCPxAS
        if ((mask & cAutoShutdownSourceBits) != 0) {
            if (toggle) {
                // each change of the source flips its active state
                int a = (cAutoShutdownSourceActive & mask);
                cAutoShutdownSourceActive ^= mask;
                if (a != 0) {
                    // bit was on, is now off ...
                    // restart if auto restart is enabled and no source is active any more
                    if (((cSfrECCPxDEL.read() & 0x80) != 0x0)
                        && (cAutoShutdownSourceActive == 0)) {
                        cAutoShutdownRestart = true;
                        cSfrECCPxAS.clearBit(7L);
                    }
                } else {
                    // not an active bit
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 1; // move into event shutdown
                    cSfrECCPxAS.setBit(7L);
                }
            } else {
                // Level path, e.g. with sources 0x5 enabled: FLT0 high makes active 0x4 and starts
                // shutdown; a C1 toggle makes it 0x5; FLT0 low leaves 0x1, so no restart.
                int a = (cAutoShutdownSourceActive & mask);
                if (a != 0) {
                    if (value == 0) {
                        cAutoShutdownSourceActive ^= mask;
                        if (((cSfrECCPxDEL.read() & 0x80) != 0x0)
                                && (cAutoShutdownSourceActive == 0)) {
                            cAutoShutdownRestart = true;
                            cSfrECCPxAS.clearBit(7L);
                        }
                    }
                } else if ((value != 0)) {
                    // not an active bit, and event bit ...
                    cAutoShutdownSourceActive |= mask;
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 1; // move into event shutdown
                    cSfrECCPxAS.setBit(7L);
                }
            }
        }
    }

    /**
     * Called from Mode12_Handler while the event state is 1; pin states 2 and 3 leave the pin
     * level untouched here, and only 0 and 1 drive it.
     */
    public void handlePinShutdown() {
        if (cAutoShutdownACPinState == 0) {
            // drive active pins to PIN_LOW
            // for now, P1A ...
            cPinCCPX.set(Pin.PinState.LOW);
        } else if (cAutoShutdownACPinState == 1) {
            // drive active pins to PIN_HIGH
            // for now, P1A ...
            cPinCCPX.set(Pin.PinState.HIGH);
        }

        // set the state machine into 'the event is happening'
        cAutoShutdownEventInProcess = 2;
    }

    // a mode requires to set up timer usage, and starts observing TMRX (the timer) for changes
    protected void setTimerUsageAndObservation() {
        // Drop any earlier observers so re-entering PWM never leaves two observers on an old
        // timer.
        if (cTimerObserver != null) {
            cSfrTMRX.removeObserver(cTimerObserver);
            cTimerObserver = null;
        }
        if (cTMRControlObserver != null) {
            cSfrTMRControl.removeObserver(cTMRControlObserver);
            cTMRControlObserver = null;
        }
        // The timer number is chosen by CCPTimerScheme for this CCP number, and the three register
        // names are built from it.
        Integer tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
        cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
        cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
        cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel );

        // The timer-control observer is added for each PWM init, after any earlier one is removed.
        // Leaving PWM through Mode0_Handler removes it again.
        if (cSfrTMRControl != null) {
            // only for CCPs/Timers that share control
            cTMRControlObserver = new TMRControlObserver();
            cSfrTMRControl.addObserver(cTMRControlObserver);
        }

        // Attached last, after the register fields point at the chosen timer.
        cTimerObserver = new TimerObserver();
        cSfrTMRX.addObserver(cTimerObserver);
    }

    /**
     * Compares the full register values, so any change of PRx during a period moves the point
     * where the next period starts.
     */
    protected boolean comparePRXandTimerXMatch() {
        if (cSfrPRX.read() == cSfrTMRX.read()) {
            return true;
        }
        return false;
    }

    /**
     * Ten-bit duty: CCPRxL shifted left 2, ORed with CCPxCON bits 5:4; e.g. CCPRxL 0x40 with bits
     * 5:4 = 2 gives 0x102.
     */
    protected long getDutyCycle() {
        return cSfrCCPRXL.read() << 2 |
                ((cSfrCCPXCON.read() >> 4) & 0x3);
    }

    // returns CCPRxH with the two DCxB bits of CCPxCON as 10 bit integer
    protected long getCCPRH10Bit() {
        return ( cSfrCCPRXH.read() << 2 ) | ( (cSfrCCPXCON.read() >> 4) & 0x3 );
    }

    /**
     * Appends the TXCON bits 1:0 as the low two bits of the shifted timer value.
     */
    protected long getTMRX10Bit() {
        return ( cSfrTMRX.read() << 2 ) | ( cSfrTXCON.read() & 0x3 );
    }


    /**
     * When CCPRxH equals the timer, each call adds 1/prescale to twoBitInternalClock until it
     * equals DCxB/4. For example, with prescale 4 and DCxB 2 it reads 0 then 0.25, and matches on
     * the third call at 0.5. A timer already past CCPRxH matches at once.
     */
    protected boolean CCPRxHAndTMRcMatch() {
        boolean match = false;

        double prescale = 1d;
        double twoBitInternalLatch = (cSfrCCPXCON.read() >> 4) & 0x3;

        if ((cSfrTXCON.read() & 0x3) == 0x3) { // PS<0:1> == 11 ?
            if (isPIC18) {
                prescale = 16d;                // /16 prescale
            } else {
                prescale = 64d;
            }
        } else if ((cSfrTXCON.read() & 0x3) == 0x2) {
            prescale = 16;        // /16 prescale
        } else if ((cSfrTXCON.read() & 0x3) == 0x1) {
            // prescale == 4
            prescale = (double)0x4;
        }

        if (cSfrCCPRXH.read() == cSfrTMRX.read()) {
            // Exact double comparison works because quarter and sixteenth steps are exact in
            // binary floating point.
            if ((twoBitInternalLatch / 4d) == (twoBitInternalClock)) {
                match = true;
                twoBitInternalClock = 0d;
            } else {
                twoBitInternalClock += 1d / prescale;
            }
        } else if (cSfrCCPRXH.read() < cSfrTMRX.read()) {
            match = true;
            twoBitInternalClock = 0d;
        }

        return match;
    }
}
