/*
 * Simulates an enhanced CCP module's PWM output on the CCPx and PxA–PxD pins: single-output mode
 * with pin steering, half-bridge, and full-bridge forward and reverse, with auto-shutdown and
 * restart. init stores the data store, and configure resolves the registers and pins and builds a
 * table of mode handlers; processCCPCON then picks a handler from the low nibble of a CCPxCON
 * value. A PWM handler's init attaches a TimerObserver to the chosen timer, and each change of
 * that timer register steps a three-state loop: wait for the period match, start a period, then
 * wait for the duty-cycle match. Observers on ECCPxAS, PWMSTEER, CMCON and the FLT0 pin only
 * update shared fields, which the update functions read at their next step. Each observer has its
 * own flag that drops notifications arriving while it is already running.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class CCPPWMEnhanced6 extends PeripheralDefault {
    
    //Common CCP variables
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    /**
     * Low nibble of the last accepted CCPxCON mode; starts at 0 and changes only when the handler
     * table holds an entry for the new mode.
     */
    protected int cMode;
    protected int cState = 0;

    String cPinCCPXName;
    protected Pin cPinCCPX;
    protected SFR cSfrPIRX;


    protected SFR cSfrCCPXCON; 
    protected SFR cSfrCCPRXH;  
    protected SFR cSfrCCPRXL;  
    protected SFR cSfrTMRControl;
    protected SFR cSfrTMRX;
    protected SFR cSfrTXCON;
    protected SFR cSfrPRX;

    protected long CCP_PINBIT_CCPXIF; //Pin Bit Mask CCPx Interrupt

    //CCP/PWM Timing Variables
    protected TimerObserver cTimerObserver; //Observer on TMRx register
    protected TMRControlObserver cTMRControlObserver;
    protected boolean cCanAccessTimer; //Prevents call-back processing while call-back occuring
    protected boolean cCanAccessTMRControl; //Prevents call-back processing while call-back occuring
    Map<Integer, CCPModeHandler> cModeHandlerMap; 
    CCPModeHandler cModeHandler;
    CCPConfiguration cConfiguration;
    CCPTimerScheme cTimer;

    /**
     * 0 means no direction change; processCCPCON sets 1 when the PxM bits flip between forward and
     * reverse; a full-bridge update function sets 2 at the period match, and the other direction's
     * function applies its pin setup at the next period start and clears it.
     */
    protected int cPWMDirectionChange;
    /**
     * PxM bits kept in place (CCPxCON bits 7:6), so the only possible values are 0x00, 0x40, 0x80
     * and 0xC0.
     */
    protected int cPWMpm;

    //Hardware pins not used in Mode0
    protected Pin.PinState cPXAactive;
    protected Pin.PinState cPXAnotactive;
    protected Pin.PinState cPXCactive;
    protected Pin.PinState cPXCnotactive;
    protected Pin.PinState cPXBactive;
    protected Pin.PinState cPXBnotactive;
    protected Pin.PinState cPXDactive;
    protected Pin.PinState cPXDnotactive;
    protected String cPinPXAName;
    protected String cPinPXCName;
    protected String cPinPXBName;
    protected String cPinPXDName;
    protected Pin cPinPXA;
    protected Pin cPinPXC;
    protected Pin cPinPXB;
    protected Pin cPinPXD;
    

    //Auto Shutdown
    protected SFR cSfrECCPxAS;
    protected SFR cSfrECCPxDEL;
    protected Pin cPinFLT0;
    protected SFR cSfrCMCON;
    protected long cBitMaskC1OUT;
    protected long cBitMaskC2OUT;

    //Steering
    protected SFR cSfrPWMSteer;
    
    //C Access variables
    protected boolean cCanAccessCMCON;
    protected boolean cCanAccessFLT0;
    protected boolean cCanAccessECCPxAS;
    protected boolean cCanAccessPWMSteer;
    
    //Observers
    protected CMCONObserver cCMCONObserver;
    protected FLT0PinObserver cFLT0PinObserver;
    protected ECCPXASObserver cECCPXASObserver;
    protected PWMSteerObserver cPWMSteerObserver;

    //Auto shutdown variables
    protected boolean cAutoShutdownRestart; //When set, the PWM needs to restart after the event has cleared
    /**
     * Value 0 means no shutdown, 1 means shutdown raised but pins not yet driven, and 2 means
     * handlePinShutdown has driven the pins and the update functions leave them alone.
     */
    protected int cAutoShutdownEventInProcess; //Shutdown has occured, allows for control of state of output pins
    /**
     * Bit 1 is comparator 1, bit 2 is comparator 2 and bit 4 is FLT0; these match the source ids
     * passed to handleAutoShutdownEvent and the bits of asSB.
     */
    protected int cAutoShutdownSourceActive; //Bit mask for which auto-shutdown sources are active
    protected int cAutoShutdownSourceBits; //Bit mask for sources
    protected int cAutoShutdownACPinState; //State bits for shutdown to go to on pins AC shutdown occurs
    protected int cAutoShutdownBDPinState; //State bits for shutdown to go to on pins BD shutdown occurs
    /**
     * Bit 1 is PxA (or CCPx in single mode), bit 2 PxB, bit 4 PxC, bit 8 PxD; handlePinShutdown
     * drives only the pins set here.
     */
    protected int cActivePins; //Bit mapped pins that are active in the mode the PWM is in


    //Steering variables
    protected int cPinSteeringChangeState;
    /**
     * cPinSteeringChangeState is 0 when idle, 1 when a change waits for the next period start, and
     * 2 when it is applied at the next timer update; this field picks 1 when STRSYNC is set and 2
     * when it is clear.
     */
    protected int cPinSteeringUpdateTiming;
    /**
     * Both use bit 1 for CCPx, 2 for PxB, 4 for PxC and 8 for PxD; a change is pending whenever
     * the two values differ.
     */
    protected int cPinSteeringActivePins;
    protected int cPinSteeringPendingPins;
    protected long cPinSteeringPXABitMask;
    protected long cPinSteeringPXBBitMask;
    protected long cPinSteeringPXCBitMask;
    protected long cPinSteeringPXDBitMask;
    /**
     * Each mask is a PWMSTEER field mask shifted to its bit position, built in configure.
     */
    protected long cPinSteeringSyncBitMask;

    /**
     * Fractional count of timer sub-steps between duty-cycle compares; CCPRxHAndTMRcMatch advances
     * it by 1/prescale and resets it to 0 on a match.
     */
    protected double twoBitInternalClock;
    
    /**
     * Selects the prescale used for T2CON setting 0b11 in CCPRxHAndTMRcMatch: 16 when true, 64
     * otherwise.
     */
    protected boolean isPIC18;
    
    public CCPPWMEnhanced6(String name) {
        super(name);
        cMode = 0; //Mode 0, default on reset
        // Both guards start open, so the first timer and TMRCON notifications are processed.
        cCanAccessTimer = true;
        cCanAccessTMRControl = true;
    }

    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        // Set by the device name prefix only; any name starting with "PIC18" counts.
        isPIC18 = dStore.getDeviceName().startsWith("PIC18") ? true : false;
    }

    /**
     * Must run after init, because the handlers later read cDataStore to look up timer registers;
     * it resets all shutdown, steering and direction state and rebuilds the handler table.
     */
    public void configure(CCPConfiguration cfg) {
        cConfiguration = cfg;
        
        //create timer scheme
        cTimer = new CCPTimerScheme(cConfiguration);
        
        //Assign observed SFRs
        cPinCCPXName = getRealPinNameFromKeyValue("CCPX");
        cPinCCPX = getPin("CCPX");
        cSfrPIRX = getSFR("CCPXIF");
        cSfrCCPXCON = getSFR("CCPXCON");
        cSfrCCPRXH = getSFR("CCPRXH");
        cSfrCCPRXL = getSFR("CCPRXL"); 
        // Timer2 registers are the starting choice; setTimerUsageAndObservation replaces them with
        // the timer picked by CCPTimerScheme once a PWM handler initializes.
        cSfrTXCON = getSFR("T2CON");
        cSfrTMRX = getSFR("TMR2");
        cSfrPRX = getSFR("PR2");
        
        // TMRCON exists only on some devices; a lookup failure leaves it null, and then no
        // TMRControlObserver is ever attached.
        try {
            cSfrTMRControl = getSFR("TMRCON");
        }
        catch (Exception e)
        {
            cSfrTMRControl = null;
        }

        cTimerObserver = null;
        cTMRControlObserver = null;
        cPWMDirectionChange = 0;
        cPWMpm = 0;

        cCanAccessCMCON = true;
        cCanAccessFLT0 = true;
        cCanAccessECCPxAS = true;
        cCanAccessPWMSteer = true;

        //Auto shutdown variable initialization
        cAutoShutdownRestart = false;
        cAutoShutdownSourceActive = 0;
        cAutoShutdownSourceBits = 0;
        cAutoShutdownACPinState = 0;
        cAutoShutdownBDPinState = 0;
        cActivePins = 0;
        cAutoShutdownEventInProcess = 0;

        //Figure out which pins are available and set references to them
        try {
            // Each bridge output is optional; a missing pin is left null, so the Mode0 release
            // skips it and the bridge modes need all the pins they use.
            cPinPXAName = getRealPinNameFromKeyValue("PXA");
            cPinPXA = getPin("PXA");
        }
        catch (Exception e)
        {
            cPinPXAName = null;
            cPinPXA = null;
        }
        try {
            cPinPXCName = getRealPinNameFromKeyValue("PXC");
            cPinPXC = getPin("PXC");
        }
        catch (Exception e)
        {
            cPinPXCName = null;
            cPinPXC = null;
        }
        try {
            cPinPXBName = getRealPinNameFromKeyValue("PXB");
            cPinPXB = getPin("PXB");
        }
        catch (Exception e)
        {
            cPinPXBName = null;
            cPinPXB = null;
        }
        try {
            cPinPXDName = getRealPinNameFromKeyValue("PXD");
            cPinPXD = getPin("PXD");
        }
        catch (Exception e)
        {
            cPinPXDName = null;
            cPinPXD = null;
        }

        // ECCPxAS, ECCPxDEL and FLT0 are optional in the same way; without ECCPxAS no
        // auto-shutdown observer is attached, so shutdown never starts.
        try {
            cSfrECCPxAS = getSFR("ECCPXAS");
        }
        catch (Exception e)
        {
            cSfrECCPxAS = null;
        }
        try {
            cSfrECCPxDEL = getSFR("ECCPXDEL");
        }
        catch (Exception e)
        {
            cSfrECCPxDEL = null;
        }
        try {
            cPinFLT0 = getPin("FLT0");
        }
        catch (Exception e)
        {
            cPinFLT0 = null;
        }
        // Starting mask for C1OUT; it stays in effect if a later lookup in this block throws
        // before reassigning it.
        cBitMaskC1OUT = 0x40; 
        try { 
            cSfrCMCON = getSFR("CMCON");
            if (cSfrCMCON != null)
            {
                // Each mask is the field mask shifted to its bit; for example a 1-bit field at bit
                // 6 gives 1 << 6 = 0x40.
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("CMCON", "C1OUT");
                long bitNum = fieldDesc.getBit();
                cBitMaskC1OUT = fieldDesc.getMask() << bitNum;
                
                fieldDesc = getSFRFieldDesc("CMCON", "C2OUT");
                bitNum = fieldDesc.getBit();
                cBitMaskC2OUT = fieldDesc.getMask() << bitNum; 
            }
            else
            {
                // When CMCON is absent the comparator outputs are taken from bits 0 and 1.
                cBitMaskC1OUT = 0x01;
                cBitMaskC2OUT = 0x02;
            }
        }
        catch (Exception e)
        {
            cSfrCMCON = null;
        }  
        try { 
            cSfrPWMSteer = getSFR("PWMSTEER");
            if (cSfrPWMSteer != null)
            {
                // These masks are what PWMSteerObserver tests each PWMSTEER value against to build
                // the pending pin set.
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("PWMSTEER", "STRSYNC");
                long bitNum = fieldDesc.getBit();
                cPinSteeringSyncBitMask = fieldDesc.getMask() << bitNum;
                
                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRA");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXABitMask = fieldDesc.getMask() << bitNum;
                
                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRB");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXBBitMask = fieldDesc.getMask() << bitNum; 
                
                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRC");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXCBitMask = fieldDesc.getMask() << bitNum; 
                
                fieldDesc = getSFRFieldDesc("PWMSTEER", "STRD");
                bitNum = fieldDesc.getBit();
                cPinSteeringPXDBitMask = fieldDesc.getMask() << bitNum; 
            }
        }
        catch (Exception e)
        {
            cSfrPWMSteer = null;
        } 
        
        //Steering State Machine Initialization
        cPinSteeringChangeState = 0;
        cPinSteeringUpdateTiming = 0;
        // Pending and active both start at 1, so single mode steers only the CCPx output and no
        // change is pending.
        cPinSteeringPendingPins = 1;
        cPinSteeringActivePins = 1;
        
        //Observers Set Up
        if (cSfrECCPxAS != null) {
            cECCPXASObserver = new ECCPXASObserver();
            cSfrECCPxAS.addObserver(cECCPXASObserver);
        }
        if (cSfrPWMSteer != null) {
            cPWMSteerObserver = new PWMSteerObserver();
            cSfrPWMSteer.addObserver(cPWMSteerObserver);
        }
        
        cCMCONObserver = null;
        cFLT0PinObserver = null;

        //Mode handler setup
        cModeHandler = null;
        cModeHandlerMap = new HashMap<Integer, CCPModeHandler>();
        // All 16 slots start empty; processCCPCON ignores a mode whose slot is null, so modes 1
        // and 3 are never accepted and cMode keeps its previous value.
        for (int i=0; i<0x10; i++) cModeHandlerMap.put(i, null); //Allow control of valid modes

        // Modes 0, 2 and 4–11 each get a separate Mode0_Handler, which only releases the pins and
        // detaches the timer observers.
        cModeHandlerMap.put(0, new Mode0_Handler());
        cModeHandlerMap.put(2, new Mode0_Handler());
        cModeHandlerMap.put(4, new Mode0_Handler());
        cModeHandlerMap.put(5, new Mode0_Handler());
        cModeHandlerMap.put(6, new Mode0_Handler());
        cModeHandlerMap.put(7, new Mode0_Handler());
        cModeHandlerMap.put(8, new Mode0_Handler());
        cModeHandlerMap.put(9, new Mode0_Handler());
        cModeHandlerMap.put(10, new Mode0_Handler());
        cModeHandlerMap.put(11, new Mode0_Handler());
        // Modes 12–15 share the Mode12_Handler logic; each subclass only sets a different mode
        // number, which selects the output polarity.
        cModeHandlerMap.put(12, new Mode12_Handler());
        cModeHandlerMap.put(13, new Mode13_Handler());
        cModeHandlerMap.put(14, new Mode14_Handler());
        cModeHandlerMap.put(15, new Mode15_Handler());

        // Interrupt flag mask taken from the configuration object rather than looked up by field
        // name.
        CCP_PINBIT_CCPXIF  = cConfiguration.cPinBitCCPxIF;
    }

    /**
     * Splits a CCPxCON value into the PxM bits (7:6) and the mode (3:0), records a full-bridge
     * direction change, and on a mode change switches and initializes the handler.
     */
    public void processCCPCON(int ccpconValue) {
        int pwmpm = ccpconValue & 0xc0;
        int mode = ccpconValue & 0xf;
        
        // Checks for a PWM direction change between full-bridge forward and full-bridge reverse
        if (((cMode & 0xc) != 0) && (pwmpm != cPWMpm) && (cPWMpm == 0x40 || cPWMpm == 0xc0) && 
                                            (pwmpm == 0x40 || pwmpm == 0xC0))
        {
            // Example: mode 12 is running with PxM 0x40 and 0xCC is written; pwmpm becomes 0xC0
            // and the mode is unchanged, so only this flag is raised and the full-bridge update
            // function swaps direction at the next period end.
            cPWMDirectionChange = 1;
            cPWMpm = pwmpm;
        }
        
        // A rewrite of the same mode does not re-run init, so the handler keeps its state and
        // pins.
        if (mode != cMode){
            CCPModeHandler modeHandler = cModeHandlerMap.get(mode);
            if (modeHandler != null){
                // The direction flag is cleared after init so that a flip recorded in the same
                // call does not carry into the new mode.
                cPWMpm = pwmpm;
                cMode = mode;
                cModeHandler = modeHandler;
                cModeHandler.init();
                cPWMDirectionChange = 0;
            }
        }
    } 

    /**
     * Steps the current handler's state machine on each change of the selected timer register; the
     * guard drops nested notifications raised while update is running.
     */
    protected class TimerObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

            if(cCanAccessTimer) {
                try {
                    cCanAccessTimer = false;
                    switch (event){
                        case SFR_CHANGED:
                            cModeHandler.update();
                            break;
                    }
                } finally {
                    cCanAccessTimer = true;
                }
            }
        }
    }

    protected class TMRControlObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {

            if(cCanAccessTMRControl) {
                try {
                    cCanAccessTMRControl = false;
                    switch (event){
                        case SFR_CHANGED:
                            // For example, tSel 4 moves the observer onto TMR4 and uses T4CON and
                            // PR4 for the compares.
                            int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);

                            //update timer being used and observers
                            cSfrTMRX.removeObserver(cTimerObserver);
                            cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
                            cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
                            cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
                            cSfrTMRX.addObserver(cTimerObserver);

                            break;
                    }
                } finally {
                    cCanAccessTMRControl = true;
                }
            }
        }
    }

    /**
     * Turns CMCON changes into per-comparator level events by comparing each output bit with the
     * last value it saw.
     */
    protected class CMCONObserver implements SFR.SFRObserver {
        
        /**
         * Both outputs are assumed low at creation, so an output that already reads high counts as
         * a change at the first notification.
         */
        private int cC1OUT = 0;
        private int cC2OUT = 0;
        private boolean cC1OUTChanged = false;
        private boolean cC2OUTChanged = false;
        
        public CMCONObserver() {
        }

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            int cmstat = 0;
            int cout;

            if(cCanAccessCMCON) {
                try {
                    cCanAccessCMCON = false;
                    switch (event){
                        case SFR_CHANGED:
                            cmstat = (int) cSfrCMCON.read();
                            cout = ((cmstat & (int)cBitMaskC1OUT) != 0) ? 1 : 0;
                            if (cout != cC1OUT) {
                                cC1OUT = cout;
                                // Comparator 1 is source id 1 and comparator 2 is id 2, matching
                                // the enable bits in ECCPxAS.
                                handleAutoShutdownEvent(1, cC1OUT, false); 
                            }
                            cout = ((cmstat & (int)cBitMaskC2OUT) != 0) ? 1 : 0;
                            if (cout != cC2OUT) {
                                cC2OUT = cout;
                                handleAutoShutdownEvent(2, cC2OUT, false); 
                            }
                            break;
                    }
                } finally {
                    cCanAccessCMCON = true;
                }
            }
        }
    }

    /**
     * A low FLT0 pin counts as an active fault and is passed as value 1, source id 4.
     */
    protected class FLT0PinObserver implements Pin.PinObserver {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            
            if(cCanAccessFLT0) {
                try {
                    cCanAccessFLT0 = false;
                    switch (event){
                        case PIN_CHANGED:
                            handleAutoShutdownEvent(0x4, (cPinFLT0.get() == Pin.PinState.LOW ? 1 : 0), false); 
                            break;
                    }
                } finally {
                    cCanAccessFLT0 = true;
                }
            }
        }
    }

    /**
     * Reads ECCPxAS on each change: handles a software restart, stores the shutdown pin states and
     * enables or disables the source observers.
     */
    protected class ECCPXASObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            int regValue;
            int asSB;
            
            if(cCanAccessECCPxAS) {
                try {
                    cCanAccessECCPxAS = false;
                    switch (event){
                        case SFR_CHANGED:
                            regValue = (int)cSfrECCPxAS.read();
                            // Software clearing bit 7 after the sources have cleared restarts the PWM.
                            if (((regValue & 0x80) == 0) && (cAutoShutdownEventInProcess != 0) && (cAutoShutdownSourceActive == 0)) {
                                cAutoShutdownRestart = true;
                            }
                            // Bits 6:4 select the sources (1 comparator 1, 2 comparator 2, 4
                            // FLT0), bits 3:2 give the PxA/PxC shutdown state and bits 1:0 give
                            // the PxB/PxD state.
                            asSB = ((regValue >>> 4) & 0x07);
                            cAutoShutdownACPinState = ((regValue >>> 2) & 0x03);
                            cAutoShutdownBDPinState = ((regValue) & 0x03);
                            
                            // Both comparators share one CMCON observer; it is created when either
                            // enable bit is set.
                            if ((asSB & 0x1) != 0) { 
                                if (cCMCONObserver == null) { 
                                    cCMCONObserver = new CMCONObserver();
                                    cSfrCMCON.addObserver(cCMCONObserver);
                                }
                            } else if ((cCMCONObserver != null) && ((asSB & 0x2) == 0)) { 
                                // Removed only when neither comparator bit is set, so turning off
                                // one comparator keeps the other one watched.
                                cSfrCMCON.removeObserver(cCMCONObserver); 
                                cCMCONObserver = null;
                            }  
                            if ((asSB & 0x2) != 0) { 
                                if (cCMCONObserver == null) { 
                                    cCMCONObserver = new CMCONObserver(); 
                                    cSfrCMCON.addObserver(cCMCONObserver);
                                }
                            } else if ((cCMCONObserver != null) && ((asSB & 0x1) == 0)) { 
                                cSfrCMCON.removeObserver(cCMCONObserver); 
                                cCMCONObserver = null;
                            } 
                            // FLT0 has its own pin observer, attached and removed with bit 2 of
                            // asSB.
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
                            // not set here.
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
     * Turns a PWMSTEER value into a pending pin set and an update timing; update_single applies
     * them when its steering state allows.
     */
    protected class PWMSteerObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            int regValue;

            if(cCanAccessPWMSteer) {
                try {
                    cCanAccessPWMSteer = false;
                    switch (event){
                        case SFR_CHANGED:
                            regValue = (int)cSfrPWMSteer.read();
                            // Example: with STRA and STRC set, the pending set becomes 1 | 4 = 5.
                            cPinSteeringPendingPins = ((regValue & cPinSteeringPXABitMask) != 0) ? 1 : 0;    
                            cPinSteeringPendingPins |= ((regValue & cPinSteeringPXBBitMask) != 0) ? 2 : 0;    
                            cPinSteeringPendingPins |= ((regValue & cPinSteeringPXCBitMask) != 0) ? 4 : 0;    
                            cPinSteeringPendingPins |= ((regValue & cPinSteeringPXDBitMask) != 0) ? 8 : 0;    
                            // 1 (STRSYNC set) defers the change to the next period start; 0
                            // applies it at the next timer update.
                            cPinSteeringUpdateTiming = ((regValue & cPinSteeringSyncBitMask) != 0) ? 1 : 0;
                            break;
                    }
                } finally {
                    cCanAccessPWMSteer = true;
                }
            }
        }
    }

    //Base Mode 0 Handler
    protected class Mode0_Handler extends CCPModeHandler
    {
        /**
         * Returns the module to a non-PWM state: gives up the CCPx and bridge pins and detaches
         * both timer observers, so later timer changes no longer call update.
         */
        public void init(){
            //release hardware pins
            cPinCCPX.releaseOwnership(cPinCCPXName);

            if (cTMRControlObserver != null) {
                if(cSfrTMRControl != null) cSfrTMRControl.removeObserver(cTMRControlObserver);
                cTMRControlObserver = null;
            }
            if (cTimerObserver != null) {
                if(cSfrTMRX != null) cSfrTMRX.removeObserver(cTimerObserver);
                cTimerObserver = null;
            }
            if (cPinPXA != null) {
                cPinPXA.releaseOwnership(cPinPXAName);
            }
            if (cPinPXC != null) {
                cPinPXC.releaseOwnership(cPinPXCName);
            }
            if (cPinPXB != null) {
                cPinPXB.releaseOwnership(cPinPXBName);
            }
            if (cPinPXD != null) {
                cPinPXD.releaseOwnership(cPinPXDName);
            }
        }
    }

    //Base Mode 12-15 Handler
    protected class Mode12_Handler extends CCPModeHandler {
        /**
         * Mirrors the state value returned by the last update function; the real state lives in
         * cStateSelect.
         */
        private int cHandlerState;
        private int cPMConfigSelect;       
        /**
         * This field shadows the outer cMode; each subclass constructor overwrites it, and init
         * reads it to pick the output polarity.
         */
        protected int cMode = 12;       
        public StateSelect cStateSelect;
        
        public Mode12_Handler() {
            cStateSelect = new StateSelect();
        }

        /**
         * Sets the active and inactive pin levels for this mode, reads PxM from CCPxCON and runs
         * the matching output setup, which also attaches the timer observer.
         */
        public void init() {
           //Mode Setup
           switch (cMode) {
               case 12:
                   // Mode 12: all four outputs are active high.
                   cPXAactive = Pin.PinState.HIGH;
                   cPXAnotactive = Pin.PinState.LOW;
                   cPXCactive = Pin.PinState.HIGH;
                   cPXCnotactive = Pin.PinState.LOW;
                   cPXBactive = Pin.PinState.HIGH;
                   cPXBnotactive = Pin.PinState.LOW;
                   cPXDactive = Pin.PinState.HIGH;
                   cPXDnotactive = Pin.PinState.LOW;
                   break;
               // Mode 13: PxA and PxC are active high, PxB and PxD active low; mode 14 is the
               // reverse of that, and mode 15 is all active low.
               case 13:
                   cPXAactive = Pin.PinState.HIGH;
                   cPXAnotactive = Pin.PinState.LOW;
                   cPXCactive = Pin.PinState.HIGH;
                   cPXCnotactive = Pin.PinState.LOW;
                   cPXBactive = Pin.PinState.LOW;
                   cPXBnotactive = Pin.PinState.HIGH;
                   cPXDactive = Pin.PinState.LOW;
                   cPXDnotactive = Pin.PinState.HIGH;
                   break;
               case 14:
                   cPXAactive = Pin.PinState.LOW;
                   cPXAnotactive = Pin.PinState.HIGH; 
                   cPXCactive = Pin.PinState.LOW;
                   cPXCnotactive = Pin.PinState.HIGH;
                   cPXBactive = Pin.PinState.HIGH;
                   cPXBnotactive = Pin.PinState.LOW;
                   cPXDactive = Pin.PinState.HIGH;
                   cPXDnotactive = Pin.PinState.LOW;
                   break;
               case 15:
                   cPXAactive = Pin.PinState.LOW;
                   cPXAnotactive = Pin.PinState.HIGH; 
                   cPXCactive = Pin.PinState.LOW;
                   cPXCnotactive = Pin.PinState.HIGH;
                   cPXBactive = Pin.PinState.LOW;
                   cPXBnotactive = Pin.PinState.HIGH;
                   cPXDactive = Pin.PinState.LOW;
                   cPXDnotactive = Pin.PinState.HIGH;
                   break;
           }

           // For an 8-bit CCPxCON this gives 0 single, 1 full-bridge forward, 2 half-bridge, 3
           // full-bridge reverse.
           cPMConfigSelect = (int)cSfrCCPXCON.read() >>> 6;
           if (cPMConfigSelect == 0x0) {
              cHandlerState = init_single(); 
           }
           else if (cPMConfigSelect == 0x1) {
              cHandlerState = init_fullbridgeforward(); 
           }
           else if (cPMConfigSelect == 0x2) {
              cHandlerState = init_halfbridge(); 
           }
           else {
              cHandlerState = init_fullbridgereverse(); 
           }

           // The StateSelect object is passed to the update functions, which change its state and,
           // on a direction swap, its select value.
           cStateSelect.cSelect = cPMConfigSelect; 
           cStateSelect.cState = cHandlerState; 
        }

        /**
         * Called on each timer change; dispatches to the update function of the current output
         * configuration.
         */
        public void update() {
           switch (cPMConfigSelect) {
              case 0x0:
                 cHandlerState = update_single(cStateSelect);
                 break;
              case 0x1:
                 cHandlerState = update_fullbridgeforward(cStateSelect); 
                 // A full-bridge update can switch cSelect to the other direction, so copying it
                 // back makes the next call run the other function.
                 cPMConfigSelect = cStateSelect.cSelect;
                 break;
              case 0x2:
                 cHandlerState = update_halfbridge(cStateSelect); 
                 break;
              case 0x3:
                 cHandlerState = update_fullbridgereverse(cStateSelect); 
                 cPMConfigSelect = cStateSelect.cSelect;
                 break;
           }
        } 
    }

    /**
     * Differs from mode 12 only in cMode, which changes the polarity chosen in init.
     */
    protected class Mode13_Handler extends Mode12_Handler {
        public Mode13_Handler() {
           super();
           cMode = 13;
        }
    }

    protected class Mode14_Handler extends Mode12_Handler {
        public Mode14_Handler() {
           super();
           cMode = 14;
        }
    }

    protected class Mode15_Handler extends Mode12_Handler {
        public Mode15_Handler() {
           super();
           cMode = 15;
        }
    }

    //State Select Class
    protected class StateSelect {
      /**
       * State value of the PWM loop: 0 waits for the period match, 1 starts a period, 2 waits for
       * the duty-cycle match.
       */
      public int cState;
      public int cSelect;
    }

    /* Helper to trigger auto shutdown event. Depending upon the trigger setting
     * received from ECCPXAS and DEL registers, this function sets up appropriate
     * flags that are checked by the PWM update functions to process auto shutdown.
     * @param triggerSourceId Which source of trigger we are handling
     * @param triggerSourceValue current value of the trigger source
     * @param event Is the event an edge triggered event?
    */
    public void handleAutoShutdownEvent(int triggerSourceId, int triggerSourceValue, boolean event){
        int activeTriggers;

        // Events from sources not enabled in ECCPxAS are ignored.
        if ((triggerSourceId & cAutoShutdownSourceBits) != 0) { 
            // Edge path: each event toggles the source's active bit; an event on an already active
            // source ends it, and otherwise it starts a shutdown. The callers shown here pass
            // false.
            if (event) { 
                activeTriggers = triggerSourceId & cAutoShutdownSourceActive; 
                cAutoShutdownSourceActive ^= triggerSourceId;  
                if (activeTriggers != 0) { 
                    // Automatic restart only when ECCPxDEL bit 7 is set and no source remains
                    // active; clearing bit 7 of ECCPxAS marks shutdown as over.
                    if (((cSfrECCPxDEL.read() & 0x80) != 0) && (cAutoShutdownSourceActive == 0)) { 
                        cAutoShutdownRestart = true; 
                        cSfrECCPxAS.clearBit(7);  
                    }
                }
                else { 
                    // Setting state 1 makes the next update call drive the shutdown pin levels.
                    cAutoShutdownRestart = false;                
                    cAutoShutdownEventInProcess = 1; 
                    cSfrECCPxAS.setBit(7); 
                }
            }
            else { //Is level trigger
                // Level path: a source is active while its value is nonzero.
                activeTriggers = triggerSourceId & cAutoShutdownSourceActive;
                if (activeTriggers != 0) {
                    // The source went inactive; without restart enabled in ECCPxDEL the shutdown
                    // stays latched until software clears ECCPxAS bit 7.
                    if (triggerSourceValue == 0) {
                        cAutoShutdownSourceActive ^= triggerSourceId;  
                        if (((cSfrECCPxDEL.read() & 0x80) != 0) && (cAutoShutdownSourceActive == 0)) {
                            cAutoShutdownRestart = true;
                            cSfrECCPxAS.clearBit(7);
                        }
                    }
                    
                }
                else {
                    // A newly active source starts a shutdown even if another source is already
                    // active, and cancels any pending restart.
                    if (triggerSourceValue != 0) {
                        cAutoShutdownSourceActive |= triggerSourceId;
                        cAutoShutdownRestart = false;
                        cAutoShutdownEventInProcess = 1; 
                        cSfrECCPxAS.setBit(7);
                    }                                           
                }
            }
        }
    }

    /**
     * Drives each active output to the level chosen in ECCPxAS: 0 gives low, 1 gives high, and
     * other values leave the pin as it is. PxA and PxC use one setting, PxB and PxD the other.
     */
    public void handlePinShutdown(){
        if ((cActivePins & 0x01) != 0) {
            if (cAutoShutdownACPinState == 0){
                cPinPXA.set(Pin.PinState.LOW);
            } else if (cAutoShutdownACPinState == 1){
                cPinPXA.set(Pin.PinState.HIGH);
            } 
        } 
        if ((cActivePins & 0x02) != 0) {
            if (cAutoShutdownBDPinState == 0){
                cPinPXB.set(Pin.PinState.LOW);
            } else if (cAutoShutdownBDPinState == 1){
                cPinPXB.set(Pin.PinState.HIGH);
            }
        }
        if ((cActivePins & 0x4) != 0) {
            if (cAutoShutdownACPinState == 0){
                cPinPXC.set(Pin.PinState.LOW);
            } else if (cAutoShutdownACPinState == 1){
                cPinPXC.set(Pin.PinState.HIGH);
            }
        }
        if ((cActivePins & 0x8) != 0) {
            if (cAutoShutdownBDPinState == 0){
                cPinPXD.set(Pin.PinState.LOW);
            } else if (cAutoShutdownBDPinState == 1){
                cPinPXD.set(Pin.PinState.HIGH);
            }
        }
        // State 2 makes the update functions skip all pin writes until a restart at a period
        // start.
        cAutoShutdownEventInProcess = 2; 
    }

    //Mode 0 Update Functions
    public int init_single() {
        //Set pin states from steering pending pins, not active
        setSteeringPinStates();

        // The steering ownership is applied before the timer observer is attached, so the first
        // timer update sees the right pins.
        setTimerUsageAndObservation();
        return 0x0;
    }

    /**
     * Single-output PWM loop: the steered pins go active at each period start when the duty cycle
     * is nonzero and inactive at the duty match; steering changes are also applied here.
     */
    public int update_single(StateSelect select) {
        // Shutdown pins are driven before any state logic, so the same update then sees state 2
        // and writes no PWM levels.
        if (cAutoShutdownEventInProcess == 1) handlePinShutdown(); 
        switch (select.cState) {
            case 0: 
                // An immediate steering change found in state 0 (output off) sets the new pins to
                // the inactive level.
                if (cPinSteeringChangeState == 2) {
                    cPinSteeringChangeState = 0;
                    cPinSteeringActivePins = cPinSteeringPendingPins;

                    //Set pin states from steering pending pins, not active
                    setSteeringPinStates();

                    //Have to set pins that were steered to be active low to low
                    if (cAutoShutdownEventInProcess != 2) {
                        if ((cPinSteeringActivePins & 0x1) != 0) {
                            cPinCCPX.set(cPXAnotactive); 
                        }
                        if ((cPinSteeringActivePins & 0x2) != 0) {
                            cPinPXB.set(cPXAnotactive); 
                        }
                        if ((cPinSteeringActivePins & 0x4) != 0) {
                            cPinPXC.set(cPXAnotactive); 
                        }
                        if ((cPinSteeringActivePins & 0x8) != 0) {
                            cPinPXD.set(cPXAnotactive); 
                        }
                    }                           

                }
                else if ((cPinSteeringChangeState == 0) & (cPinSteeringPendingPins != cPinSteeringActivePins)) {  //Steering register was updated, new change state
                    // A new pending set only starts a change when none is in progress; the applied
                    // set is read when the change is made, not here.
                    if (cPinSteeringUpdateTiming == 0) cPinSteeringChangeState = 2; else cPinSteeringChangeState = 1;
                }

                // A PR match does not reset the timer here; the reset happens at the next update,
                // in state 1.
                if (comparePRXandTimerXMatch()) {
                  //Period finished create new period
                  select.cState = 1;
                }
                break;

            case 1: 
                // At a period start any pending change is applied, whether it was immediate or
                // synchronized.
                if (cPinSteeringChangeState != 0) {
                    cPinSteeringChangeState = 0;
                    cPinSteeringActivePins = cPinSteeringPendingPins;

                    //Set pin states from steering pending pins, not active
                    setSteeringPinStates();
                }

                // Restart happens only at a period boundary, after the shutdown pin levels were
                // applied and restart was requested.
                if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) { 
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 0;
                }

                //Start of new period
                select.cState = 2;

                //Reset timer value internally
                cSfrTMRX.writeWithoutNotify(0x0);

                //Copy latched duty cycle to CCPRxH
                cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());

                //Drive hardware pins to PWM if steering and if duty cycle not == to 0
                if ((getDutyCycle() != 0) && (cAutoShutdownEventInProcess != 2)){
                    //Since the duty cycle is not 0, drive output high
                    if ((cPinSteeringActivePins & 0x1) != 0) {
                        // Bit 1 maps to the CCPx pin, not PxA; all steered outputs use the PxA
                        // polarity.
                        cPinCCPX.set(cPXAactive);   
                    }
                    if ((cPinSteeringActivePins & 0x2) != 0) {
                        cPinPXB.set(cPXAactive); 
                    }
                    if ((cPinSteeringActivePins & 0x4) != 0) {
                        cPinPXC.set(cPXAactive); 
                    }
                    if ((cPinSteeringActivePins & 0x8) != 0) {
                        cPinPXD.set(cPXAactive);   
                    }
                } 
                break;

            case 2: 
                // An immediate steering change found in state 2 (output on) drives the newly
                // steered pins to the active level.
                if (cPinSteeringChangeState == 2) {
                    cPinSteeringChangeState = 0;
                    cPinSteeringActivePins = cPinSteeringPendingPins;

                    //Set pin states from steering pending pins, not active
                    setSteeringPinStates();

                    //Have to set pins that were steered to be active to high if PWM is running
                    if (cAutoShutdownEventInProcess != 2) {
                        if ((cPinSteeringActivePins & 0x1) != 0) {
                            cPinCCPX.set(cPXAactive); 
                        }
                        if ((cPinSteeringActivePins & 0x2) != 0) {
                            cPinPXB.set(cPXAactive); 
                        }
                        if ((cPinSteeringActivePins & 0x4) != 0) {
                            cPinPXC.set(cPXAactive); 
                        }
                        if ((cPinSteeringActivePins & 0x8) != 0) {
                            cPinPXD.set(cPXAactive); 
                        }
                    }                           
                }
                else if ((cPinSteeringChangeState == 0) & (cPinSteeringPendingPins != cPinSteeringActivePins)) {  //Steering register was updated, new change state
                    if (cPinSteeringUpdateTiming == 0) cPinSteeringChangeState = 2; else cPinSteeringChangeState = 1;
                }

                // The duty compare uses CCPRxH latched at the period start, so CCPRxL writes take
                // effect only from the next period.
                if (CCPRxHAndTMRcMatch()) {
                  //State change from on to off
                  select.cState = 0;

                    //Drive hardware pin low if steering and if auto shutdown event not in progress
                    if (cAutoShutdownEventInProcess != 2){
                        if ((cPinSteeringActivePins & 0x1) != 0) {
                            cPinCCPX.set(cPXAnotactive);   
                        }
                        if ((cPinSteeringActivePins & 0x2) != 0) {
                            cPinPXB.set(cPXAnotactive); 
                        }
                        if ((cPinSteeringActivePins & 0x4) != 0) {
                            cPinPXC.set(cPXAnotactive); 
                        }
                        if ((cPinSteeringActivePins & 0x8) != 0) {
                            cPinPXD.set(cPXAnotactive);   
                        }
                    } 
                }
                break;
        }
        // The new state is returned and also left in select, so both the caller and the shared
        // object hold it.
        return select.cState;
    }

    /**
     * Rebuilds pin ownership and cActivePins from the steering set: each output is released, then
     * reacquired only if its bit is set.
     */
    public void setSteeringPinStates(){
        
        // Cleared first, so outputs steered off are no longer driven by handlePinShutdown.
        cActivePins = 0;
        cPinCCPX.releaseOwnership(cPinCCPXName);
        if ((cPinSteeringActivePins & 0x1) != 0) {
            cPinCCPX.acquireOwnership(cPinCCPXName);  
            cActivePins |= 0x1;
        }
        cPinPXB.releaseOwnership(cPinPXBName);
        if ((cPinSteeringActivePins & 0x2) != 0) {
          cPinPXB.acquireOwnership(cPinPXBName);
          cActivePins |= 0x2;
        }
        cPinPXC.releaseOwnership(cPinPXCName);
        if ((cPinSteeringActivePins & 0x4) != 0) {
          cPinPXC.acquireOwnership(cPinPXCName);
          cActivePins |= 0x4;
        }
        cPinPXD.releaseOwnership(cPinPXDName);
        if ((cPinSteeringActivePins & 0x8) != 0) {
          cPinPXD.acquireOwnership(cPinPXDName);
          cActivePins |= 0x8;
        }

    }

    //Mode 2 Update Functions (halfbridge is running P2A assert - P2B not assert)
    public int init_halfbridge() {
        //Assert ownership of hardware pins
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);

        //Make startup assert P2A not assert and P2B assert
        cPinPXA.set(cPXAnotactive);
        cPinPXB.set(cPXBactive);
        // Only PxA and PxB take part, so a shutdown drives just those two.
        cActivePins = 0x03; 

        // Pins are set to the idle levels before the timer observer is attached, so the first
        // update runs with outputs in their idle state.
        setTimerUsageAndObservation();
        return 0x0;
    }

    /**
     * Half-bridge loop: PxA is active during the duty part and PxB during the rest of the period,
     * each at the opposite level of the other.
     */
    public int update_halfbridge(StateSelect select) {
        if (cAutoShutdownEventInProcess == 1) handlePinShutdown(); 
        switch (select.cState) {
          case 0: 
            if (comparePRXandTimerXMatch()) {
              //Period finished create new period
              select.cState = 1;
            }
            break;

          case 1:
            // Restart restores the idle levels, and the same update then starts the new period.
            if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) { 
                cAutoShutdownRestart = false;
                cAutoShutdownEventInProcess = 0;
                cPinPXA.set(cPXAnotactive);
                cPinPXB.set(cPXBactive);
            }

            //Start of new period
            select.cState = 2;

            //Reset timer value internally
            cSfrTMRX.writeWithoutNotify(0x0); 

            //Copy latched duty cycle to CCPRxH
            cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());

            //Drive hardware pins to PWM if duty cycle not == to 0
            if ((getDutyCycle() != 0) && (cAutoShutdownEventInProcess != 2)){
                //Since the duty cycle is not 0, drive output high
                cPinPXA.set(cPXAactive); 
                // PxB is inactive while PxA is active; at the duty match the two swap.
                cPinPXB.set(cPXBnotactive);    
            } 
            break;

          case 2:
            if (CCPRxHAndTMRcMatch()) {
              //State change from on to off
              select.cState = 0;
              // During shutdown the duty match still moves the state but leaves the pins alone.
              if (cAutoShutdownEventInProcess != 2) {
                  cPinPXA.set(cPXAnotactive);  
                  cPinPXB.set(cPXBactive);  
               }
            }
            break;
        }
        return select.cState;
    }

    //Mode 1 Update Functions
    public int init_fullbridgeforward() {
        //Assert ownership of hardware pins
        cPinPXA.acquireOwnership(cPinPXAName);
        // Forward direction holds PxA active and PxB, PxC inactive, and modulates PxD; all four
        // pins are owned for the whole mode.
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXC.acquireOwnership(cPinPXCName);
        cPinPXD.acquireOwnership(cPinPXDName);

        //Start setup pins per spec
        cPinPXA.set(cPXAactive);
        cPinPXB.set(cPXBnotactive);
        cPinPXC.set(cPXCnotactive);
        cPinPXD.set(cPXDnotactive);
        // All four outputs take part in shutdown.
        cActivePins = 0x0F; 

        setTimerUsageAndObservation();
        return 0x0;
    }

    /**
     * Full-bridge forward loop, which also starts a switch to reverse at a period end when
     * processCCPCON has flagged one.
     */
    public int update_fullbridgeforward(StateSelect select) {
       if (cAutoShutdownEventInProcess == 1) handlePinShutdown(); 
        switch (select.cState) {
          case 0: 
            if (comparePRXandTimerXMatch()) {
              //Period finished create new period
              select.cState = 1;
                // The direction swap is armed only at the period match; cSelect 3 makes
                // Mode12_Handler.update call the reverse function next, and that function runs its
                // state 1 with the reverse pin setup.
                if (cPWMDirectionChange == 1) {
                    cPWMDirectionChange = 2;
                    select.cSelect = 0x3;
                }
            }
            break;

          case 1: 
            if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) { 
                cAutoShutdownRestart = false;
                cAutoShutdownEventInProcess = 0;
                // Restart restores the forward static levels before the new period's PxD drive.
                cPinPXA.set(cPXAactive);
                cPinPXB.set(cPXBnotactive);
                cPinPXC.set(cPXCnotactive);
                cPinPXD.set(cPXDnotactive);
            }

            //Start of new period
            select.cState = 2;
            // Only reached here when a reverse-to-forward switch was armed in
            // update_fullbridgereverse; it is held back while shutdown is active.
            if ((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)) { 
                cPWMDirectionChange = 0;
                cPinPXA.set(cPXAactive);
                cPinPXB.set(cPXBnotactive);
                cPinPXC.set(cPXCnotactive);
                cPinPXD.set(cPXDnotactive);
            }        

            //Reset timer value internally
            cSfrTMRX.writeWithoutNotify(0x0);
            
            //Copy latched duty cycle to CCPRxH
            cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());

            //Drive hardware pins to PWM if duty cycle not == to 0
            if ((getDutyCycle() != 0) && (cAutoShutdownEventInProcess != 2)){
                //Since the duty cycle is not 0, drive output high
                cPinPXD.set(cPXDactive); 
            } 
            break;

          case 2:
            if (CCPRxHAndTMRcMatch()) {
              //State change from on to off
              select.cState = 0;
              if (cAutoShutdownEventInProcess != 2) {
                // Only PxD changes within a forward period; PxA stays active for the whole period.
                cPinPXD.set(cPXDnotactive); 
              }
            }
            break;
        } 
        return select.cState;
    }

    //Mode 3 Update Functions
    public int init_fullbridgereverse() {
        //Assert ownership of hardware pins
        cPinPXA.acquireOwnership(cPinPXAName);
        // Reverse direction holds PxC active and PxA, PxD inactive, and modulates PxB.
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXC.acquireOwnership(cPinPXCName);
        cPinPXD.acquireOwnership(cPinPXDName);

        //Start setup pins per spec
        cPinPXA.set(cPXAnotactive);
        cPinPXB.set(cPXBnotactive);
        cPinPXC.set(cPXCactive);
        cPinPXD.set(cPXDnotactive);
        cActivePins = 0x0F; 

        setTimerUsageAndObservation();
        return 0x0;
    }

    /**
     * Full-bridge reverse loop, the mirror of update_fullbridgeforward with PxC held active and
     * PxB modulated.
     */
    public int update_fullbridgereverse(StateSelect select) {

       if (cAutoShutdownEventInProcess == 1) handlePinShutdown(); 
       switch (select.cState) {
          case 0: 
            if (comparePRXandTimerXMatch()) {
              //Period finished create new period
              select.cState = 1;
                // cSelect 1 sends the next update to the forward function, which applies the
                // forward pin setup in its state 1.
                if (cPWMDirectionChange == 1) {
                    cPWMDirectionChange = 2;
                    select.cSelect = 0x1;
                }
              
            }
            break;

          case 1: 
            if ((cAutoShutdownEventInProcess == 2) && (cAutoShutdownRestart)) { 
                cAutoShutdownRestart = false;
                cAutoShutdownEventInProcess = 0;
                cPinPXA.set(cPXAnotactive);
                cPinPXB.set(cPXBnotactive);
                cPinPXC.set(cPXCactive);
                cPinPXD.set(cPXDnotactive);
            }

            //Start of new period
            select.cState = 2;
            // Example: forward was running and PxM changed to 0xC0; the forward function set flag
            // 2 and select 3 at the period match, so this call sets PxC active and the others
            // inactive, clears the flag, then drives PxB if the duty is nonzero.
            if ((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)) {
                cPWMDirectionChange = 0;
                cPinPXA.set(cPXAnotactive);
                cPinPXB.set(cPXBnotactive);
                cPinPXC.set(cPXCactive);
                cPinPXD.set(cPXDnotactive);
            }

            //Reset timer value internally
            cSfrTMRX.writeWithoutNotify(0x0);
            
            //Copy latched duty cycle to CCPRxH
            cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());

            //Drive hardware pins to PWM if duty cycle not == to 0
            if ((getDutyCycle() != 0) && (cAutoShutdownEventInProcess != 2)){
                //Since the duty cycle is not 0, drive output high
                cPinPXB.set(cPXBactive); 
            } 
            break;

          case 2:
            if (CCPRxHAndTMRcMatch()) {
              //State change from on to off
              select.cState = 0;
              if (cAutoShutdownEventInProcess != 2) {
                // Only PxB changes within a reverse period; PxC stays active for the whole period.
                cPinPXB.set(cPXBnotactive); 
              }
            }
            break;
        }

        return select.cState;
    }

    /**
     * Asks the timer scheme which timer this CCP number uses, moves the timer observer to that
     * timer's registers and re-registers the TMRCON observer; each call replaces both observer
     * objects.
     */
    protected void setTimerUsageAndObservation(){
        int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);

        //update timer being used and observers
        if ((cTimerObserver != null) && (cSfrTMRX != null)) cSfrTMRX.removeObserver(cTimerObserver);
        cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
        cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
        cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
        
        //Add TMRControl observer if present on device
        if (cSfrTMRControl != null) {
            // The old TMRCON observer is removed before the new one is added, so repeated handler
            // inits leave only one attached.
            if (cTMRControlObserver != null) cSfrTMRControl.removeObserver(cTMRControlObserver);
            cTMRControlObserver = new TMRControlObserver();
            cSfrTMRControl.addObserver(cTMRControlObserver);
        }

        //Configure timer to use
        cTimerObserver = new TimerObserver();
        //register observers
        cSfrTMRX.addObserver(cTimerObserver);
    }

    /**
     * 10-bit duty value: CCPRxL supplies the upper 8 bits and CCPxCON bits 5:4 the lower 2; for
     * example CCPRxL 0x40 with bits 5:4 = 2 gives (0x40 << 2) | 2 = 258.
     */
    protected long getDutyCycle(){
        //Read CCPXL register to force latch
        cSfrCCPRXL.read();
        cSfrCCPXCON.read();
        return((cSfrCCPRXL.read() << 2) | ((cSfrCCPXCON.read() >> 4) & 0x03));
    }

    /**
     * Same 10-bit layout as getDutyCycle, using the latched CCPRxH.
     */
    protected long getCCPRH10Bit(){
        return((cSfrCCPRXH.read() << 2) | ((cSfrCCPXCON.read() >> 4) & 0x03));
    }

    /**
     * Exact equality of the period register and the timer value.
     */
    protected boolean comparePRXandTimerXMatch(){

        if (cSfrPRX.read() == cSfrTMRX.read()) return true;
        return false;
    }

    /**
     * Timer value shifted up two bits, with T2CON-style bits 1:0 as the low two bits.
     */
    protected long getTMRX10Bit(){
        return((cSfrTMRX.read() << 2) | (cSfrTXCON.read() & 0x03));
    }

    /**
     * Reports the end of the duty part: the timer must equal CCPRxH and the fractional counter
     * must reach the low two duty bits over 4, or the timer must already be past CCPRxH.
     */
    protected boolean CCPRxHAndTMRcMatch(){
        boolean match = false; //Assume not a match
        double prescale = 1.0;
        double twoBitInternalLatch = (cSfrCCPXCON.read() >> 4) & 0x03; //Lowest two bits of duty cycle

        //Determine the scale factor needed to create the internal clock.
        if ((cSfrTXCON.read() & 0x3) == 0x3) {
            // T2CON bits 1:0 give the prescale: 0 gives 1, 1 gives 4, 2 gives 16, and 3 gives 16
            // on PIC18 names and 64 otherwise.
            if (isPIC18) prescale = 16.0; else prescale = 64.0;
        } else if ((cSfrTXCON.read() & 0x3) == 0x2) {
            prescale = 16.0;
        } else if ((cSfrTXCON.read() & 0x3) == 0x1) {
            prescale = 4.0;
        } 

        // Example with prescale 4 and low duty bits 2 (target 0.5): the counter goes 0 → 0.25 →
        // 0.5 over equal-value calls, and the third call matches and resets it to 0.
        if (cSfrCCPRXH.read() == cSfrTMRX.read()){
            if ((twoBitInternalLatch / 4.0) == twoBitInternalClock){
                match = true;
                twoBitInternalClock = 0.0;
            } else {
                twoBitInternalClock += 1.0 / prescale;
            } 
        }
        else if (cSfrCCPRXH.read() < cSfrTMRX.read()) {
         // A timer already beyond CCPRxH also counts as a match, so the output still turns off if
         // an equal value was missed; the counter resets as well.
         match = true;
         twoBitInternalClock = 0.0;  
        }
        return match;
    }
}
