/*
 * Simulates an enhanced PWM output of a capture/compare peripheral. Control values reach
 * processCCPCON, whose low four bits choose a mode handler and whose top two bits choose single,
 * half-bridge or full-bridge output. Modes 12 to 15 attach an observer to the selected timer
 * register, and each timer change runs one step of the handler's three-phase cycle. That cycle
 * waits for the timer to equal the period register, then restarts the timer, latches the duty
 * value and drives the outputs active, and drives them inactive when the duty compare matches.
 * Observers on the shutdown, comparator, fault-pin and steering registers only record state in
 * shared fields, and the update methods act on that state at fixed points of the cycle. init and
 * configure must run before processCCPCON, since they resolve the device, pins, registers and
 * handler table.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * This class simulate an Enhanced PWM.
 *
 * @see PeripheralDefault
 */
public class CCPPWMEnhanced3 extends PeripheralDefault 
{
    
    
    /**
     * Simulator data store for this simulator.
     *
     * @see SimulatorDataStore
     */
    protected SimulatorDataStore cDataStore;
    /**
     * Current peripheral description used by this peripheral
     *
     * @see SimulatorDataStore.PeriphDesc
     */
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    
    /**
     * Current mode of operation.
     */
    protected int cMode;
    
    /**
     * Current State
     */
    protected int cState=0;
    /**
     * Pin (real) name for CCPX
     */
    String cPinCCPXName;
    /**
     * Pin reference for CCPX.
     *
     * @see Pin
     */
    protected Pin cPinCCPX;
    /**
     * SFR Peripheral interrupt request register.
     */
    protected SFR cSfrPIRX; 
    /**
     * SFR Control register.
     */
    protected SFR cSfrCCPXCON; 
    /**
     * SFR Capture Compare High register.
     */
    protected SFR cSfrCCPRXH; 
    /**
     * SFR Capture Compare Low register.
     */
    protected SFR cSfrCCPRXL; 
    /**
     * SFR Timer control register.
     */
    protected SFR cSfrTMRControl;
    /**
     * SFR Timer timer register.
     */
    protected SFR cSfrTMRX;
    /**
     * SFR Timer Config register.
     */
    protected SFR cSfrTXCON;
    /**
     * SFR Period register.
     */
    protected SFR cSfrPRX;
    /**
     * Bits used in the PIRX register by this peripheral.
     */
    protected long CCP_PINBIT_CCPXIF;
    /**
     * the timer observer
     * 
     * @see TimerObserver
     */
    protected TimerObserver cTimerObserver;
    /**
     * the timer control observer, for changes to the TMRXCON sfr.
     * 
     * @see TMRControlObserver
     */
    protected TMRControlObserver cTMRControlObserver;
    /**
     * reentrancy protection for TimerObserver.
     */
    protected boolean cCanAccessTimer;
    /**
     * reentrancy protection for TMRControlObserver.
     */
    protected boolean cCanAccessTMRControl;
    
    //configuration
    /**
     * mode handlers indexed by CCP mode.
     */
    Map<Integer,CCPModeHandler> cModeHandlerMap;
    
    /**
     * Handler for the current mode. It is null until processCCPCON first switches to a mode that
     * has a handler, and it receives every call that TimerObserver makes.
     */
    CCPModeHandler cModeHandler;
    
    /**
     * Configuration passed to configure; it supplies the CCP number used to pick the PWM timer and
     * the interrupt bit mask.
     */
    CCPConfiguration cConfiguration;
    
    /**
     * Maps this CCP number to the timer number used for PWM. setTimerUsageAndObservation and
     * TMRControlObserver build the TMRn, TnCON and PRn names from its answer.
     */
    CCPTimerScheme cTimer;
    
    //postion bits for mode vs pwmpm config
   protected int cPWMDirectionChange;
   /**
    * Last accepted output-configuration field, kept in place as 0x00, 0x40, 0x80 or 0xC0. The
    * cPWMDirectionChange field above holds 0 for no change, 1 for a forward/reverse switch that
    * was requested, and 2 for a switch taken at a period match that still waits for its first pin
    * update.
    */
   protected int cPWMpm;
    //abstracted out PinState
   protected Pin.PinState cPXAactive, cPXAnotactive, cPXCactive, cPXCnotactive, cPXBactive, cPXBnotactive, cPXDactive, cPXDnotactive;
   
    //abstracted out Pin Names
   protected String cPinPXAName, cPinPXCName, cPinPXBName, cPinPXDName;

   //Pin objects
   protected Pin cPinPXA, cPinPXC, cPinPXB, cPinPXD;
   
   //SFR objects
   protected SFR cSfrECCPxAS, cSfrECCPxDEL;
   
   //pin object for FLT0 pin
   protected Pin cPinFLT0;
   
   //SFR objects
   protected SFR cSfrCM1CON, cSfrCM2CON;
   /**
    * Masks of the comparator output fields in CM1CON and CM2CON. configure replaces the defaults
    * 64 and 128 with the descriptor mask shifted to its bit position.
    */
   protected long cBitMaskC1OUT, cBitMaskC2OUT;
   
   /**
    * Optional steering register. When it is present, configure records its field masks and
    * PWMSteerObserver turns each write into pending steering pins.
    */
   protected SFR cSfrPWMSteer;
   
   //reentrancy variables
   protected boolean cCanAccessCM1CON, cCanAccessCM2CON, cCanAccessFLT0, cCanAccessECCPxAS, cCanAccessPWMSteer;
    
   //observer objects
   protected CM1CONObserver cCM1CONObserver;
   /**
    * The CM1CON, CM2CON and FLT0 observers exist only while ECCPXASObserver finds their source bit
    * enabled; a null field means that source is not watched.
    */
   protected CM2CONObserver cCM2CONObserver;
   protected FLT0PinObserver cFLT0PinObserver;
   protected  ECCPXASObserver cECCPXASObserver;
   protected PWMSteerObserver cPWMSteerObserver;
    
   //variables for  Auto Shutdow
   protected boolean cAutoShutdownRestart; //true the pwm should restart in the next cycle
   /**
    * Phase 2, beyond the two values listed here, means the pins are in shutdown and the PWM pin
    * writes are suppressed until a restart at a period rollover. The cAutoShutdownRestart flag
    * above becomes true only when the last active source clears and restart is enabled.
    */
   protected int cAutoShutdownEventInProcess; //0 if no shutdown event in process, 1 if shutdown event in process, but not in shutdown state
   /**
    * Bit 1 is comparator 1, bit 2 is comparator 2 and bit 4 is the FLT0 pin, matching the masks
    * that the observers pass to handleAutoShutdownEvent.
    */
   protected int cAutoShutdownSourceActive; //a non zero value indicates that there is an active shutdown source, this value is a bit mask
   /**
    * Copied from bits 6..4 of ECCPxAS; handleAutoShutdownEvent ignores events whose mask is
    * outside these bits.
    */
   protected int cAutoShutdownSourceBits; //indicate what can trigger shutdown event
   /**
    * Shutdown level for pins A and C (from ECCPxAS bits 3..2) and for pins B and D (from bits
    * 1..0). A value of 0 drives the pin low, 1 drives it high, and any other value leaves the pin
    * as it is.
    */
   protected int cAutoShutdownACPinState;
   protected int cAutoShutdownBDPinState;
   /**
    * Pins that handlePinShutdown may drive: bit 1 is PXA, 2 is PXB, 4 is PXC and 8 is PXD. Each
    * init_ method sets it, and in single mode setSteeringPinStates sets it.
    */
   protected int cActivePins;
   
   //variables for Pin Steering
   protected int cPinSteeringChangeState;
   /**
    * Steering timing taken from STRSYNC: 0 applies a pending change at the next update, and 1
    * waits for the period rollover. The cPinSteeringChangeState field above holds 0 when idle, 1
    * when waiting for the rollover and 2 when the change applies at the next update.
    */
   protected int cPinSteeringUpdateTiming;
   /**
    * Steering masks for the pins in use and the pins requested by the last PWMSTEER write: bit 1
    * is CCPX, 2 is PXB, 4 is PXC and 8 is PXD. Both start at 1 in configure, so only CCPX is
    * driven until PWMSTEER is written.
    */
   protected int cPinSteeringActivePins;
   protected int cPinSteeringPendingPins;
   /**
    * Each steering mask is the descriptor mask shifted to the field's bit; the masks stay 0 when
    * PWMSTEER is absent.
    */
   protected long cPinSteeringPXABitMask;
   protected long cPinSteeringPXBBitMask;
   protected long cPinSteeringPXCBitMask;
   protected long cPinSteeringPXDBitMask;
   protected long cPinSteeringSyncBitMask;
   
   //variable used to determine the duty cycle match
   protected double twoBitInternalClock;
   
   /**
    * Set in init from the device name, it chooses a prescale of 16 rather than 64 for prescaler
    * setting 3. The twoBitInternalClock field above builds up fractions of a timer count while
    * CCPRXH equals TMRX, and it is reset on each duty match.
    */
   protected boolean isPIC18;

    /**
     * Constructor that sets up peripheral with default
     * configuration and default values.
     *
     * @param name name of the peripheral
     */
    public CCPPWMEnhanced3(String name) {
        super(name);

        // cMode starts at 0, so a first processCCPCON with mode 0 installs no handler and
        // cModeHandler stays null. No timer observer exists yet, so nothing calls update.
        cMode = 0;
        // The reentrancy flags start open so the first timer and timer-control events are handled;
        // configure sets the other flags.
        cCanAccessTimer = true;
        cCanAccessTMRControl = true;  
    }

    /**
     * method overridden to handle initialization.
     *
     * @param dStore DataStore configuration
     * @param pDesc  description of the peripheral
     */
    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        // The stored data store is used later by setTimerUsageAndObservation and
        // TMRControlObserver to look up timer registers by name.
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        // A prefix test on the device name; its only use is the prescale choice in
        // CCPRxHAndTMRcMatch.
        isPIC18 = dStore.getDeviceName().startsWith("PIC18");
    }
    
    /**
     * Resolves pins and registers, resets the shutdown and steering state, registers the ECCPxAS
     * and PWMSTEER observers when those registers exist, and fills the mode table that
     * processCCPCON reads.
     */
    public void configure(CCPConfiguration cfg) {
        cConfiguration = cfg;
        // Built here, so setTimerUsageAndObservation can select a timer only after configure has
        // run.
        cTimer = new CCPTimerScheme(cConfiguration);
        
        // CCPX, the interrupt register and the control and compare registers are fetched outside
        // any try block, so a failure to find them ends configure with an exception.
        cPinCCPXName = getRealPinNameFromKeyValue("CCPX");
        cPinCCPX = getPin("CCPX");
        
        cSfrPIRX = getSFR("CCPXIF");

        cSfrCCPXCON = getSFR("CCPXCON");
        cSfrCCPRXH = getSFR("CCPRXH");
        cSfrCCPRXL = getSFR("CCPRXL");

        // Timer 2 registers are only defaults; setTimerUsageAndObservation replaces them with the
        // selected timer when a PWM mode starts.
        cSfrTXCON = getSFR("T2CON");
        cSfrTMRX = getSFR("TMR2");
        cSfrPRX = getSFR("PR2");
        
        // Optional registers and pins from here on are fetched in try blocks. Any exception leaves
        // the field null, and later null checks decide which features are wired up.
        try { //might not be present
            cSfrTMRControl = getSFR("TMRCON");
        }catch(Exception e) {
            cSfrTMRControl = null;
        }
	
	// No timer observers exist until a PWM handler calls setTimerUsageAndObservation.
	cTimerObserver = null;
        cTMRControlObserver = null;
        
        cPWMDirectionChange = 0;
        cPWMpm = 0;
        
        cCanAccessCM1CON = true;
        cCanAccessCM2CON = true;
        cCanAccessFLT0 = true;
        cCanAccessECCPxAS = true;
        cCanAccessPWMSteer = true;
        
        // Configure resets all shutdown state, so no source is enabled and no shutdown is in
        // progress until ECCPxAS is written.
        cAutoShutdownRestart = false;
        cAutoShutdownSourceActive = 0;
        cAutoShutdownSourceBits = 0;
        cAutoShutdownACPinState = 0;
        cAutoShutdownBDPinState = 0;
        
        cActivePins = 0;
        cAutoShutdownEventInProcess = 0;
        
        try {
        cPinPXAName = getRealPinNameFromKeyValue("PXA");
        cPinPXA = getPin("PXA");
        }catch(Exception e) {
            cPinPXAName = null;
            cPinPXA = null;
        }
        
        try {
            cPinPXCName = getRealPinNameFromKeyValue("PXC");
            cPinPXC = getPin("PXC");              
        }catch(Exception e) {
            cPinPXCName = null;
            cPinPXC = null;
        }
        
        try {
            cPinPXBName = getRealPinNameFromKeyValue("PXB");
            cPinPXB = getPin("PXB");       
        }catch(Exception e) {
            cPinPXBName = null;
            cPinPXB = null;
        }
        
        try {
            cPinPXDName = getRealPinNameFromKeyValue("PXD");
            cPinPXD = getPin("PXD");
        }catch(Exception e) {
            cPinPXDName = null;
            cPinPXD = null;
        }   
        
        try {
            cSfrECCPxAS = getSFR("ECCPXAS");
        }catch(Exception e) {
            cSfrECCPxAS = null;
        }
        
        try {
            cSfrECCPxDEL = getSFR("ECCPXDEL");
        }catch(Exception e) {
            cSfrECCPxDEL = null;
        }
        
        try {
            cPinFLT0 = getPin("FLT0");
        }catch(Exception e) {
            cPinFLT0 = null;
        }
        
        //set up default for this pin initialization rather than twice in each pin 
        // setup routine.
        cBitMaskC1OUT = 64L;
        // The default mask stays if CM1CON is missing. Otherwise the field mask is shifted to its
        // bit, so a one-bit field at bit 6 gives 64, the same as the default.
        try {
            cSfrCM1CON = getSFR("CM1CON");
            
            if(cSfrCM1CON != null) {
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("CM1CON", "C1OUT");
                long bitNum = fieldDesc.getBit();
                cBitMaskC1OUT = fieldDesc.getMask() << bitNum;
            }
        }catch(Exception e) {
            cSfrCM1CON = null;
        }
        
        cBitMaskC2OUT = 128L;
        try {
            cSfrCM2CON = getSFR("CM2CON");
            
            if(cSfrCM2CON != null) {
                SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("CM2CON", "C2OUT");
                long bitNum = fieldDesc.getBit();
                cBitMaskC2OUT = fieldDesc.getMask() << bitNum;                
            }
        }catch(Exception e) {
            cSfrCM2CON = null;
        }
        
        try {
            cSfrPWMSteer = getSFR("PWMSTEER");
            
            if(cSfrPWMSteer != null) {
                // If any steering field lookup throws, the whole register is treated as absent and
                // no steering observer is added below.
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
        }catch(Exception e) {
            cSfrPWMSteer = null;
        }

        cPinSteeringChangeState = 0;
        cPinSteeringUpdateTiming = 0;
        // Pending equals active, so no steering change is scheduled until PWMSTEER is written.
        cPinSteeringPendingPins = 1;
        cPinSteeringActivePins = 1;
        
        // Only ECCPxAS and PWMSTEER are observed from the start. ECCPXASObserver adds the
        // comparator and FLT0 observers later, when their source bits are enabled.
        if (cSfrECCPxAS != null) {
            cECCPXASObserver = new ECCPXASObserver();
            cSfrECCPxAS.addObserver(cECCPXASObserver);
        }

        if (cSfrPWMSteer != null) {
            cPWMSteerObserver = new PWMSteerObserver();
            cSfrPWMSteer.addObserver(cPWMSteerObserver);
        }
        
        cCM1CONObserver = null;
        cCM2CONObserver = null;
        cFLT0PinObserver = null;
      
        cModeHandler = null;
        
        
        cModeHandlerMap = new HashMap<Integer,CCPModeHandler>();
        
        // Every mode from 0 to 15 gets a key. Modes 1 and 3 keep a null entry, and processCCPCON
        // ignores a switch to a null entry, so the previous mode keeps running.
        for(int i=0; i<16; ++i) {
            cModeHandlerMap.put(i,null);
        }
        
        // Non-PWM modes share Mode0_Handler, which only releases pins and timer observers. Modes
        // 12 to 15 run the PWM, and each subclass selects its own output polarity.
        cModeHandlerMap.put(0,new Mode0_Handler());
        cModeHandlerMap.put(2,new Mode0_Handler());
        cModeHandlerMap.put(4,new Mode0_Handler());
        cModeHandlerMap.put(5,new Mode0_Handler());
        cModeHandlerMap.put(6,new Mode0_Handler());
        cModeHandlerMap.put(7,new Mode0_Handler());
        cModeHandlerMap.put(8,new Mode0_Handler());
        cModeHandlerMap.put(9,new Mode0_Handler());
        cModeHandlerMap.put(10,new Mode0_Handler());
        cModeHandlerMap.put(11,new Mode0_Handler());
        cModeHandlerMap.put(12,new Mode12_Handler());
        cModeHandlerMap.put(13,new Mode13_Handler());
        cModeHandlerMap.put(14,new Mode14_Handler());
        cModeHandlerMap.put(15,new Mode15_Handler());

        CCP_PINBIT_CCPXIF = cConfiguration.cPinBitCCPxIF;
    }
	
	
/**
 * Applies a new control value: the low four bits are the mode and bits 7..6 are the output
 * configuration. For example, 0x4C gives mode 12 with pwmpm 0x40, and a later 0xCC keeps mode 12
 * but gives pwmpm 0xC0, so only a direction request is recorded.
 */
public void processCCPCON(int ccpconValue) {
        
    int pwmpm = ccpconValue & 0xC0;
    int mode = ccpconValue & 0x0F;

    // A direction change is recorded only in modes with bit 2 or 3 set, and only between 0x40 and
    // 0xC0, the two full-bridge values. Any other pwmpm change without a mode change leaves cPWMpm
    // untouched.
    if (((cMode & 0x0C) != 0) && (pwmpm != cPWMpm) && (cPWMpm == 0x40 || cPWMpm == 0xC0) && (pwmpm == 0x40 || pwmpm == 0xC0)) {
        cPWMDirectionChange = 1;
        cPWMpm = pwmpm;
    }

    // A mode switch runs the new handler's init, which reads its output configuration directly
    // from CCPXCON. A direction request still pending is then cleared below.
    if (mode != cMode) {
            CCPModeHandler modeHandler = cModeHandlerMap.get(mode);

            if (modeHandler != null) {
        cPWMpm = pwmpm;
        cMode = mode;
        cModeHandler = modeHandler;
        cModeHandler.init();
        cPWMDirectionChange = 0;
            }
    }

}

    /**
     * called upon changes to one of the timers
     */
    protected class TimerObserver implements SFR.SFRObserver {
        /**
         * Update method for observer.
         *
         * @param generator SFR that generated the change
         * @param event     event that the SFR generated
         * @param source     the source of the change
         * @see SFR
         * @see SFR.SFRObserver.SFREvent
         */
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
		
            // Each timer change moves the current handler's state machine on by one step. The flag
            // blocks nested calls while update runs, and the finally block reopens it even if
            // update throws.
            if (cCanAccessTimer) {
                try {
                    cCanAccessTimer = false;
                    switch (event) {
                        case SFR_CHANGED:
                            cModeHandler.update();
                            break;
                        default:
                            break;
                    }
                }finally {
                    cCanAccessTimer = true;
                }
            }
        }
    }
    
    /**
     * called upon changes to the timer control register
     */
    protected class TMRControlObserver implements SFR.SFRObserver {
        /**
         * Update method for observer.
         *
         * @param generator SFR that generated the change
         * @param event     event that the SFR generated
         * @param source     the source of the change
         * @see SFR
         * @see SFR.SFRObserver.SFREvent
         */
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
		
            if (cCanAccessTMRControl) {
                try {
                    cCanAccessTMRControl = false;
                    switch (event) {
                        case SFR_CHANGED:
                            // A write to the timer control register may assign another timer to
                            // this CCP, so the selection is asked for again on every change.
                            int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
                            
                            // The observer is removed before cSfrTMRX is overwritten; otherwise
                            // the old register would keep its observer and keep calling update.
                            cSfrTMRX.removeObserver(cTimerObserver);
                            
                            cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR"+tSel);
                            cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T"+tSel+"CON");
                            cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR"+tSel);
                            
                            // The same TimerObserver instance moves to the new timer register, so
                            // the handler's phase carries over unchanged.
                            cSfrTMRX.addObserver(cTimerObserver);

                            break;
                        default:
                            break;
                    }
                }finally {
                    cCanAccessTMRControl = true;
                }
            }
        }
    }    
    
    /*
     * Handles changes to the CM1CON register maybe part of auto shutdown handling
     *
     */
    protected class CM1CONObserver implements SFR.SFRObserver {
        
        /**
         * Starts at -1, so the first change event always reports the comparator output, whether it
         * is 0 or 1.
         */
        private int cC1OUT=-1;
        
        public CM1CONObserver() {}
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
		
            if (cCanAccessCM1CON) {
                try {
                    cCanAccessCM1CON = false;
                    
                    switch (event) {
                        case SFR_CHANGED:
                            // Reduces the register to 0 or 1 through the C1OUT mask.
                            // handleAutoShutdownEvent is called only when that bit changes, so
                            // writes to other CM1CON bits are filtered out.
                            int cout = (((int)cSfrCM1CON.readWithNotify() & (int)cBitMaskC1OUT) != 0)?1:0;
                            
                            if (cout != cC1OUT) {
                                cC1OUT = cout;
                                handleAutoShutdownEvent(1, cC1OUT, false);
                            }
                            break;
                        default:
                            break;
                    }
                }finally {
                    cCanAccessCM1CON = true;
                }
            }
        }
    }
    
    /*
     * Handles changes to the CM2CON register maybe part of auto shutdown handling
     *
     */
    protected class CM2CONObserver implements SFR.SFRObserver {
        
        private int cC2OUT=-1;
        
        public CM2CONObserver() {}
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
		
            if (cCanAccessCM2CON) {
                try {
                    cCanAccessCM2CON = false;
                    
                    switch (event) {
                        case SFR_CHANGED:
                            // Works the same way as CM1CONObserver, reporting the comparator 2
                            // output as source 2.
                            int cout = (((int)cSfrCM2CON.readWithNotify() & (int)cBitMaskC2OUT) != 0)?1:0;
                            
                            if (cout != cC2OUT) {
                                cC2OUT = cout;
                                handleAutoShutdownEvent(2, cC2OUT, false);
                            }
                            break;
                        default:
                            break;
                    }
                }finally {
                    cCanAccessCM2CON = true;
                }
            }
        }
    }
    
    /*
     * Handles changes to the FLT0 pin maybe part of auto shutdown handling
     *
     */
    protected class FLT0PinObserver implements Pin.PinObserver {
        
        public FLT0PinObserver() {}
        
        @Override
        public void update(Pin generator, PinEvent event) {
		
            if (cCanAccessFLT0) {
                try {
                    cCanAccessFLT0 = false;
                    
                    switch (event) {
                        case PIN_CHANGED:
                            // A low FLT0 pin counts as an active source with mask 4. Repeated
                            // events at the same level do no harm, because the level path of
                            // handleAutoShutdownEvent acts only when the state changes.
                            handleAutoShutdownEvent(4, (cPinFLT0.get() == Pin.PinState.LOW)?1:0, false);
                            
                            break;
                        default:
                            break;
                    }
                }finally {
                    cCanAccessFLT0 = true;
                }
            }
        }
    }
    
    /*
     * Handles changes to the ECCPXAS register maybe part of auto shutdown handling
     *
     */
    protected class ECCPXASObserver implements SFR.SFRObserver {
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
		
            if (cCanAccessECCPxAS) {
                try {
                    cCanAccessECCPxAS = false;
                    
                    switch (event) {
                        case SFR_CHANGED:
                            int asSB;
                            int v;
                            
                            // Bits 6..4 enable the sources, and bits 3..2 and 1..0 give the
                            // shutdown levels. For example, 0x45 enables source 4 only and sets
                            // both the A/C state and the B/D state to 1, which drives the pins
                            // high.
                            v = (int)cSfrECCPxAS.readWithNotify();
                            asSB = (v >>> 4) & 0x7;
                            cAutoShutdownACPinState = ((v >>> 2) & 0x3);
                            cAutoShutdownBDPinState = (v & 0x3);
                            
                            // An observer is added only when its source is newly enabled and
                            // removed when the source is disabled, so repeated writes never
                            // register duplicates. A newly watched source is not sampled until its
                            // register or pin next changes.
                            if ((asSB & 1) != 0) {
                                if (cCM1CONObserver == null) {
                                    cCM1CONObserver = new CM1CONObserver();
                                    cSfrCM1CON.addObserver(cCM1CONObserver);
                                }
                            }else if(cCM1CONObserver != null) {
                                cSfrCM1CON.removeObserver(cCM1CONObserver);
                                cCM1CONObserver = null;
                            }
                            
                            if ((asSB & 2) != 0) {
                                if (cCM2CONObserver == null) {
                                    cCM2CONObserver = new CM2CONObserver();
                                    cSfrCM2CON.addObserver(cCM2CONObserver);
                                } 
                            }else if(cCM2CONObserver != null) {
                                cSfrCM2CON.removeObserver(cCM2CONObserver);
                                cCM2CONObserver = null;
                            }
                            
                            if ((asSB & 4) != 0) {
                                if (cFLT0PinObserver == null) {
                                    cFLT0PinObserver = new FLT0PinObserver();
                                    cPinFLT0.addObserver(cFLT0PinObserver);
                                }
                            }else if(cFLT0PinObserver != null) {
                                cPinFLT0.removeObserver(cFLT0PinObserver);
                                cFLT0PinObserver = null;
                            }
                            
                            // handleAutoShutdownEvent tests events against this value. A source
                            // disabled while it is active keeps its bit in
                            // cAutoShutdownSourceActive, because its later events are ignored.
                            cAutoShutdownSourceBits = asSB;
                            break;
                        default:
                            break;
                    }
                }finally {
                    cCanAccessECCPxAS = true;
                }
            }
        }
    }
    
    /**
     * Turns each PWMSTEER write into the pending steering mask and timing; the update methods
     * apply them later, either at the next update or at the period rollover.
     */
    protected class PWMSteerObserver implements SFR.SFRObserver {
        
        public PWMSteerObserver() {}
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
		
            if (cCanAccessPWMSteer) {
                try {
                    cCanAccessPWMSteer = false;
                    
                    switch (event) {
                        case SFR_CHANGED:                            
                            int v = (int)cSfrPWMSteer.read();
                            
                            // Example: with STRA and STRC set and STRSYNC clear, pending becomes
                            // 1|4 = 5 and timing becomes 0. update_single then schedules the
                            // change at its next call and applies it on the call after that.
                            cPinSteeringPendingPins = ((v & cPinSteeringPXABitMask) != 0)?1:0;
                            cPinSteeringPendingPins |= ((v & cPinSteeringPXBBitMask) != 0)?2:0;
                            cPinSteeringPendingPins |= ((v & cPinSteeringPXCBitMask) != 0)?4:0;
                            cPinSteeringPendingPins |= ((v & cPinSteeringPXDBitMask) != 0)?8:0;               
                            cPinSteeringUpdateTiming = ((v & cPinSteeringSyncBitMask) != 0)?1:0;
                            
                            break;
                        default:
                            break;
                    }
                }finally {
                    cCanAccessPWMSteer = true;
                }
            }
        }
    }
    
    /**
     * Used for every non-PWM mode: it gives up all output pins and detaches both timer observers,
     * so timer changes no longer reach any handler.
     */
    protected class Mode0_Handler extends CCPModeHandler {
 
        @Override
        public void init() {
                // CCPX is released without a null check; configure fetches this pin outside any
                // try block.
                cPinCCPX.releaseOwnership(cPinCCPXName);
                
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
    
        /**
         * PWM handler for modes 12 to 15. The subclasses differ only in the mode value that picks
         * pin polarity in init, and each keeps its phase and output configuration in cStateSelect.
         */
        protected class Mode12_Handler extends CCPModeHandler {
	
	
		private int cHandlerState;
		private int cPMConfigSelect;
		/**
		 * Shadows the outer cMode. Each subclass constructor sets it after super(), so init, which
		 * processCCPCON runs later, sees 13, 14 or 15.
		 */
		protected int cMode =12;
                   
                public StateSelect cStateSelect;
		
		public Mode12_Handler() {
			cStateSelect = new StateSelect();
		}
		
		@Override
		public void init() {
                        // Active levels per mode: 12 has all pins active high; 13 has A and C
                        // active high with B and D active low; 14 has A and C active low with B
                        // and D active high; 15 has all pins active low.
                        switch(cMode) {
                            case 12:                                
                                cPXAactive = Pin.PinState.HIGH;
                                cPXAnotactive = Pin.PinState.LOW;
                                cPXCactive = Pin.PinState.HIGH;
                                cPXCnotactive = Pin.PinState.LOW;
                                cPXBactive = Pin.PinState.HIGH;
                                cPXBnotactive = Pin.PinState.LOW;
                                cPXDactive = Pin.PinState.HIGH;
                                cPXDnotactive = Pin.PinState.LOW;
                            break;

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
                                
                            default:
                        }
			
			// Bits 7..6 of CCPXCON pick the output: 0 is single, 1 is full-bridge forward, 2 is
			// half-bridge, and 3 or any larger value is full-bridge reverse. Each init_ method
			// returns phase 0, which waits for the period match.
			cPMConfigSelect = ((int)cSfrCCPXCON.readWithNotify()) >>> 6;
			if (cPMConfigSelect == 0) {
				cHandlerState = init_single();
			}else if(cPMConfigSelect == 1) {
				cHandlerState = init_fullbridgeforward();
			}else if (cPMConfigSelect == 2) {
				cHandlerState = init_halfbridge();
			}else {
				cHandlerState = init_fullbridgereverse();
			}
			// cStateSelect is shared with the update_ methods, which change its phase and, in full
			// bridge, its output configuration.
			cStateSelect.cSelect = cPMConfigSelect;
			cStateSelect.cState = cHandlerState;
		}
		
		@Override
		public void update() {
			
			// The full-bridge cases copy cSelect back because the update may switch direction at a
			// period match. The next update then runs phase 1 of the other direction.
			switch(cPMConfigSelect) {
				case 0:
					cHandlerState = update_single(cStateSelect);
					break;
				case 1:
					cHandlerState = update_fullbridgeforward(cStateSelect);
					cPMConfigSelect = cStateSelect.cSelect;
					break;
				case 2:
					cHandlerState = update_halfbridge(cStateSelect);
					break;
				case 3:
					cHandlerState = update_fullbridgereverse(cStateSelect);
					cPMConfigSelect = cStateSelect.cSelect;
					break;
				default:
			}
		}
		
	}
	
	protected class Mode13_Handler extends Mode12_Handler {
		
		/**
		 * Only the polarity value differs; see Mode12_Handler.init.
		 */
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
    
    /**
     * Mutable pair passed to the update_ methods so they can change the phase (0 waits for the
     * period, 1 is the rollover, 2 is the duty part) and, in full bridge, the output
     * configuration.
     */
    protected class StateSelect {
        public int cState;
        public int cSelect;
	
    }
    
    /*
     * event handler for auto shutdown source changes.
     *
     * @param mask bit mask of the shutdown source that changed.
     * @param value non zero when the source is active, used when toggle is false.
     * @param toggle true to toggle the active state of the source instead of using value.
     */
    public void handleAutoShutdownEvent(int mask, int value, boolean toggle) {
        // Events from sources that ECCPxAS has not enabled are ignored.
        if ((mask & cAutoShutdownSourceBits) != 0) {
            
            // The toggle path flips the source's active bit regardless of value and then branches
            // on the state it had before.
            if (toggle) {
                int a = cAutoShutdownSourceActive & mask;
                
                cAutoShutdownSourceActive ^= mask;
                
                if (a != 0) {//shutdown event source changed state to not active
                
                    // Restart is armed only when bit 7 of ECCPxDEL is set and no other source is
                    // still active. Clearing bit 7 of ECCPxAS ends the reported shutdown, and the
                    // PWM resumes at the next period rollover.
                    if (((cSfrECCPxDEL.readWithNotify() & 0x80) != 0) && cAutoShutdownSourceActive == 0) {
                        cAutoShutdownRestart = true;
                        cSfrECCPxAS.clearBit(7);
                    }
                }else {//shutdown event source changed to state to active
                
                    // A source becoming active cancels any armed restart, marks the shutdown as
                    // requested and sets bit 7 of ECCPxAS. handlePinShutdown drives the pins at
                    // the next update.
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 1;
                    cSfrECCPxAS.setBit(7);
                }
            }else {
                // The level path acts only when value disagrees with the recorded state. Example
                // with sources 5 enabled: comparator 1 going active and then FLT0 going low gives
                // active 5. Comparator 1 returning to 0 leaves 4, so there is no restart. FLT0
                // going high leaves 0 and, if ECCPxDEL bit 7 is set, arms the restart.
                int a = cAutoShutdownSourceActive & mask;
                
                if (a != 0) {//shutdown event source is currently active
                    if (value == 0) {
                        cAutoShutdownSourceActive ^= mask;

                        if (((cSfrECCPxDEL.readWithNotify() & 0x80) != 0) && cAutoShutdownSourceActive == 0) {
                            cAutoShutdownRestart = true;
                            cSfrECCPxAS.clearBit(7);
                        }
                    }
                }else {//shutdown event source is not active
                    if (value != 0) {
                        cAutoShutdownSourceActive |=mask;
                        cAutoShutdownRestart = false;
                        cAutoShutdownEventInProcess = 1;
                        cSfrECCPxAS.setBit(7);
                    }
                }
            }
        }
    }
    
    /**
     * Drives each pin listed in cActivePins to its shutdown level, with bit 1 selecting PXA. It
     * then moves to phase 2, after which the update methods skip their own pin writes.
     */
    public void handlePinShutdown() {
            //shutdown event in process, about going to shutdown state
                
                    if ((cActivePins & 1) != 0) {
                        if (cAutoShutdownACPinState == 0) {
                            cPinPXA.set(Pin.PinState.LOW);
                        }else if (cAutoShutdownACPinState == 1) {
                            cPinPXA.set(Pin.PinState.HIGH);
                        }
                    }
                    if ((cActivePins & 2) != 0) {
                        if (cAutoShutdownBDPinState == 0) {
                            cPinPXB.set(Pin.PinState.LOW);
                        }else if (cAutoShutdownBDPinState == 1) {
                            cPinPXB.set(Pin.PinState.HIGH);
                        }
                    }
                    if ((cActivePins & 4) != 0) {
                        if (cAutoShutdownACPinState == 0) {
                            cPinPXC.set(Pin.PinState.LOW);
                        }else if (cAutoShutdownACPinState == 1) {
                            cPinPXC.set(Pin.PinState.HIGH);
                        }
                    }
                    if ((cActivePins & 8) != 0) {
                        if (cAutoShutdownBDPinState == 0) {
                            cPinPXD.set(Pin.PinState.LOW);
                        }else if (cAutoShutdownBDPinState == 1) {
                            cPinPXD.set(Pin.PinState.HIGH);
                        }
                    }
                    // Set even if no pin was driven, so a later event that sets phase 1 again runs
                    // this method again.
                    cAutoShutdownEventInProcess = 2;
    }
    
    /*
     * Handle initialization of the pwm in single output mode.
     *
    */
    public int init_single() {
            // Applies the current steering mask to pin ownership and attaches the timer observers.
            // Pin levels stay as they are until an update drives them.
            setSteeringPinStates();
            setTimerUsageAndObservation();
            
            
            return 0;
    }
    
    /*
     * Handle update of the pwm in single output mode.
     *
     *@param select state and output selection of the PWM
    */
    public int update_single(StateSelect select) {
        	// A requested shutdown is carried out before the phase logic, so the pin writes in
        	// this same call are already suppressed.
        	if (cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
		
            switch(select.cState) {
                case 0:
                    // Phase 0 waits for the period match. A change marked for immediate use takes
                    // effect here, and the new pins are driven inactive to match this phase.
                    if (cPinSteeringChangeState == 2) {
                        cPinSteeringChangeState = 0;
                        cPinSteeringActivePins = cPinSteeringPendingPins;
                        
                        setSteeringPinStates();
                        
                        if (cAutoShutdownEventInProcess != 2) {
                            if ((cPinSteeringActivePins & 1) != 0) {
                                cPinCCPX.set(cPXAnotactive);
                            }
                            if ((cPinSteeringActivePins & 2) != 0) {
                                cPinPXB.set(cPXAnotactive);
                            }
                            if ((cPinSteeringActivePins & 4) != 0) {
                                cPinPXC.set(cPXAnotactive);
                            }
                            if ((cPinSteeringActivePins & 8) != 0) {
                                cPinPXD.set(cPXAnotactive);
                            }
                        }
                    }
                    // Schedules a new pending mask when no change is in progress. Immediate
                    // changes (2) take effect on the next update; synchronised changes (1) wait
                    // for phase 1.
                    if ((cPinSteeringChangeState == 0) & (cPinSteeringPendingPins != cPinSteeringActivePins)) {
                        if (cPinSteeringUpdateTiming == 0) {
                            cPinSteeringChangeState = 2;
                        }else {
                            cPinSteeringChangeState = 1;
                        }
                    }
                    
                    // Requires exact equality with PRX, so phase 0 advances only on an exact hit.
                    // Phase 1 then runs on the next timer change.
                    if (comparePRXandTimerXMatch()) {
                        select.cState = 1;
                    }
                    break;
                case 1:
                    // At rollover any pending steering change, immediate or synchronised, is
                    // applied. The pins are driven just below.
                    if (cPinSteeringChangeState != 0) {
                        cPinSteeringChangeState = 0;
                        cPinSteeringActivePins = cPinSteeringPendingPins;
                        
                        setSteeringPinStates();
                    }
                    
                    // An armed restart ends shutdown here, at the start of a period, so the
                    // outputs resume with a whole cycle.
                    if (cAutoShutdownEventInProcess == 2) {
                        if (cAutoShutdownRestart) {
                            cAutoShutdownRestart = false;
                            cAutoShutdownEventInProcess = 0;
                        }
                    }
                    
                    select.cState = 2;
                    // Rollover: the timer restarts at 0 and CCPRXL is latched into CCPRXH, so a
                    // new duty value takes effect only at a period boundary.
                    cSfrTMRX.writeWithoutNotify(0);
                    cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                    // A zero 10-bit duty leaves the pins inactive for the whole period. Phase 2
                    // still waits for the compare match before it returns to phase 0.
                    if (getDutyCycle() != 0) {
                        if (cAutoShutdownEventInProcess != 2) {
                            if ((cPinSteeringActivePins & 1) != 0) {
                                cPinCCPX.set(cPXAactive);
                            }
                            if ((cPinSteeringActivePins & 2) != 0) {
                                cPinPXB.set(cPXAactive);
                            }
                            if ((cPinSteeringActivePins & 4) != 0) {
                                cPinPXC.set(cPXAactive);
                            }
                            if ((cPinSteeringActivePins & 8) != 0) {
                                cPinPXD.set(cPXAactive);
                            }
                        }
                    }
                    break;
                case 2:
                    // In the duty phase an immediate steering change drives the new pins active,
                    // because the output is currently on.
                    if (cPinSteeringChangeState == 2) {
                        cPinSteeringChangeState = 0;
                        cPinSteeringActivePins = cPinSteeringPendingPins;
                        
                        setSteeringPinStates();
                        
                        if (cAutoShutdownEventInProcess != 2) {
                            if ((cPinSteeringActivePins & 1) != 0) {
                                cPinCCPX.set(cPXAactive);
                            }
                            if ((cPinSteeringActivePins & 2) != 0) {
                                cPinPXB.set(cPXAactive);
                            }
                            if ((cPinSteeringActivePins & 4) != 0) {
                                cPinPXC.set(cPXAactive);
                            }
                            if ((cPinSteeringActivePins & 8) != 0) {
                                cPinPXD.set(cPXAactive);
                            }
                        }
                    }
                    if ((cPinSteeringChangeState == 0) & (cPinSteeringPendingPins != cPinSteeringActivePins)) {
                        if (cPinSteeringUpdateTiming == 0) {
                            cPinSteeringChangeState = 2;
                        }else {
                            cPinSteeringChangeState = 1;
                        }
                    }
                    
                    // End of the duty part: every steered pin goes inactive, and the cycle waits
                    // for the next period match.
                    if (CCPRxHAndTMRcMatch()) {
                        select.cState = 0;
                        if (cAutoShutdownEventInProcess != 2) {
                            if ((cPinSteeringActivePins & 1) != 0) {
                                cPinCCPX.set(cPXAnotactive);
                            }
                            if ((cPinSteeringActivePins & 2) != 0) {
                                cPinPXB.set(cPXAnotactive);
                            }
                            if ((cPinSteeringActivePins & 4) != 0) {
                                cPinPXC.set(cPXAnotactive);
                            }
                            if ((cPinSteeringActivePins & 8) != 0) {
                                cPinPXD.set(cPXAnotactive);
                            }
                        }
                    }
                    
                    break;
                default:
            }
            return select.cState;
    }
    
    /**
     * Releases each steerable pin, re-acquires those set in cPinSteeringActivePins, and rebuilds
     * cActivePins from the same bits. Example: mask 6 leaves CCPX released, owns PXB and PXC, and
     * sets cActivePins to 6.
     */
    public void setSteeringPinStates() {
        cActivePins = 0;
                        
        if (cPinCCPX != null) {
            cPinCCPX.releaseOwnership(cPinCCPXName);
        }
        
        if ((cPinSteeringActivePins & 1) != 0) {
            if (cPinCCPX != null) {
                cPinCCPX.acquireOwnership(cPinCCPXName);
            }
            
            cActivePins |=1;
        }
                        
        if (cPinPXB != null) {
            cPinPXB.releaseOwnership(cPinPXBName);
        }
        
        if ((cPinSteeringActivePins & 2) != 0) {
            if (cPinPXB != null) {
                cPinPXB.acquireOwnership(cPinPXBName);
            }
            
            cActivePins |=2;
        }
        
        if (cPinPXC != null) {
            cPinPXC.releaseOwnership(cPinPXCName);
        }
        
        if ((cPinSteeringActivePins & 4) != 0) {
            if (cPinPXC != null) {
                cPinPXC.acquireOwnership(cPinPXCName);
            }
            
            cActivePins |=4;
        }
            
        if (cPinPXD != null) {
            cPinPXD.releaseOwnership(cPinPXDName);
        }
        
        if ((cPinSteeringActivePins & 8) != 0) {
            if (cPinPXD != null) {
                cPinPXD.acquireOwnership(cPinPXDName);
            }
            
            cActivePins |=8;
        }
    }
    
    /*
     * Handle initialization of the pwm in half bridge output mode.
     *
    */
    public int init_halfbridge() { 
        // Half bridge drives PXA and PXB as a complementary pair, starting with A inactive and B
        // active. cActivePins = 3 limits shutdown to these two pins.
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXA.set(cPXAnotactive);
        cPinPXB.set(cPXBactive);
        
        cActivePins = 3;

	setTimerUsageAndObservation();

        return 0;
    }
    
   
    
    /*
     * Handle update of the pwm in half bridge output mode.
     *
     *@param select state and output selection of the PWM
    */
    public int update_halfbridge(StateSelect select) {
        // A requested shutdown is applied before the phase logic, as in update_single.
        if (cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
		
            switch(select.cState) {
                case 0:
                    if (comparePRXandTimerXMatch()) {
                        select.cState = 1;
                    }
                    break;
                case 1:
                    
                    // After a restart the pair is first set back to its idle levels; the new
                    // period's levels are then applied below.
                    if (cAutoShutdownEventInProcess == 2) {
                        if (cAutoShutdownRestart) {
                            cAutoShutdownRestart = false;
                            cAutoShutdownEventInProcess = 0;
                            cPinPXA.set(cPXAnotactive);
                            cPinPXB.set(cPXBactive);
                        }
                    }
                        
                    select.cState = 2;
                    cSfrTMRX.writeWithoutNotify(0);
                    cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                    // During the duty part PXA is active and PXB inactive; the compare match in
                    // phase 2 swaps them back.
                    if (getDutyCycle() != 0) {
                        if (cAutoShutdownEventInProcess != 2) {
                            cPinPXA.set(cPXAactive);
                            cPinPXB.set(cPXBnotactive);
                        }
                    }
                    break;
                case 2:
                    if (CCPRxHAndTMRcMatch()) {
                            select.cState = 0;
                            if (cAutoShutdownEventInProcess != 2) {
                                    cPinPXA.set(cPXAnotactive);
                                    cPinPXB.set(cPXBactive);
                            }
                    }
                    
                    break;
                default:
            }
			
        return select.cState;
    }

    /*
     * Handle initialzation of the pwm in full bridge forward output mode.
     *
    */
    public int init_fullbridgeforward() {
	// Forward output: PXA stays active for the whole run, PXD carries the modulation, and PXB and
	// PXC stay inactive. All four pins count for shutdown.
	cPinPXA.acquireOwnership(cPinPXAName);
    	cPinPXB.acquireOwnership(cPinPXBName);
    	cPinPXC.acquireOwnership(cPinPXCName);
	cPinPXD.acquireOwnership(cPinPXDName);

	cPinPXA.set(cPXAactive);
    	cPinPXB.set(cPXBnotactive);
    	cPinPXC.set(cPXCnotactive);
	cPinPXD.set(cPXDnotactive);
        
        cActivePins = 15;
        
	setTimerUsageAndObservation();

        return 0;
    }
    
    /*
     * Handle update of the pwm in full bridge forward output mode.
     *
     *@param select state and output selection of the PWM
    */
    
    public int update_fullbridgeforward(StateSelect select) {
        if (cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
		
            switch(select.cState) {
                case 0:
                    if (comparePRXandTimerXMatch()) {
                        select.cState = 1;
                        // A pending direction change is taken at the period match: cSelect becomes
                        // reverse (3), Mode12_Handler.update copies it back, and the next update
                        // runs update_fullbridgereverse in phase 1.
                        if (cPWMDirectionChange == 1) {
                            cPWMDirectionChange = 2;
                            select.cSelect = 3;
                        }
                    }
                    break;
                case 1:
                    if (cAutoShutdownEventInProcess == 2) {
                        if (cAutoShutdownRestart) {
                            cAutoShutdownRestart = false;
                            cAutoShutdownEventInProcess = 0;
                            cPinPXA.set(cPXAactive);
                            cPinPXB.set(cPXBnotactive);
                            cPinPXC.set(cPXCnotactive);
                            cPinPXD.set(cPXDnotactive);
                        }
                    }
                    
                    select.cState = 2;
                    
                    // Runs in the first phase 1 after a switch from reverse and sets this
                    // direction's idle pattern. While a shutdown is in progress the flag stays at
                    // 2, and a later rollover retries it.
                    if ((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)){
                        cPWMDirectionChange = 0;
                        cPinPXA.set(cPXAactive);
                        cPinPXB.set(cPXBnotactive);
                        cPinPXC.set(cPXCnotactive);
                        cPinPXD.set(cPXDnotactive);
                    
                    }
                    cSfrTMRX.writeWithoutNotify(0);
                    cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                    // Only PXD follows the duty cycle; PXA already holds its active level.
                    if (getDutyCycle() != 0) {
                        if (cAutoShutdownEventInProcess != 2) {
                            cPinPXD.set(cPXDactive);
                        }
                    }
                    break;
                case 2:
                    if (CCPRxHAndTMRcMatch()) {
                        select.cState = 0;
                        if (cAutoShutdownEventInProcess != 2) {
                            cPinPXD.set(cPXDnotactive);
                        }
                    }
                    
                    break;
                default:
            }
			
        return select.cState;
    }

    /*
     * Handle initialzation of the pwm in full bridge reverse output mode.
     *
    */
    public int init_fullbridgereverse() {
    	// Reverse mirrors forward: PXC stays active for the whole run and PXB carries the
    	// modulation.
    	cPinPXA.acquireOwnership(cPinPXAName);
    	cPinPXB.acquireOwnership(cPinPXBName);
    	cPinPXC.acquireOwnership(cPinPXCName);
	cPinPXD.acquireOwnership(cPinPXDName);

	cPinPXA.set(cPXAnotactive);
    	cPinPXB.set(cPXBnotactive);
    	cPinPXC.set(cPXCactive);
	cPinPXD.set(cPXDnotactive);
        
        cActivePins = 15;

	setTimerUsageAndObservation();

        return 0;
    }
    
    /*
     * Handle update of the pwm in full bridge reverse output mode.
     *
     *@param select state and output selection of the PWM
    */
    public int update_fullbridgereverse(StateSelect select) {
        if (cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
		
            switch(select.cState) {
                case 0:
                    if (comparePRXandTimerXMatch()) {
                        select.cState = 1;
                        // Mirror of the forward case: a pending change switches the output to
                        // forward (1) at this period match.
                        if (cPWMDirectionChange == 1) {
                            cPWMDirectionChange = 2;
                            select.cSelect = 1;
                        }
                    }
                    break;
                case 1:
                    if (cAutoShutdownEventInProcess == 2) {
                        if (cAutoShutdownRestart) {
                            cAutoShutdownRestart = false;
                            cAutoShutdownEventInProcess = 0;
                            cPinPXA.set(cPXAnotactive);
                            cPinPXB.set(cPXBnotactive);
                            cPinPXC.set(cPXCactive);
                            cPinPXD.set(cPXDnotactive);
                        }
                    }
                    
                    select.cState = 2;
                    
                    // Runs in the first phase 1 after a switch from forward, setting the reverse
                    // idle pattern before the duty part begins.
                    if ((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)){
                        cPWMDirectionChange = 0;
                        cPinPXA.set(cPXAnotactive);
                        cPinPXB.set(cPXBnotactive);
                        cPinPXC.set(cPXCactive);
                        cPinPXD.set(cPXDnotactive);
                    
                    }
                    cSfrTMRX.writeWithoutNotify(0);
                    cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());
                    if (getDutyCycle() != 0) {
                        if (cAutoShutdownEventInProcess != 2) {
                            cPinPXB.set(cPXBactive);
                        }
                    }
                    break;
                case 2:
                    if (CCPRxHAndTMRcMatch()) {
                        select.cState = 0;
                        if (cAutoShutdownEventInProcess != 2) {
                            // Only PXB is released at the duty match; PXC keeps its active level.
                            cPinPXB.set(cPXBnotactive);
                        }
                    }
                    break;
                default:
            }
			
        return select.cState;
    }
    
    

    
    /**
     * Rebinds TMRx/TxCON/PRx to the timer selected for this CCP and attaches fresh observers. Any
     * previous observers are removed first, since their references are overwritten here.
     */
    protected void setTimerUsageAndObservation() {
        //update the TMRX, TXCON, and PRX references based on the configuration
        int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
        
        if (cTimerObserver != null && cSfrTMRX != null) {
            cSfrTMRX.removeObserver(cTimerObserver);
        }
        
        // Example: if the scheme returns 4, the names looked up are TMR4, T4CON and PR4.
        cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR"+tSel);
        cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T"+tSel+"CON");
        cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR"+tSel);
        
        // The control observer is recreated on every call, so only one stays registered. It moves
        // the timer observer if the timer selection changes later.
        if (cSfrTMRControl != null) {
            if (cTMRControlObserver != null) {
                cSfrTMRControl.removeObserver(cTMRControlObserver);
            }
            cTMRControlObserver = new TMRControlObserver();
            cSfrTMRControl.addObserver(cTMRControlObserver);
        }
        
	// From here on, every change of the chosen timer register runs cModeHandler.update.
	cTimerObserver = new TimerObserver();
	cSfrTMRX.addObserver(cTimerObserver);
    }
	
    /**
     * 10-bit duty: CCPRXL supplies bits 9..2 and CCPXCON bits 5..4 supply the low two. Example:
     * CCPRXL 0x40 with those bits at 2 gives 0x102 = 258. Only the zero test of this value is used
     * in this class.
     */
    protected long getDutyCycle() {
	return ((cSfrCCPRXL.readWithNotify() << 2) | 
            (((cSfrCCPXCON.readWithNotify()) >> 4) & 3));
    }
    
    /**
     * Same layout as getDutyCycle, but it takes the latched CCPRXH as the upper bits.
     */
    protected long getCCPRH10Bit() {
        return ((cSfrCCPRXH.readWithNotify() << 2) | 
        (((cSfrCCPXCON.readWithNotify()) >> 4) & 3));
    }
    
    protected boolean comparePRXandTimerXMatch() {
        if (cSfrPRX.readWithNotify() == cSfrTMRX.readWithNotify()) {
            return true;
        }
        return false;
    }
    
    /**
     * Timer value shifted left by two, with TXCON bits 1..0 in the low two bits.
     */
    protected long getTMRX10Bit() {
        return ((cSfrTMRX.readWithNotify() << 2) |
        (cSfrTXCON.readWithNotify() & 3));
    }
    
    /**
     * Models the two extra duty bits. CCPRXH is compared with the 8-bit timer, and while they are
     * equal each call adds 1/prescale to twoBitInternalClock until it reaches the latched bits
     * divided by 4.
     */
    protected boolean CCPRxHAndTMRcMatch() {
        boolean match = false;
        double prescale = 1;
        double twoBitInternalLatch = (cSfrCCPXCON.read() >> 4) & 3;
        
        // Prescale from TXCON bits 1..0: 0 gives 1, 1 gives 4, 2 gives 16, and 3 gives 16 when
        // isPIC18 is set and 64 otherwise.
        if ((cSfrTXCON.read() & 3) == 3) {
            if (isPIC18) { 
            prescale = 16;
            }else {
                prescale = 64;
	    }
	} else if ((cSfrTXCON.read() & 3) == 2) {
            prescale = 16;
        } else if ((cSfrTXCON.read() & 3) == 1) {
            prescale = 4;
        }

        if (cSfrCCPRXH.read() == cSfrTMRX.read()) {
            // Example: latched bits 2 with prescale 4 give a target of 0.5, and the clock goes 0,
            // 0.25, 0.5, so the third equal call matches. These fractions are exact in binary, so
            // == holds. With prescale 1 and nonzero bits the clock jumps past the target, and the
            // match comes from the less-than branch once the timer moves on.
            if ((twoBitInternalLatch / 4) == twoBitInternalClock) {
                match = true;
                twoBitInternalClock = 0;
            }else {
                twoBitInternalClock += 1/prescale;
            }
        }else if (cSfrCCPRXH.read() < cSfrTMRX.read()) {
            // Once the timer has passed CCPRXH the match is reported and the clock is reset, which
            // ends the duty phase even when the exact moment was not seen.
            match = true;
            twoBitInternalClock = 0;
        }

        return match;
    }
}
