/*
 * Simulates a PWM output that drives either a single pin or a half-bridge or full-bridge set of
 * pins, with four polarity variants and auto-shutdown driven by INT pins. CCPxCON values arrive
 * through processCCPCON, which picks a mode handler from a table and runs its init. The PWM
 * handlers claim the output pins and attach an observer to the selected timer register, so each
 * timer change calls update, which steps a three-state period and duty state machine. An observer
 * on ECCPxAS turns INT pin observers on and off; those feed handleAutoShutdownEvent, whose pending
 * event the next update applies through handlePinShutdown and later clears on restart. configure
 * must run before processCCPCON, and the timer lookups use the data store saved by init.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver.PinEvent;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class CCPPWMEnhanced2 extends PeripheralDefault {
    
    /**
     * Kept from init; setTimerUsageAndObservation and the timer-control observer look timer
     * registers up by name through it.
     */
    protected SimulatorDataStore cDataStore;
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    /**
     * Low nibble of the last CCPxCON value processCCPCON accepted. It starts at 0, so a first
     * write whose mode is 0 runs no handler init.
     */
    protected int cMode;
    protected int cState = 0;
    String cPinCCPXName;
    protected Pin cPinCCPX;
    protected SFR cSfrPIRX;
    protected SFR cSfrCCPXCON;
    protected SFR cSfrCCPRXH;
    protected SFR cSfrCCPRXL;
    /**
     * Optional timer-selection register; when null the PWM timer is chosen only once, at each
     * handler init.
     */
    protected SFR cSfrTMRControl;
    /**
     * Timer count, control and period registers. configure points them at timer 2, and each PWM
     * init or timer-control change points them at the timer cTimer reports.
     */
    protected SFR cSfrTMRX;
    protected SFR cSfrTXCON;
    protected SFR cSfrPRX;
    
    // Bit Location
    protected long CCP_PINBIT_CCPXIF; 
    
    // Observers
    protected TimerObserver cTimerObserver;
    /**
     * Both timer observers are null while no PWM mode runs; Mode0_Handler detaches and clears
     * them.
     */
    protected TMRControlObserver cTMRControlObserver;
    
    // Locks
    protected boolean cCanAccessTimer;
    /**
     * Re-entry guards: each is false only while its observer's update runs, so a notification
     * raised inside that update is ignored.
     */
    protected boolean cCanAccessTMRControl;
    
    // Handlers & Configurers
    Map<Integer, CCPModeHandler> cModeHandlerMap;
    /**
     * Handler for cMode; null until processCCPCON first accepts a mode other than the initial 0.
     */
    CCPModeHandler cModeHandler;
    CCPConfiguration cConfiguration;
    /**
     * Built from the configuration in configure and asked which timer number drives the PWM.
     */
    CCPTimerScheme cTimer;
    protected int cPWMDirectionChange; // 0 = no direction change, 1 = direction change detected, 2 = direction mode changed
    /**
     * CCPxCON bits 7:6 as last recorded; a change between 0x40 and 0xC0 counts as a direction
     * change.
     */
    protected int cPWMpm;
            
    // Pin Helpers
    protected Pin.PinState cPXAactive;
    /**
     * Active and inactive levels for each output, filled by Mode12_Handler.init from the polarity
     * mode; the update methods drive the pins only through these.
     */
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
    
    // ECCP Pins & Registers
    protected SFR cSfrECCPxAS;
    protected SFR cSfrECCPxDEL;
    protected Pin cPinINT0;
    protected Pin cPinINT1;
    protected Pin cPinINT2;
    
    // ECCP Locks
    protected boolean cCanAccessINT0;
    protected boolean cCanAccessINT1;
    protected boolean cCanAccessINT2;    
    protected boolean cCanAccessECCPxAS;
    
    // ECCP Observers
    protected INT0PinObserver cINT0PinObserver;
    protected INT1PinObserver cINT1PinObserver;
    protected INT2PinObserver cINT2PinObserver;
    protected ECCPXASObserver cECCPxASObserver;
    
    // Shutdown Values
    protected boolean cAutoShutdownRestart;
    /**
     * 0 = no shutdown, 1 = shutdown raised but pins not yet forced, 2 = pins forced by
     * handlePinShutdown; an update returns it to 0 on restart.
     */
    protected int cAutoShutdownEventInProcess;
    /**
     * Sources currently holding the output off, with the bits of cAutoShutdownSourceBits: 4 for
     * INT0, 1 for INT1, 2 for INT2.
     */
    protected int cAutoShutdownSourceActive;
    /**
     * ECCPxAS bits 6:4, the enabled sources; events for other masks are ignored.
     */
    protected int cAutoShutdownSourceBits;
    /**
     * Shutdown level for PXA and PXC (ECCPxAS bits 3:2); 0 drives low, 1 drives high, and other
     * values leave the pin as it is. The BD field below does the same for PXB and PXD from bits
     * 1:0.
     */
    protected int cAutoShutdownACPinState;
    protected int cAutoShutdownBDPinState;
    /**
     * Outputs the current configuration drives: bit 0 PXA, bit 1 PXB, bit 2 PXC, bit 3 PXD;
     * handlePinShutdown forces only these.
     */
    protected int cActivePins;
            
    // Clocking
    protected double twoBitInternalClock;
    
    // Devices
    protected boolean isPIC18;

    /**
     * Opens both timer re-entry guards; pins, registers and handlers are left to configure.
     */
    public CCPPWMEnhanced2(String name)
    {
        super(name);
        cMode = 0;
        cCanAccessTimer = true;
        cCanAccessTMRControl = true;
    }
    
    /**
     * Saves the data store and descriptor; isPIC18 picks the prescale used for setting 3 in
     * CCPRxHAndTMRcMatch.
     */
    @Override
    public void init(SimulatorDataStore dStore,
			SimulatorDataStore.PeriphDesc pDesc)
    {
        super.init(dStore, pDesc); 
        cDataStore = dStore;
        cPeriphDesc = pDesc;
        isPIC18 = dStore.getDeviceName().startsWith("PIC18");
    }
    
    /**
     * Resolves pins and registers, resets shutdown and direction state, attaches the ECCPxAS
     * observer and fills the mode table. Each lookup wrapped in try leaves its field null when it
     * fails, so bridge pins, INT pins and ECCP registers are optional.
     */
    public void configure(CCPConfiguration cfg) {
    	cConfiguration = cfg;
        cTimer = new CCPTimerScheme(cConfiguration);
        
        // Pin Variables
        cPinCCPXName = getRealPinNameFromKeyValue("CCPX");
        // Not wrapped in try, so a failure to resolve CCPX propagates out of configure.
        cPinCCPX = getPin("CCPX");
        
        // SFR Variables
        cSfrPIRX = getSFR("CCPXIF");
        cSfrCCPXCON = getSFR("CCPXCON");        
        cSfrCCPRXH = getSFR("CCPRXH");
        cSfrCCPRXL = getSFR("CCPRXL");
        // Timer 2 is only a starting default; the PWM handlers resolve these three again when they
        // start.
        cSfrTXCON = getSFR("T2CON");
        cSfrTMRX = getSFR("TMR2");
        cSfrPRX = getSFR("PR2");
        try {
            cSfrTMRControl = getSFR("TMRCON");
        }
        catch (Exception e) {
            cSfrTMRControl = null;
        }
        
        // Observer Nullification 
        cTimerObserver = null;
        cTMRControlObserver = null;
        
        // Variables
        cPWMDirectionChange = 0;
        // 0 is neither 0x40 nor 0xC0, so the first PM change after configure is never taken as a
        // direction change.
        cPWMpm = 0x00;
        
        // ECCP Locks
        cCanAccessINT0 = true;
        cCanAccessINT1 = true;
        cCanAccessINT2 = true;
        cCanAccessECCPxAS = true;
        
        // ECCP Variables
        cAutoShutdownRestart = false;
        cAutoShutdownSourceActive = 0;
        cAutoShutdownSourceBits = 0;
        cAutoShutdownACPinState = 0;
        cAutoShutdownBDPinState = 0;
        cActivePins = 0;
        cAutoShutdownEventInProcess = 0;
        
        // ECCP Pins
        try {
            cPinPXAName = getRealPinNameFromKeyValue("PXA");          
            cPinPXA = getPin("PXA");
        }
        catch (Exception e) {
            cPinPXAName = null;
            cPinPXA = null;
        }
        try {
            cPinPXCName = getRealPinNameFromKeyValue("PXC");          
            cPinPXC = getPin("PXC");
        }
        catch (Exception e) {
            cPinPXCName = null;
            cPinPXC = null;
        }
        try {
            cPinPXBName = getRealPinNameFromKeyValue("PXB");          
            cPinPXB = getPin("PXB");
        }
        catch (Exception e) {
            cPinPXBName = null;
            cPinPXB = null;
        }
        try {
            cPinPXDName = getRealPinNameFromKeyValue("PXD");          
            cPinPXD = getPin("PXD");
        }
        catch (Exception e) {
            cPinPXDName = null;
            cPinPXD = null;
        }
        
        // ECCP SFRs
        try {
            cSfrECCPxAS = getSFR("ECCPXAS");
        }
        catch (Exception e) {
            cSfrECCPxAS = null;
        }
        try {
            cSfrECCPxDEL = getSFR("ECCPXDEL");
        }
        catch (Exception e) {
            cSfrECCPxDEL = null;
        }
        
        // ECCP INT Pin 
        try {
            cPinINT0 = getPin("INT0");
        }
        catch (Exception e) {
            cPinINT0 = null;
        }
        try {
            cPinINT1 = getPin("INT1");
        }
        catch (Exception e) {
            cPinINT1 = null;
        }
        try {
            cPinINT2 = getPin("INT2");
        }
        catch (Exception e) {
            cPinINT2 = null;
        }

        // Shutdown settings are watched from configure onward, whatever the mode, so INT sources
        // enabled before a PWM mode starts are already tracked.
        if (cSfrECCPxAS != null) {
            cECCPxASObserver = new ECCPXASObserver();
            cSfrECCPxAS.addObserver(cECCPxASObserver);
        }
        
        // INT observers exist only while ECCPxAS enables the matching source.
        cINT0PinObserver = null;
        cINT1PinObserver = null;
        cINT2PinObserver = null;
        
        cModeHandler = null;
        cModeHandlerMap = new HashMap<>();
        
        // Mode Handling
            // Blank modes
        for (int i = 0; i < 16; ++i)
            cModeHandlerMap.put(i, null);
        
        // Modes 1 and 3 stay null, so processCCPCON ignores them. Modes 0, 2 and 4 to 11 share the
        // pin-releasing handler, and 12 to 15 each get a PWM handler that differs only in
        // polarity.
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
        
        cModeHandlerMap.put(12, new Mode12_Handler());
        cModeHandlerMap.put(13, new Mode13_Handler());
        cModeHandlerMap.put(14, new Mode14_Handler());
        cModeHandlerMap.put(15, new Mode15_Handler());
        
        CCP_PINBIT_CCPXIF = cConfiguration.cPinBitCCPxIF;    	
    }
    
    /**
     * Accepts a CCPxCON value: records a swap between the two full-bridge PM settings, then
     * switches handler when the mode nibble changes to one that has a handler.
     */
    public void processCCPCON(int ccpconValue) {
        // Example: 0xCC gives pwmpm 0xC0 and mode 12; 0x4D gives 0x40 and mode 13.
        int pwmpm = ccpconValue & 0b11000000;
	int mode = ccpconValue & 0xF;        
        // if we are in PWM mode, and the value of PM[1:0] changed, then
        // check it.
        if(((cMode & 0xC) != 0) && (pwmpm != cPWMpm)) {
            // Only a swap between 0x40 and 0xC0 is recorded; any other PM change with the mode
            // unchanged leaves cPWMpm and the running configuration as they were. The full-bridge
            // updates pick the flag up at the next period match.
            if(((cPWMpm == 0x40) || (cPWMpm == 0xC0)) && ((pwmpm == 0x40) || (pwmpm == 0xC0))) {
                cPWMDirectionChange = 1;
                cPWMpm = pwmpm;
            }
        }
        // A nibble with no handler (1 or 3) keeps the old mode and handler.
        if (mode != cMode) {
            // get a mode handler
            CCPModeHandler modeHandler = cModeHandlerMap.get(mode);
            if (modeHandler != null) {
                // if handler exists, switch to it
                cPWMpm = pwmpm;
                cMode = mode;
                cModeHandler = modeHandler;
                cModeHandler.init();
                // Cleared after init, so a direction change recorded earlier in this same call is
                // dropped when the mode also changes; init reads PM from the register itself.
                cPWMDirectionChange = 0;
            }
        }
    }
    
    // Observer(s)
    protected class TimerObserver implements SFRObserver {
    	/**
    	 * Each change of the selected timer advances the handler one step; finally reopens the
    	 * guard even if update throws.
    	 */
    	@Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTimer) {
                try {
                    cCanAccessTimer = false;
                    switch (event) {
                    case SFR_CHANGED:
                        // This observer is attached only by a PWM init and removed by
                        // Mode0_Handler, so cModeHandler here is a PWM handler.
                        cModeHandler.update();
                        break;
                    } 
                } finally {
                    cCanAccessTimer = true;
                }
            }
        }
    }
    
    /**
     * When the timer-selection register changes, moves the timer observer to the timer cTimer now
     * reports and re-points the count, control and period registers.
     */
    protected class TMRControlObserver implements SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessTMRControl) {
                try {
                    cCanAccessTMRControl = false;
                    switch (event) {
                    case SFR_CHANGED:
                        {
                            // The old register is de-observed before cSfrTMRX is replaced;
                            // otherwise the previous timer would keep stepping the handler.
                            int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
                            // Deobserve previous Timer
                            cSfrTMRX.removeObserver(cTimerObserver);

                            // Grab a new set of SFR's
                            cSfrTMRX = cDataStore
                                            .getProcessor()
                                            .getSFRSet()
                                            .getSFR("TMR" + tSel);
                            cSfrTXCON = cDataStore
                                            .getProcessor()
                                            .getSFRSet()
                                            .getSFR("T" + tSel + "CON");
                            cSfrPRX = cDataStore
                                            .getProcessor()
                                            .getSFRSet()
                                            .getSFR("PR" + tSel);
                            // Reobserve
                            cSfrTMRX.addObserver(cTimerObserver);
                        }
                        break;
                    } 
                } finally {
                    cCanAccessTMRControl = true;
                }
            }
        }
    }

    // ECCP Observers & Handles
    protected class INT0PinObserver implements PinObserver {
        /**
         * Passes INT0 level changes as source mask 4; a low pin becomes value 0, which
         * handleAutoShutdownEvent treats as the source turning active.
         */
        @Override
        public void update(Pin generator, PinEvent event) {
            if(cCanAccessINT0) {
                try {
                    cCanAccessINT0 = false;
                    switch(event) {
                    case PIN_CHANGED:
                        handleAutoShutdownEvent(4, (cPinINT0.get() == PinState.LOW)? 0 : 1, false);
                        break;
                    }
                } finally {
                    cCanAccessINT0 = true;
                }
            }
        }
    }
    
    protected class INT1PinObserver implements PinObserver {
        @Override
        public void update(Pin generator, PinEvent event) {
            if(cCanAccessINT1) {
                try {
                    cCanAccessINT1 = false;
                    switch(event) {
                    case PIN_CHANGED:
                        // INT1 is source mask 1.
                        handleAutoShutdownEvent(1, (cPinINT1.get() == PinState.LOW)? 0 : 1, false);
                        break;
                    }
                } finally {
                    cCanAccessINT1 = true;
                }
            }
        }
    }
    
    protected class INT2PinObserver implements PinObserver {
        @Override
        public void update(Pin generator, PinEvent event) {
            if(cCanAccessINT2) {
                try {
                    cCanAccessINT2 = false;
                    switch(event) {
                    case PIN_CHANGED:
                        // INT2 is source mask 2.
                        handleAutoShutdownEvent(2, (cPinINT2.get() == PinState.LOW)? 0 : 1, false);
                        break;
                    }
                } finally {
                    cCanAccessINT2 = true;
                }
            }
        }
    }
    
    /**
     * Applies ECCPxAS writes: decodes enabled sources and shutdown levels, adds or removes INT
     * observers to match, and arms a restart.
     */
    protected class ECCPXASObserver implements SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if(cCanAccessECCPxAS) {
                try {
                    cCanAccessECCPxAS = false;
                    switch(event) {
                    case SFR_CHANGED:
                        {
                            // Example: 0x45 gives source bits 4 (INT0 only), AC level 1 and BD
                            // level 1, with bit 7 clear.
                            int asValue = (int)cSfrECCPxAS.read();
                            // Autoshutdown Bits
                            int asSB = ((asValue >>> 4) & 0x07);
                            // AC & BD values respectively
                            cAutoShutdownACPinState = ((asValue >>> 2) & 0x03);
                            cAutoShutdownBDPinState = (asValue & 0x03);

                            // Each source adds its observer once and drops it when disabled, so
                            // repeated writes with the same bits do not stack observers.
                            if((asSB & 0x04) != 0) {
                                if(cINT0PinObserver == null) {
                                    cINT0PinObserver = new INT0PinObserver();
                                    cPinINT0.addObserver(cINT0PinObserver);
                                }
                            }
                            else if(cINT0PinObserver != null) {
                                cPinINT0.removeObserver(cINT0PinObserver);
                                cINT0PinObserver = null;
                            }

                            if((asSB & 0x01) != 0) {
                                if(cINT1PinObserver == null) {
                                    cINT1PinObserver = new INT1PinObserver();
                                    cPinINT1.addObserver(cINT1PinObserver);
                                }
                            }
                            else if(cINT1PinObserver != null) {
                                cPinINT1.removeObserver(cINT1PinObserver);
                                cINT1PinObserver = null;
                            }

                            if((asSB & 0x02) != 0) {
                                if(cINT2PinObserver == null) {
                                    cINT2PinObserver = new INT2PinObserver();
                                    cPinINT2.addObserver(cINT2PinObserver);
                                }
                            }
                            else if(cINT2PinObserver != null) {
                                cPinINT2.removeObserver(cINT2PinObserver);
                                cINT2PinObserver = null;
                            }

                            // handleAutoShutdownEvent filters incoming events on this value.
                            cAutoShutdownSourceBits = asSB;

                            // Bit 7 cleared by firmware with no active source restarts the PWM.
                            if(((asValue & 0x80) == 0) && (cAutoShutdownEventInProcess != 0)
                                    && (cAutoShutdownSourceActive == 0)) {
                                cAutoShutdownRestart = true;
                            }
                        }
                        break;
                    } 
                } finally {
                    cCanAccessECCPxAS = true;
                }
            }
        }

        
    }

    /**
     * Non-PWM modes: hands every output pin back and detaches the timer and timer-control
     * observers, so timer changes stop stepping any state machine.
     */
    protected class Mode0_Handler extends CCPModeHandler {

        @Override
        public void init() {
            
            cPinCCPX.releaseOwnership(cPinCCPXName);
            
            if (cTMRControlObserver != null) {
                if (cSfrTMRControl != null)	cSfrTMRControl.removeObserver(cTMRControlObserver);
                cTMRControlObserver = null;
            }
            if (cTimerObserver != null) {
                if (cSfrTMRX != null) cSfrTMRX.removeObserver(cTimerObserver);
                cTimerObserver = null;
            }
            
            // Bridge pins may be null after configure, hence the checks.
            if(cPinPXA != null) cPinPXA.releaseOwnership(cPinPXAName);
            if(cPinPXC != null) cPinPXC.releaseOwnership(cPinPXCName);
            if(cPinPXB != null) cPinPXB.releaseOwnership(cPinPXBName);
            if(cPinPXD != null) cPinPXD.releaseOwnership(cPinPXDName);
        } 
    }
        
    /**
     * PWM handler: init picks the output configuration from PM bits and the pin polarity from this
     * class's own cMode field, not the peripheral's; update sends each timer step to the matching
     * state machine.
     */
    protected class Mode12_Handler extends CCPModeHandler {
        // Handler States
        private int cHandlerState;
        /**
         * 0 single, 1 full-bridge forward, 2 half-bridge, 3 full-bridge reverse; update can change
         * it on a direction change.
         */
        private int cPMConfigSelect;
        // Output polarity mode; set by the subclasses for modes 13 to 15
        protected int cMode = 12;
        /**
         * Shared with the update methods, which read and write both the state and the
         * configuration through it.
         */
        public StateSelect cStateSelect;
        
        public Mode12_Handler() {
            cStateSelect = new StateSelect();
        }
        
        @Override
        public void init() {    
            // Set locals whose polarity corresponds to the mode
            switch(cMode) {
                // Mode 12: all outputs active high.
                case 12:
                    cPXAactive = PinState.HIGH;
                    cPXAnotactive = PinState.LOW;
                    cPXCactive = PinState.HIGH;
                    cPXCnotactive = PinState.LOW;
                    cPXBactive = PinState.HIGH;
                    cPXBnotactive = PinState.LOW;
                    cPXDactive = PinState.HIGH;
                    cPXDnotactive = PinState.LOW;
                    break;
                // Mode 13: PXA and PXC active high, PXB and PXD active low.
                case 13:
                    cPXAactive = PinState.HIGH;
                    cPXAnotactive = PinState.LOW;
                    cPXCactive = PinState.HIGH;
                    cPXCnotactive = PinState.LOW;
                    cPXBactive = PinState.LOW;
                    cPXBnotactive = PinState.HIGH;
                    cPXDactive = PinState.LOW;
                    cPXDnotactive = PinState.HIGH;
                    break;
                // Mode 14: PXA and PXC active low, PXB and PXD active high.
                case 14:
                    cPXAactive = PinState.LOW;
                    cPXAnotactive = PinState.HIGH;
                    cPXCactive = PinState.LOW;
                    cPXCnotactive = PinState.HIGH;
                    cPXBactive = PinState.HIGH;
                    cPXBnotactive = PinState.LOW;
                    cPXDactive = PinState.HIGH;
                    cPXDnotactive = PinState.LOW;
                    break;
                // Mode 15: all outputs active low.
                case 15:
                    cPXAactive = PinState.LOW;
                    cPXAnotactive = PinState.HIGH;
                    cPXCactive = PinState.LOW;
                    cPXCnotactive = PinState.HIGH;
                    cPXBactive = PinState.LOW;
                    cPXBnotactive = PinState.HIGH;
                    cPXDactive = PinState.LOW;
                    cPXDnotactive = PinState.HIGH;
                    break;
            }

            // Top two bits of CCPxCON; for an 8-bit value this is 0 to 3, and anything other than
            // 0, 1 or 2 takes the reverse branch. Example: 0x8C gives 2, half-bridge.
            cPMConfigSelect = ((int)cSfrCCPXCON.read()) >>> 6;
            // Set initial states
            if(cPMConfigSelect == 0) 
                cHandlerState = init_single();
            else if(cPMConfigSelect == 1 ) 
                cHandlerState = init_fullbridgeforward();
            else if(cPMConfigSelect == 2) 
                cHandlerState = init_halfbridge();
            else
                cHandlerState = init_fullbridgereverse();
            // Set up select struct for wiseness
            cStateSelect.cSelect = cPMConfigSelect;
            // Every init_ method returns 0, so the first update starts by waiting for the period
            // match.
            cStateSelect.cState = cHandlerState;
        }
    
        @Override
        public void update() {
            switch(cPMConfigSelect) { // Dispatch on the current output configuration
                case 0:
                    cHandlerState = update_single(cStateSelect);
                    break;
                case 1:
                    cHandlerState = update_fullbridgeforward(cStateSelect);
                    // A direction change may have switched the configuration
                    cPMConfigSelect = cStateSelect.cSelect;
                    break;
                case 2:
                    cHandlerState = update_halfbridge(cStateSelect);
                    break;
                case 3:
                    cHandlerState = update_fullbridgereverse(cStateSelect);  
                    cPMConfigSelect = cStateSelect.cSelect;
                    break;
            }
        }
    }
    
    /**
     * Same state machines as mode 12; the constructor runs after the base one, so init sees 13 and
     * picks that polarity.
     */
    protected class Mode13_Handler extends Mode12_Handler   {
        public Mode13_Handler() {
            super();
            cMode = 13;
        }
    }
    /**
     * Mode 14 polarity, set the same way.
     */
    protected class Mode14_Handler extends Mode12_Handler  {
        public Mode14_Handler() {
            super();
            cMode = 14;
        }
    }
    /**
     * Mode 15 polarity, set the same way.
     */
    protected class Mode15_Handler extends Mode12_Handler {
        public Mode15_Handler() {
            super();
            cMode = 15;
        }
    }   

    /**
     * Mutable pair handed to the update methods, so one call can both advance the state and switch
     * configuration.
     */
    protected class StateSelect {
        public int cState;
        public int cSelect;
    }

    /**
     * Tracks one shutdown source. Toggle mode flips it on each call; level mode activates it on
     * value 0 and releases it on a non-zero value. Activation sets ECCPxAS bit 7 and marks an
     * event pending. Releasing the last active source restarts only when ECCPxDEL bit 7 is set;
     * otherwise restart waits for firmware to clear ECCPxAS bit 7.
     */
    public void handleAutoShutdownEvent(int mask, int value, boolean toggle) {
        // Sources not enabled in ECCPxAS are dropped here, so a change on a disabled INT pin does
        // nothing.
        if((mask & cAutoShutdownSourceBits) != 0) {
            if(toggle) {
                int wasActive = (cAutoShutdownSourceActive & mask);
                cAutoShutdownSourceActive ^= mask;
                if(wasActive != 0) {
                    // Example: only INT1 active (mask 1) and it toggles off; the XOR leaves 0, so
                    // with ECCPxDEL bit 7 set a restart is armed and ECCPxAS bit 7 is cleared.
                    if(((cSfrECCPxDEL.read() & 0x80) != 0) && (cAutoShutdownSourceActive == 0)) {
                        cAutoShutdownRestart = true;
                        cSfrECCPxAS.clearBit(7);
                    }
                }
                else {
                    // A pending restart is cancelled so it cannot override the new shutdown.
                    cAutoShutdownRestart = false;
                    cAutoShutdownEventInProcess = 1;
                    cSfrECCPxAS.setBit(7);
                    
                }
            }
            else {
                int wasActive = (cAutoShutdownSourceActive & mask);
                if(wasActive != 0) {
                    // An active source is released only by a non-zero level; a repeated low keeps
                    // it active.
                    if(value != 0) {
                        cAutoShutdownSourceActive ^= mask;
                        if(((cSfrECCPxDEL.read() & 0x80) != 0) && (cAutoShutdownSourceActive == 0)) {
                            cAutoShutdownRestart = true;
                            cSfrECCPxAS.clearBit(7);
                        }
                    }

                }
                else {
                    // An inactive source turns active only on a low level; a high level changes
                    // nothing.
                    if(value == 0) {
                        cAutoShutdownSourceActive |= mask;
                        cAutoShutdownRestart = false;
                        cAutoShutdownEventInProcess = 1;
                        cSfrECCPxAS.setBit(7);
                    }
                }
            }
        }
    }
    
    // Shuts off the CCP pins
    public void handlePinShutdown() {
        // Actually place the pin in the specified shutdown state
        if((cActivePins & 0x01) != 0) {
            // Forces each driven output to its shutdown level, then moves the event to state 2,
            // which stops the update methods from driving pins until restart. PXA and PXC share
            // the AC level, PXB and PXD the BD level.
            if(cAutoShutdownACPinState == 0) {
                cPinPXA.set(PinState.LOW);
            }
            else if(cAutoShutdownACPinState == 1) {
                cPinPXA.set(PinState.HIGH);
            }
        }
        if((cActivePins & 0x02) != 0) {
            if(cAutoShutdownBDPinState == 0) {
                cPinPXB.set(PinState.LOW);
            }
            else if(cAutoShutdownBDPinState == 1) {
                cPinPXB.set(PinState.HIGH);
            }
        }
        if((cActivePins & 0x04) != 0) {
            if(cAutoShutdownACPinState == 0) {
                cPinPXC.set(PinState.LOW);
            }
            else if(cAutoShutdownACPinState == 1) {
                cPinPXC.set(PinState.HIGH);
            }
        }
        if((cActivePins & 0x08) != 0) {
            if(cAutoShutdownBDPinState == 0) {
                cPinPXD.set(PinState.LOW);
            }
            else if(cAutoShutdownBDPinState == 1) {
                cPinPXD.set(PinState.HIGH);
            }
        }
        
        // "Autoshutdown had event"
        cAutoShutdownEventInProcess = 2;
    }
        
    // Single Output
    public int init_single() {
        // Claims CCPX and parks it inactive, marks bit 0 as the only driven output, then hooks the
        // PWM timer.
        cPinCCPX.acquireOwnership(cPinCCPXName);
        cPinCCPX.set(cPXAnotactive);
        cActivePins = 0x01;
        // Timer
        setTimerUsageAndObservation();
        return 0;
    }
    
    /**
     * One step per timer change: state 0 waits for the timer to equal the period register, 1
     * starts a period, 2 waits for the duty match. A pending shutdown is applied first, before the
     * state switch.
     */
    public int update_single(StateSelect select) {
        if(cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
        switch(select.cState) {
        case 0:
            if(comparePRXandTimerXMatch()) {
                select.cState = 1;
            }
            break;
        case 1:
            // No event 2 left, restart pwm
            if((cAutoShutdownEventInProcess == 2) && cAutoShutdownRestart) {
                // Restart happens only at a period boundary; the output resumes below in this same
                // step because the event is back to 0.
                cAutoShutdownRestart = false;
                cAutoShutdownEventInProcess = 0;
            }
            select.cState = 2;
            // The timer restarts and CCPRxL is latched into CCPRxH; comparisons use CCPRxH, so
            // later CCPRxL writes affect only the next period.
            cSfrTMRX.writeWithoutNotify(0L);
            cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
            // A zero duty keeps the output inactive for the whole period; while forced (state 2)
            // the shutdown level is left alone.
            if(getDutyCycle() != 0 && cAutoShutdownEventInProcess != 2){
                cPinCCPX.set(cPXAactive);
            }            
            break;
        case 2:
            // The helper also counts the two low duty bits, so the match can come several steps
            // after CCPRxH equals the timer.
            if(CCPRxHAndTMRcMatch()) {
                select.cState = 0;
                if(cAutoShutdownEventInProcess != 2) 
                    cPinCCPX.set(cPXAnotactive);
            }
            break;
        }
        return select.cState;
    }
    
    // Half Bridge
    public int init_halfbridge() {
        // PXA carries the PWM and PXB its complement; at rest PXA is inactive and PXB active, and
        // bits 0 and 1 mark both as driven.
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXA.set(cPXAnotactive);
        cPinPXB.set(cPXBactive);
        cActivePins = 0x03;
        // Timer
        setTimerUsageAndObservation();
        return 0;
    }
    
    public int update_halfbridge(StateSelect select) {
        if(cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
        switch(select.cState) {
        case 0:
            if(comparePRXandTimerXMatch()) {
                select.cState = 1;
            }
            break;
        case 1:
            // No event 2 left, pwm
            if((cAutoShutdownEventInProcess == 2) && cAutoShutdownRestart) {
                cAutoShutdownRestart = false;
                cAutoShutdownEventInProcess = 0;
                // Restores the idle half-bridge levels over the forced shutdown levels.
                cPinPXA.set(cPXAnotactive);
                cPinPXB.set(cPXBactive);
            }
            select.cState = 2;
            cSfrTMRX.writeWithoutNotify(0L);
            cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
            // During the duty portion PXA is active and PXB inactive; the state 2 match swaps them
            // back.
            if(getDutyCycle() != 0 && cAutoShutdownEventInProcess != 2){
                cPinPXA.set(cPXAactive);
                cPinPXB.set(cPXBnotactive);
            }
            break;
        case 2:
            if(CCPRxHAndTMRcMatch()) {
                select.cState = 0;
                if(cAutoShutdownEventInProcess != 2) {
                    cPinPXA.set(cPXAnotactive);
                    cPinPXB.set(cPXBactive);
                }
            }
            break;
        }
        return select.cState;
    }

    // Full Bridge Forward
    public int init_fullbridgeforward() {
        // Forward pattern: PXA held active, PXB and PXC inactive, PXD modulated and starting
        // inactive; all four pins are driven.
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXC.acquireOwnership(cPinPXCName);
        cPinPXD.acquireOwnership(cPinPXDName);
        cPinPXA.set(cPXAactive);
        cPinPXB.set(cPXBnotactive);
        cPinPXC.set(cPXCnotactive);
        cPinPXD.set(cPXDnotactive);
        cActivePins = 0x0F;
        // Timer
        setTimerUsageAndObservation();
        return 0;
    }
    
    public int update_fullbridgeforward(StateSelect select) {
        if(cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
        switch(select.cState) {
        case 0:
            if(comparePRXandTimerXMatch()) {
                select.cState = 1;
                // A pending direction change is taken at the period match: the flag becomes 2 and
                // the configuration becomes reverse. Mode12_Handler copies cSelect, so the next
                // step, still in state 1, runs in update_fullbridgereverse, which applies the
                // reverse pattern.
                if(cPWMDirectionChange == 1) {
                    cPWMDirectionChange = 2;
                    // Moves to full bridge reverse
                    select.cSelect = 3;
                }
            }
            break;
        case 1:
            // No event 2 left, pwm
            if((cAutoShutdownEventInProcess == 2) && cAutoShutdownRestart) {
                cAutoShutdownRestart = false;
                cAutoShutdownEventInProcess = 0;
                cPinPXA.set(cPXAactive);
                cPinPXB.set(cPXBnotactive);
                cPinPXC.set(cPXCnotactive);
                cPinPXD.set(cPXDnotactive);
            }
            select.cState = 2;         
            // A switch arriving from reverse lands here; the pattern is set only when no shutdown
            // is in progress, otherwise the flag stays 2 and the pattern waits for a later period.
            if((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)) {
                cPWMDirectionChange = 0;
                cPinPXA.set(cPXAactive); 
                cPinPXB.set(cPXBnotactive); 
                cPinPXC.set(cPXCnotactive);  
                cPinPXD.set(cPXDnotactive); 
            } 
            cSfrTMRX.writeWithoutNotify(0L);
            cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
            // Only PXD is modulated in this direction; the other three keep the levels set above.
            if(getDutyCycle() != 0 && cAutoShutdownEventInProcess != 2){
                cPinPXD.set(cPXDactive);
            }              
            break;
        case 2:
            if(CCPRxHAndTMRcMatch()) {
                select.cState = 0;
                if(cAutoShutdownEventInProcess != 2)
                    cPinPXD.set(cPXDnotactive);
            }
            break;
        }
        return select.cState;
    }
    
    // Full Bridge Reverse
    public int init_fullbridgereverse() {
        // Mirror of forward: PXC held active, PXA and PXD inactive, PXB modulated.
        cPinPXA.acquireOwnership(cPinPXAName);
        cPinPXB.acquireOwnership(cPinPXBName);
        cPinPXC.acquireOwnership(cPinPXCName);
        cPinPXD.acquireOwnership(cPinPXDName);
        cPinPXA.set(cPXAnotactive);
        cPinPXB.set(cPXBnotactive);
        cPinPXC.set(cPXCactive);
        cPinPXD.set(cPXDnotactive);
        cActivePins = 0x0F;
        // Timer
        setTimerUsageAndObservation();
        return 0;
    }
    
    public int update_fullbridgereverse(StateSelect select) {
        if(cAutoShutdownEventInProcess == 1) {
            handlePinShutdown();
        }
        switch(select.cState) {
        case 0:
            if(comparePRXandTimerXMatch()) {
                select.cState = 1;
                // Mirror of the forward case; the switch goes back to configuration 1.
                if(cPWMDirectionChange == 1) {
                    cPWMDirectionChange = 2;
                    // Moves to full bridge forward
                    select.cSelect = 1;
                }
            }
            break;
        case 1:
            // No event 2 left, pwm
            if((cAutoShutdownEventInProcess == 2) && cAutoShutdownRestart) {
                cAutoShutdownRestart = false;
                cAutoShutdownEventInProcess = 0;
                cPinPXA.set(cPXAnotactive);
                cPinPXB.set(cPXBnotactive);
                cPinPXC.set(cPXCactive);
                cPinPXD.set(cPXDnotactive);
            }
            select.cState = 2;
            if((cPWMDirectionChange == 2) && (cAutoShutdownEventInProcess == 0)) {
                cPWMDirectionChange = 0; 
                cPinPXA.set(cPXAnotactive); 
                cPinPXB.set(cPXBnotactive); 
                cPinPXC.set(cPXCactive);   
                cPinPXD.set(cPXDnotactive); 
            }             
            cSfrTMRX.writeWithoutNotify(0L);
            cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
            // Only PXB is modulated in reverse.
            if(getDutyCycle() != 0 && cAutoShutdownEventInProcess != 2){
                cPinPXB.set(cPXBactive);
            }              
            break;
        case 2:
            if(CCPRxHAndTMRcMatch()) {
                select.cState = 0;
                if(cAutoShutdownEventInProcess != 2)
                    cPinPXB.set(cPXBnotactive);
            }
            break;
        }
        return select.cState;
    }
    
    // Helper - Determines & sets which timer will be used
    protected void setTimerUsageAndObservation() {
        // Any observers left by a previous PWM mode are removed before new ones are attached.
        if (cTimerObserver != null && cSfrTMRX != null) cSfrTMRX.removeObserver(cTimerObserver);
        // cTimer gives the timer number for this CCP; the registers are then fetched as TMRn,
        // TnCON and PRn. Example: 4 selects TMR4, T4CON and PR4.
        int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
        // Grab timer
        cSfrTMRX = cDataStore
                .getProcessor()
                .getSFRSet()
                .getSFR("TMR" + tSel);
        cSfrTXCON = cDataStore
                .getProcessor()
                .getSFRSet()
                .getSFR("T" + tSel + "CON");
        cSfrPRX = cDataStore
                .getProcessor()
                .getSFRSet()
                .getSFR("PR" + tSel);
        // The timer-control observer is replaced, not added again, so repeated handler inits leave
        // only one attached.
        if(cSfrTMRControl != null) {
            if(cTMRControlObserver != null) cSfrTMRControl.removeObserver(cTMRControlObserver);
            cTMRControlObserver = new TMRControlObserver();
            cSfrTMRControl.addObserver(cTMRControlObserver);
        }
        // Observe the correct one
        cTimerObserver = new TimerObserver();
        // From here each change of the chosen timer steps the handler through TimerObserver.
        cSfrTMRX.addObserver(cTimerObserver);
    }

    // helpers for PWM modes
    protected long getDutyCycle()
    {
        // 10-bit duty: CCPRxL shifted up two bits plus CCPxCON bits 5:4 (the & binds before the
        // |). Example: CCPRxL 0x19 with bits 5:4 equal to 2 gives 25*4+2 = 102.
        return (((cSfrCCPRXL.read() << 2) | (cSfrCCPXCON.read() >> 4) & 0x3));
    }
    /**
     * Same layout as getDutyCycle, built from the latched CCPRxH.
     */
    protected long getCCPRH10Bit()
    {
        return (((cSfrCCPRXH.read() << 2) | (cSfrCCPXCON.read() >> 4) & 0x3));
    }

    /**
     * Exact equality, checked once per timer step.
     */
    protected boolean comparePRXandTimerXMatch()
    {
        if(cSfrPRX.read() == cSfrTMRX.read()) return true;
        else return false;
    }
    /**
     * Timer count shifted up two bits plus TxCON bits 1:0.
     */
    protected long getTMRX10Bit()
    {
        return (((cSfrTMRX.read() << 2) | (cSfrTXCON.read()) & 0x3));
    }
    /**
     * Duty match with two-bit resolution. When CCPRxH equals the timer, the duty bits as a
     * fraction of one count are compared with an internal clock that grows by 1/prescale per step.
     * A timer already past CCPRxH matches at once, and either match resets the clock.
     */
    protected boolean CCPRxHAndTMRcMatch()
    {
        boolean match = false;
        double prescale = 1.0;
        double twoBitInternalLatch;
        twoBitInternalLatch = (cSfrCCPXCON.read() >> 4) & 0x03;
        // Prescale from TxCON bits 1:0 is 1, 4 or 16 for 0 to 2; 3 gives 16 on PIC18 devices and
        // 64 otherwise.
        if((cSfrTXCON.read() & 0x03) == 0x03) {
            if(isPIC18) {
                prescale = 16.0;
            }
            else {
                prescale = 64.0;
            }
        }
        else if((cSfrTXCON.read() & 0x03) == 0x02) {
            prescale = 16.0;
        }
        else if((cSfrTXCON.read() & 0x03) == 0x01) {
            prescale = 4.0;
        }

        if(cSfrCCPRXH.read() == cSfrTMRX.read()) {
            // Example: prescale 4 and duty bits 2 give 0.5; the clock reads 0, then 0.25, then
            // 0.5, so the third equal step matches. Quarters and power-of-two steps are exact in
            // double. With prescale 1 the clock jumps a whole count, so non-zero duty bits match
            // only once the timer passes CCPRxH.
            if(((twoBitInternalLatch / 4.0) == twoBitInternalClock)) {
                match = true;
                twoBitInternalClock = 0.0;
            }
            else            
                // Advance the 2-bit internal clock by one prescaled step
                twoBitInternalClock += (1.0 / prescale);
        }
        else if(cSfrCCPRXH.read() < cSfrTMRX.read()) {
            // A timer above CCPRxH counts as a match, which also ends the duty when the equal
            // steps ran out before the clock reached its target.
            match = true;
            twoBitInternalClock = 0.0;
        }
        return match;
    }

}
