package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The default implementation for the CCP peripherals enhanced pulse width
 * modulation.
 */
public class CCPPWMEnhanced1 extends PeripheralDefault {
	
	/** Reference to the data store instance **/
    protected SimulatorDataStore cDataStore;
    
    /** Description of the peripheral **/
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;

    /** This is the mode of current operation. This value is set by the values
    * within the \a CCPxCON register **/
    protected int 	cMode;
    
    /** Current state of the active handler. **/
    protected int  	cState = 0;
    
    /** The name associated with the active pin for the CCPX This is used to add ownership to the pin.*/
    String 			cPinCCPXName;
    
    /** Instance of the Pin class for the CCPX pin*/
    protected Pin 	cPinCCPX;
    
    /** Instance of the SFR class for handling the CCPxIF*/
    protected SFR 	cSfrPIRX;
    
    /** Instance of the SFR class for handling the CCPxCON register */
    protected SFR 	cSfrCCPXCON;    
    
    /** Instance of the SFR class for handling the CCPRxH register */
    protected SFR 	cSfrCCPRXH;
    
    /** Instance of the SFR class for handling the CCPRxL register */
    protected SFR 	cSfrCCPRXL;
    
    /** Instance of the SFR class for handling the TMRCON */
    protected SFR 	cSfrTMRControl;
    
    /** Instance of the SFR class for handling the TMRX register */
    protected SFR 	cSfrTMRX;
    
    /** Instance of the SFR class for handling the TXCON register */
    protected SFR 	cSfrTXCON;
    
    /** Instance of the SFR class for handling the PRX register*/
    protected SFR 	cSfrPRX;
    
    /** Bit used for access to the CCPxIF */
    protected long 			CCP_PINBIT_CCPXIF;
    
    /** Reference to the timer observer class*/
    protected TimerObserver 			cTimerObserver;
    
    /** Reference to the TMRControl register observer class*/
    protected TMRControlObserver  		cTMRControlObserver;
    
    /** Limit variable for protecting access during update. Used for recursive limit.*/
    protected boolean cCanAccessTimer;

    /** Limit variable for protecting access during update. Used for recursive limit.*/
    protected boolean cCanAccessTMRControl;

    /** Map for storing the available modes for the affiliated CCPX */
    Map<Integer, CCPModeHandler> cModeHandlerMap;

    /** Currently active handler */
    CCPModeHandler cModeHandler;

    /** Configuration information for current CCPX unit */
    CCPConfiguration  cConfiguration;

    /** Object which tells which timer is used for the PWM of the CCPX */
    CCPTimerScheme cTimer;
    
    /** Used to signal a desire to change direction of PWM */
    protected int 	cPWMDirectionChange;

    /** Last PWM output configuration bits (bits 7:6 of CCPxCON). */
    protected int  	cPWMpm;

    
    /** PinState for pin PXA active */
    protected Pin.PinState   cPXAactive;
    
    /** PinState for pin PXA not active */
    protected Pin.PinState   cPXAnotactive;
    
    /** PinState for pin PXC active */
    protected Pin.PinState   cPXCactive;
    
    /** PinState for pin PXC not active */
    protected Pin.PinState   cPXCnotactive;
    
    /** PinState for pin PXB active */
    protected Pin.PinState   cPXBactive;
    
    /** PinState for pin PXB not active */
    protected Pin.PinState   cPXBnotactive;
    
    /** PinState for pin PXD active */
    protected Pin.PinState   cPXDactive;
    
    /** PinState for pin PXD not active */
    protected Pin.PinState   cPXDnotactive;
    
    /** Name of pin PXA */
    protected String 	cPinPXAName;
    
    /** Name of pin PXC */
    protected String 	cPinPXCName;
    
    /** Name of pin PXB */
    protected String 	cPinPXBName;
    
    /** Name of pin PXD */
    protected String 	cPinPXDName;
    
    /** Instance of the Pin class for handling PXA */
    protected Pin 		cPinPXA;

    /** Instance of the Pin class for handling PXC*/
    protected Pin 		cPinPXC;

    /** Instance of the Pin class for handling PXB*/
    protected Pin 		cPinPXB;

    /** Instance of the Pin class for handling PXD*/
    protected Pin 		cPinPXD;

    /** Instance of the SFR class for handling ECCPXAS */
    protected SFR 		cSfrECCPxAS;
    
    /** Instance of the SFR class for handling ECCPXDEL */
    protected SFR 		cSfrECCPxDEL;
    
    /** Instance of the Pin class for handling FLT0 pin*/
    protected Pin 		cPinFLT0;
    
    /** Instance of the SFR class for handling the CMCON register. */
    protected SFR 		cSfrCMCON;
    
    /** Bit mask for C1OUT */
    protected long	 cBitMaskC1OUT;
    
    /** Bit mask for C2OUT */
    protected long   cBitMaskC2OUT;
    
    /** Limit variable for protecting access during update. Used for recursive limit.*/
    protected boolean          cCanAccessCMCON;
    
    /** Limit variable for protecting access during update. Used for recursive limit.*/
    protected boolean          cCanAccessFLT0;
    
    /** Limit variable for protecting access during update. Used for recursive limit.*/
    protected boolean          cCanAccessECCPxAS;
    
    /** Reference to the CMCON register observer */
    protected CMCONObserver    cCMCONObserver;
    
    /** Reference to the FLT0 pin observer */
    protected FLT0PinObserver  cFLT0PinObserver;
    
    /** Reference to the ECCPXAS register observer */
    protected ECCPXASObserver  cECCPXASObserver;
    
    /** Flag the indicates a restart is required after an auto-shutdown event has occurred */
    protected boolean 		   cAutoShutdownRestart;	// 0. flag
    
    /** Value that holds the currently active auto shutdown source. */
    protected int              cAutoShutdownSourceActive;	// 1. value 
    
    /** Value that holds the combined auto shutdown source bits set in the ECCPXAS. */
    protected int  			   cAutoShutdownSourceBits;        // 2. value
    
    /** Tristate value of PXA/PXC when an autoshutdown event occurrs*/
    protected int 			   cAutoShutdownACPinState; 	   // 3. 0,1 or tristate
    
    /** Tristate value of PXB/PXD when an autoshutdown event occurrs*/
    protected int              cAutoShutdownBDPinState;        // 4. 0,1 or tristate
    
    /** A bit mask value representing which pins are currently in use, used to update the state of the pins if an auto shutdown event occurs*/
    protected int			   cActivePins;			// 5. bit masks determined from current mode.
    
    /** Indicator of auto-shutdown event*/
    protected int 			   cAutoShutdownEventInProcess;	// 6. switch 0, 1 or 2.
    
    /** Used to hold the current 2 LSB state of CCPR1L */
    protected double           twoBitInternalClock;
    
    /** Used for comparing against chip type for sampling logic*/
    protected boolean    isPIC18;

    
    /**
     * Creates the CCP PWM enhanced peripheral.
     *
     * \param name name of the peripheral.
     */
	public CCPPWMEnhanced1(String name)
    {
		super(name);
		cMode = 0;
		cCanAccessTimer      = true;
		cCanAccessTMRControl = true;
    }
	
	/**
     * Initializes the CCP PWM enhanced management, enabling communication with
     * the data store
     *
     * \param dStore store for simulation data.
     * \param pDesc  configuration of SFRs and pins for this peripheral.
     */
    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
    {

        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;

        // The device name decides the prescale for TxCON prescale bits 11 in CCPRxHAndTMRcMatch.
        isPIC18 = dStore.getDeviceName().startsWith("PIC18");
	}
	
	/**
     * Do the configuration of the CCP PWM Enhanced.
     *
     * This will look up the pins and registers, assign observers and
     * initialize the mode handlers for the CCP PWM Enhanced.
     *
     * \param cfg Configuration of this CCP.
     *
     */
	public void configure(CCPConfiguration cfg)
    {
		// Save the configuration information
		cConfiguration = cfg;
		
		cTimer = new CCPTimerScheme(cConfiguration);
        
        // Distribution of access to various registers
        cPinCCPXName		= getRealPinNameFromKeyValue("CCPX");
        cPinCCPX      	    = getPin("CCPX");
        cSfrPIRX      	    = getSFR("CCPXIF");
        cSfrCCPXCON    	    = getSFR("CCPXCON");
        cSfrCCPRXH 			= getSFR("CCPRXH");
        cSfrCCPRXL          = getSFR("CCPRXL");
        // These TMR2, T2CON and PR2 defaults are replaced by setTimerUsageAndObservation when a
        // PWM mode starts.
        cSfrTXCON           = getSFR("T2CON");									// default timer for CCP 
        cSfrTMRX            = getSFR("TMR2");
        cSfrPRX             = getSFR("PR2");
        try
        {
        	// TMRCON is optional. When it is null, timer selection is fixed when the mode starts
        	// and no TMRCON observer is used.
        	cSfrTMRControl  = getSFR("TMRCON");
        }
        catch (Exception e)
        {
            cSfrTMRControl = null;
        }
        
        
        // No observers
        cTimerObserver      = null;
        cTMRControlObserver = null;
        
        cPWMDirectionChange = 0; 									// used to flag change modes
        cPWMpm              = 0;     									// used to flag low to high or vice versa.
        
        // Processing in progress checkers
        cCanAccessCMCON     = true;
        cCanAccessFLT0      = true;
        cCanAccessECCPxAS   = true;
        
        // ECCPXAS flags
        cAutoShutdownRestart 		 = false;
        cAutoShutdownSourceActive    = 0;
        cAutoShutdownSourceBits      = 0;
        cAutoShutdownACPinState      = 0;
        cAutoShutdownBDPinState      = 0;
        cActivePins                  = 0;
        cAutoShutdownEventInProcess  = 0;
                
        // Process the pins, some modes use some pins that others don't. If no pin is available then set the
        // pin variable to null. 
        try {
        	// Each optional pin or register is left null when the lookup throws, so modes that
        	// need that pin must not be selected on such a device.
        	cPinPXAName		= getRealPinNameFromKeyValue("PXA");
        	cPinPXA  	    = getPin("PXA");
        }catch(Exception e) {
        	cPinPXAName 	= null;
        	cPinPXA			= null;
        }
        try {
        	cPinPXCName		= getRealPinNameFromKeyValue("PXC");
        	cPinPXC    	    = getPin("PXC");
        }catch(Exception e) {  cPinPXCName 	= null;    cPinPXC 		= null; }
        try {
        	cPinPXBName		= getRealPinNameFromKeyValue("PXB");
        	cPinPXB   	    = getPin("PXB");
        }catch(Exception e) {  cPinPXBName 	= null;    cPinPXB 		= null; }
        try {
        	cPinPXDName		= getRealPinNameFromKeyValue("PXD");
        	cPinPXD   	    = getPin("PXD");
        }catch(Exception e) {  cPinPXDName 	= null;   cPinPXD 		= null; }        
        try {
        	cSfrECCPxAS     = getSFR("ECCPXAS");
        	
        }catch(Exception e) {  cSfrECCPxAS 	= null; }        	
        	
        try {
        	cSfrECCPxDEL    = getSFR("ECCPXDEL");
        	
        }catch(Exception e) {  cSfrECCPxDEL 	= null; }
        	
        try {
        	cPinFLT0		= getPin("FLT0");
        }catch (Exception e) { cPinFLT0       	= null; }
        
        try {
        	cSfrCMCON		= getSFR("CMCON");
            if (cSfrCMCON != null) {
                SimulatorDataStore.SFRFieldDesc fieldDesc;
                long bitNum;
                
            	// C1OUT is looked up in the CMCONB description while C2OUT uses CMCON. A shift by
            	// the bit number turns each field mask into a register mask.
            	fieldDesc   	= getSFRFieldDesc("CMCONB", "C1OUT"); // Note: C1OUT here.
            	bitNum      	= fieldDesc.getBit();
		        cBitMaskC1OUT   = fieldDesc.getMask() << (int)bitNum;
		        
		        fieldDesc   	= getSFRFieldDesc("CMCON", "C2OUT");
		        bitNum      	= fieldDesc.getBit();
            	cBitMaskC2OUT   = fieldDesc.getMask() << (int)bitNum;

            } else {
        	// Without a CMCON register the masks fall back to bits 6 and 7.
        	cBitMaskC1OUT   = 0x40;
        	cBitMaskC2OUT   = 0x80;
            }
        }catch (Exception e) { cSfrCMCON    = null; }
        
        // Global observers
        if (cSfrECCPxAS != null) {
        	cECCPXASObserver = new ECCPXASObserver();
        	cSfrECCPxAS.addObserver(cECCPXASObserver);
        }
        
        // No observers
        cCMCONObserver = null;
        cFLT0PinObserver   = null;
        cModeHandler = null;
        
        // Initialization of the mode handlers
        cModeHandlerMap = new HashMap<Integer, CCPModeHandler>();
        
        // Set the modes to null for invalid values of the mode
        for (int i = 0; i < 0x10; ++i) {
        	cModeHandlerMap.put(i, null);
        }
        
        // All non-PWM modes share the release-only handler, so entering any of them frees the pins
        // and timer observers held by a PWM mode.
        cModeHandlerMap.put(0x0,  new Mode0_Handler());
        cModeHandlerMap.put(0x2,  new Mode0_Handler());
        cModeHandlerMap.put(0x4,  new Mode0_Handler());    
        cModeHandlerMap.put(0x5,  new Mode0_Handler());
        cModeHandlerMap.put(0x6,  new Mode0_Handler());
        cModeHandlerMap.put(0x7,  new Mode0_Handler());
        cModeHandlerMap.put(0x8,  new Mode0_Handler());
        cModeHandlerMap.put(0x9,  new Mode0_Handler());
        cModeHandlerMap.put(0xa,  new Mode0_Handler());
        cModeHandlerMap.put(0xb,  new Mode0_Handler());
        cModeHandlerMap.put(0xc,  new Mode12_Handler()); 
        cModeHandlerMap.put(0xd,  new Mode13_Handler());
        cModeHandlerMap.put(0xe,  new Mode14_Handler());
        cModeHandlerMap.put(0xf,  new Mode15_Handler());

        // Set the pins themselves for later reference
        CCP_PINBIT_CCPXIF   = cConfiguration.cPinBitCCPxIF;
    }
	
	/**
    * processCCPCON - this function handles the writes to the CCPxCON register. Since there are multiple
    * modes that can be run by the CCPX the updates that control the modes occur within this register
    * as well. Since the handlers are stored in a map the map is accessed to retrieve the object and
    * then the handler is then initialized with the init function. 
    * 
    * The special events look for if a direction change is required as well as the mode change being 
    * something that was allowed.
    * 
    * @param	ccpConValue - value stored within the register.
    */

	public void processCCPCON(int ccpConValue) {	
		// Get the pwm direction and integral control
		int pwmpm       = ccpConValue & 0xc0; 
		int mode        = ccpConValue & 0x0f; 
		CCPModeHandler modeHandler;
		
		// First check for a direction change	
		if ((cMode & 0xc) != 0 && pwmpm != cPWMpm) {
			// Then check for allowed direction changes constant time / variable time 
			if (((cPWMpm == 0xc0) || (cPWMpm == 0x40)) && ((pwmpm == 0xc0) || (pwmpm == 0x40))) {	
				cPWMDirectionChange = 1; 
				cPWMpm = pwmpm; 
				
				// This does not require an init call because the mode does not change
			}
		}
		// Now check for mode change 
		if (mode != cMode) {
			// The map stores many null values. We must confirm that the item is not null
			modeHandler = cModeHandlerMap.get(mode); 
			if (modeHandler != null) {
				cPWMpm = pwmpm; 
				cMode = mode; 
				cModeHandler = modeHandler; 
				// Every mode change runs init, which claims or releases pins and timer observers,
				// so the handlers must be able to tolerate repeated init calls.
				cModeHandler.init(); 
				// Any pending direction change is dropped, because init has already set up the
				// pins for the new bits 7:6.
				cPWMDirectionChange = 0; 
			}
		}	
	}
	
    /**
     * Watches for writes to the Timer Registers controlling the CCP
     *
     * When the event occurs then perform the required action for the specific
     * CCP.
     */
    protected class TimerObserver implements SFR.SFRObserver
    {
    	/**
    	 * Update function for TimerObserver, checks for events and then updates the values of the registers
    	 * in proper relation to the timer
    	 * 
    	 * @param generator - reference to the SFR responsible for the event
    	 * @param event - type of event that occurred
    	 * @param source - type of source responsible for the event
    	 */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
            if (cCanAccessTimer)
            {
                try
                {
                	// The guard flag blocks re-entry when the handler's own update writes back to
                	// the timer it observes. The finally block clears the flag even if update
                	// throws an exception.
                	cCanAccessTimer = false;
                    switch (event)
                    {
                        case SFR_CHANGED:
                        	cModeHandler.update(); 
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                	cCanAccessTimer = true;
                }
            }
        }
    }
    
    /**
     * Watches for writes to the Timer control register for instances where the timers 
     * pwm assignment has changed. Only used when the TMRCON register exists.
     *
     * When the event occurs then perform the required action for the specific
     * CCP.
     */
    protected class TMRControlObserver implements SFR.SFRObserver
    {

    	/**
         * Update function for TimerControlObserver, checks for events and then updates the values of the registers
         * in proper relation to the control register. 
         * 
         *  @param generator - reference to the SFR responsible for the event
         *  @param event - type of event that occurred
         *  @param source - type of source responsible for the event
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
            if (cCanAccessTMRControl)
            {
                try
                {
                	int tSel; 
                	cCanAccessTMRControl = false;
                    switch (event)
                    {
                        case SFR_CHANGED:
                        	// When TMRCON changes, the timer observer moves to the newly selected
                        	// timer so the PWM keeps following the right TMR, PR and TxCON
                        	// registers.
                        	tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber); 
                        	cSfrTMRX.removeObserver(cTimerObserver); 
                    		cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
                    		cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
                    		cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
                    		cSfrTMRX.addObserver(cTimerObserver); 
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                	cCanAccessTMRControl = true;
                }
            }
        }
    }
    /**
     * These help indicate to the simulator that an autoshutdown event has occurred. It accesses the
     * comparator class and reads either the C1OUT or C2OUT values to determine if either of the values
     * changed. It toggles the appropriate values depending on the set values within the ECCPxAS
     */
    protected class CMCONObserver implements SFR.SFRObserver {	
    	
    	private int cC1OUT;
    	private int cC2OUT;
        private boolean cC1OUTChanged;
        private boolean cC2OUTChanged;
        
        public CMCONObserver() {
        	cC1OUT = 0;
        	cC2OUT = 0;
        	cC1OUTChanged = false;
        	cC2OUTChanged = false;
        }

    	/**
         * Standard update function for the CMCONObserver. Checks for a register update and then performs the required action.
         * 
         *  @param generator - reference to the SFR responsible for the event
         *  @param event - type of event that occurred
         *  @param source - type of source responsible for the event
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
            if (cCanAccessCMCON)
            {
                try
                {
                	int cmcon;
                	int t;
                	cCanAccessCMCON = false;
                    switch (event)
                    {
                        case SFR_CHANGED:
                        	 cmcon = (int)cSfrCMCON.read();
                        	 // Only edges are reported. Each masked value is compared with the one
                        	 // seen last, so a write that leaves C1OUT or C2OUT unchanged does not
                        	 // toggle the shutdown state.
                        	 if(( t = cmcon & (int)cBitMaskC2OUT) != cC2OUT) { 
                        		 cC2OUTChanged = true;
                        		 cC2OUT = t;
                        	 }else {
                        		 cC2OUTChanged = false;
                        	 }
                        	 if(( t = cmcon & (int)cBitMaskC1OUT ) != cC1OUT) {
                        		 cC1OUTChanged = true;
                        		 cC1OUT = t;                        		 
                        	 }else {
                        		 cC1OUTChanged = false;
                        	 }
                        	 if (cC1OUTChanged) 
                        		 handleAutoShutdownEvent(1, 0, true);
                        	 if (cC2OUTChanged)
                        		 handleAutoShutdownEvent(2, 0, true);
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                	cCanAccessCMCON = true;
                }
            }
        }
    }

    /**
     * Observer of the FLT0 pin. A change of the pin state is passed on as an auto shutdown
     * event for the FLT0 source.
     */
    protected class FLT0PinObserver implements Pin.PinObserver
    {

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            if (cCanAccessFLT0)
            {
                try
                {
                	cCanAccessFLT0 = false;
                    switch (event)
                    {
                        case PIN_CHANGED:
                        		// have to check if currently auto shutdown mode is active
                        	handleAutoShutdownEvent(4, cPinFLT0.get() == Pin.PinState.HIGH?1:0,  false); 
                            break;
                        default:
                            break;
                    }
                }
                finally
                {
                	cCanAccessFLT0 = true;
                }
            }
        }
    }
    /**
     * This observes for when a write occurs to the ECCPXAS register. It picks up the auto shutdown
     * source bits and the shutdown states of the pins, and adds or removes the observers of the
     * comparator register and the FLT0 pin as required by the enabled sources.
     */
    protected class ECCPXASObserver implements SFR.SFRObserver {
    /**
     * The update function for the ECCPXASObserver.
     * 
     * @param  generator - SFR that has generated the event
     * @param  event - type of event that is occuring
     * @param  source - source of the event
     */
    	@Override
    	public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessECCPxAS)
            {
                try
                {
                	cCanAccessECCPxAS = false;
                	
                    switch (event)
                    {
                    case SFR_CHANGED:
                    	int v = (int) cSfrECCPxAS.read();
                        int asSB;
                                                
                        // Pick up settings for Autoshutdown from the Autoshutdown register...
                        asSB = (v >>> 4) & 7;
                        cAutoShutdownACPinState = (v >>> 2) & 3;
                        cAutoShutdownBDPinState = v & 3;
                        
                        // Do we have to create an observer for the comparators or enable FLT0 pin?
                        if ((asSB & 3) != 0) {
                        	if (cCMCONObserver == null) {
                        		cCMCONObserver = new CMCONObserver();
                        		cSfrCMCON.addObserver(cCMCONObserver);
                        	}
                        } else if (((asSB & 3) == 0) && (cCMCONObserver != null)) {
                        	cSfrCMCON.removeObserver(cCMCONObserver);
                        	cCMCONObserver = null;
                        }

                        if ((asSB & 4) != 0) {
                        	if (cFLT0PinObserver == null) {
                        		cFLT0PinObserver = new FLT0PinObserver();
                        		cPinFLT0.addObserver(cFLT0PinObserver);
                        	}
                        } else if (cFLT0PinObserver != null) {
                        	cPinFLT0.removeObserver(cFLT0PinObserver);
                        	cFLT0PinObserver = null;
                        }

                        cAutoShutdownSourceBits = asSB;
                         break;
                    default:
                        break;
                    }
                }
                finally
                {
                	cCanAccessECCPxAS = true;
                }
            }
        }
    }

    /**
     * Defines how registers are accessed for the mode zero conditions of the CCPX. 
     */
    protected class Mode0_Handler extends CCPModeHandler {
    	
    	/** Constructor for the class */
    	public Mode0_Handler() {
    		
    	}
    	
    	/**
    	 * This function release the mode zero control over the pins and also disables any observers for 
    	 * the TMRControl register and the TimerXObserver. It also resets any pin ownership controls over
    	 * the pins used in this mode. 
    	 */
    	@Override
    	public void init() { 
    		// cPinCCPX is released without a null check, so the CCPX pin must always exist.
    		cPinCCPX.releaseOwnership(cPinCCPXName);
    		if (cTMRControlObserver != null)
    		{
    			if (cSfrTMRControl !=  null)
    				cSfrTMRControl.removeObserver(cTMRControlObserver);
    			cTMRControlObserver = null;
    		}
    		if (cTimerObserver != null)
    		{
    			if (cSfrTMRX != null)
    				cSfrTMRX.removeObserver(cTimerObserver);
    			cTimerObserver = null;
    		}
    		if (cPinPXA != null)
    			cPinPXA.releaseOwnership(cPinPXAName);
    		if (cPinPXC != null)
    			cPinPXC.releaseOwnership(cPinPXCName);
    		if (cPinPXB != null)
    			cPinPXB.releaseOwnership(cPinPXBName);
    		if (cPinPXD != null)
    			cPinPXD.releaseOwnership(cPinPXDName);
    	}
    }

    /**
     * Defines execution of modes 12, 13, 14, 15. The modes are handled generically with only different handling
     * of the states being used dependent on which mode is currently handled. 
     */
    protected class Mode12_Handler extends CCPModeHandler {
    	
    	/** Generic state variable for determining in which of the PWM states we currently are  */
    	private int  					cHandlerState;
    	
    	/** Currently configured PWM mode */
    	private int                     cPMConfigSelect;
    	
    	/** Currently configured mode */
    	private int cMode =  0xc;
    	
    	/** StateSelect object passed around the functions */
    	public StateSelect              cStateSelect;
    	
    	/** Constructor for the class. Creates the StateSelect object. */
    	public Mode12_Handler() {
    		cStateSelect   = new StateSelect();
    	}
    	
    	/**
    	 * Function that performs initialization of the mode. Note the functions that the mode uses require that this initialization 
    	 * occurs. Otherwise the functions may have improper values used for initialization. The mode heavily depends on the appropriate
    	 * states being set for the pins that are being used.  
    	 */
    	@Override
    	public void init() {
    		// This switch uses the handler's own cMode, which shadows the outer field and is set
    		// by the subclass constructors. The four cases match the active-high or active-low
    		// polarity of the pairs A/C and B/D.
    		switch (cMode) {
    		case 0xc:
    			cPXAactive       = Pin.PinState.HIGH;
    			cPXAnotactive    = Pin.PinState.LOW;
    			cPXCactive       = Pin.PinState.HIGH;
    			cPXCnotactive 	 = Pin.PinState.LOW;
    			cPXBactive       = Pin.PinState.HIGH;
    			cPXBnotactive 	 = Pin.PinState.LOW;
    			cPXDactive       = Pin.PinState.HIGH;
    			cPXDnotactive 	 = Pin.PinState.LOW;
    			break;
    		case 0xd:
    			cPXAactive       = Pin.PinState.HIGH;
    			cPXAnotactive    = Pin.PinState.LOW;
    			cPXCactive       = Pin.PinState.HIGH;
    			cPXCnotactive 	 = Pin.PinState.LOW;
    			cPXBactive       = Pin.PinState.LOW;
    			cPXBnotactive 	 = Pin.PinState.HIGH;
    			cPXDactive       = Pin.PinState.LOW;
    			cPXDnotactive 	 = Pin.PinState.HIGH;
    			break;    			
    		case 0xe:
    			cPXAactive       = Pin.PinState.LOW;
    			cPXAnotactive    = Pin.PinState.HIGH;
    			cPXCactive       = Pin.PinState.LOW;
    			cPXCnotactive 	 = Pin.PinState.HIGH;
    			cPXBactive       = Pin.PinState.HIGH;
    			cPXBnotactive 	 = Pin.PinState.LOW;
    			cPXDactive       = Pin.PinState.HIGH;
    			cPXDnotactive 	 = Pin.PinState.LOW;
    			break;
    		case 0xf:
    			cPXAactive       = Pin.PinState.LOW;
    			cPXAnotactive    = Pin.PinState.HIGH;
    			cPXCactive       = Pin.PinState.LOW;
    			cPXCnotactive 	 = Pin.PinState.HIGH;
    			cPXBactive       = Pin.PinState.LOW;
    			cPXBnotactive 	 = Pin.PinState.HIGH;
    			cPXDactive       = Pin.PinState.LOW;
    			cPXDnotactive 	 = Pin.PinState.HIGH;  
    			break;
    		}
    		// Bits 7:6 of CCPxCON select the output: 0 single, 1 full bridge forward, 2 half
    		// bridge, 3 full bridge reverse.
    		cPMConfigSelect = ( int)cSfrCCPXCON.read() >>> 6;
    		if (cPMConfigSelect == 0) {
    			cHandlerState = init_single();
    		} else if (cPMConfigSelect == 1) {
    			cHandlerState = init_fullbridgeforward();
    		} else if (cPMConfigSelect == 2) {
    			cHandlerState = init_halfbridge();
    		}else {
    			cHandlerState = init_fullbridgereverse();
    		}
    		// initialize the state selector.
    		cStateSelect.cSelect = cPMConfigSelect;
    		cStateSelect.cState  = cHandlerState;
    	}
    	
    	/**
    	 * Function performs an update on the mode after the init function has been called. This function 
    	 * uses the currently active PMConfigSelect, which is taken from the CCPxCON and may be changed
    	 * by a direction change, to determine which of the states to enter into.
    	 */
    	@Override
    	public void update() {
        	switch (cPMConfigSelect) {
        	case 0:
            		cHandlerState = update_single(cStateSelect); 
            		break;
            	case 1:
            		cHandlerState = update_fullbridgeforward(cStateSelect);
            		// Only the full bridge handlers can change the selector. Copying it back lets
            		// the next update run in the other direction without calling init again.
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
     * Class for Mode 13 only. Uses the generic handling of Mode12_Handler.
     */
    protected class Mode13_Handler extends Mode12_Handler {
    	
    	/** Constructor for the mode */
    	public Mode13_Handler() {
    		super();
    		// This overrides the default 0xc before init can run, so the polarity table picks the
    		// mode 13 pin states.
    		super.cMode = 0xd;
    	}
    }
    
    /**
     * Class for Mode 14 only. Uses the generic handling of Mode12_Handler.
     */
    protected class Mode14_Handler extends Mode12_Handler {
    	
    	/** Constructor for the mode */
    	public Mode14_Handler() {
    		super();
    		super.cMode = 0xe;
    	}
    }
    
    /**
     * Class for Mode 15 only. Uses the generic handling of Mode12_Handler.
     */
    protected class Mode15_Handler extends Mode12_Handler {
    	
    	/** Constructor for the mode */
    	public Mode15_Handler() {
    		super();
    		super.cMode = 0xf;
    	}
    }
    
    /**
     * StateSelect class allows for parallel passing of data. In this case the class 
     * can be passed as a simple object and cState or cSelect can be changed and 
     * the same effect can be achieved. 
     */
    protected class StateSelect {
    	
    	/** The current state selected */
    	public int 		cState;
    	
    	/** The current State Select */
    	public int      cSelect;
    }
    /**
     * This function handles the auto shutdown events that can occur within the pwmenhanced unit. Note that if a source
     * has been shutdown it is reset and then it is disabled. This processing needs to update the state of the pins
     * when it is required.
     * 
     * @param mask   - source that has been shutdown as set within the ECCPAS
     * @param value  - value of the source, generally not used for the CM1 and CM2 modes.
     * @param toggle - set to true if the call was made as a result of a toggle, else false.
     * 
     * The delay timers are not simulated. 
     */
    public void handleAutoShutdownEvent(int mask, int value, boolean toggle) {    	
    	/*
    	 * For autoshutdown to be in operation it has to be enabled by the source bits.
    	 */
    	if ((mask & cAutoShutdownSourceBits) != 0) {
    			// Toggle means multiple notifications have been requested.
    		if (toggle) {
    			// If the toggle mask has autoshutdown bits set  
    			int a = cAutoShutdownSourceActive & mask;
    			
    			// update the source active value after reading the mask value.
    			cAutoShutdownSourceActive ^= mask;
    			
    			if (a != 0) {
    				// if autoshutdown is has been set then check for a restart and the right conditions
    				if (((cSfrECCPxDEL.read() & 0x80) != 0) && (cAutoShutdownSourceActive == 0)) { 
    					cAutoShutdownRestart = true; 
    					cSfrECCPxAS.clearBit(7);
    				}
    				// When all sources are inactive then the next update will trigger the restart normal processing.   					
    			} else {
    				cAutoShutdownRestart   = false; 	
    				// State 1 tells the next handler update to force the shutdown pin levels.
    				// handlePinShutdown then moves the state to 2.
    				cAutoShutdownEventInProcess = 1;
    				cSfrECCPxAS.setBit(7);
    			}
    		} else {
    			// Update the follow on process
    			int a = cAutoShutdownSourceActive & mask;
    			
    			// Has the autoshutdown for that source been listened to
    			if (a != 0) {
    				// For FLT0 the pin level is used directly: a low level clears that source, and
    				// a high level activates it.
    				if (value == 0) {
    					// mask out the given source bit
    					cAutoShutdownSourceActive ^= mask;
    					
    					// Restart if automatic restart is enabled and no source is active anymore
    				   	if (((cSfrECCPxDEL.read() & 0x80) != 0) && (cAutoShutdownSourceActive == 0)) {
        					cAutoShutdownRestart = true; 
        					cSfrECCPxAS.clearBit(7);   						
    					}
    				}
    			} else {
    				if (value != 0) { 
    					cAutoShutdownSourceActive |= mask; 
    					cAutoShutdownRestart	   = false;
    					cAutoShutdownEventInProcess = 1;
    					// reflect the change in the actual register
    					cSfrECCPxAS.setBit(7);
    				}
    			}
    		}
    	}
    }
    
    public void handlePinShutdown() {
    	// The bits of cActivePins map 1 to A, 2 to B, 4 to C and 8 to D. A pin state value of 0
    	// drives the pin low, 1 drives it high, and any other value leaves the pin unchanged.
    	if (((cActivePins & 1) != 0)) {
    		if (cAutoShutdownACPinState == 0) 
    			cPinPXA.set(Pin.PinState.LOW); 
    		else if (cAutoShutdownACPinState == 1) 
    			cPinPXA.set(Pin.PinState.HIGH); 
    		// else leave it.
    	}
    	if ((cActivePins & 2) != 0) {
    		if (cAutoShutdownBDPinState == 0) 
    			cPinPXB.set(Pin.PinState.LOW); 
    		else if (cAutoShutdownBDPinState == 1) 
    			cPinPXB.set(Pin.PinState.HIGH); 
    		// else leave it.    		
    	}
    	if ((cActivePins & 4) != 0) {
    		if (cAutoShutdownACPinState == 0) 
    			cPinPXC.set(Pin.PinState.LOW); 
    		else if (cAutoShutdownACPinState == 1) 
    			cPinPXC.set(Pin.PinState.HIGH); 
    		// ELSE LEAVE IT    		
    	}
    	if ((cActivePins & 8) != 0) {
    		if (cAutoShutdownBDPinState == 0) 
    			cPinPXD.set(Pin.PinState.LOW); 
    		else if (cAutoShutdownBDPinState == 1) 
    			cPinPXD.set(Pin.PinState.HIGH); 
    		// ELSE LEAVE IT    		
    	}  	
    	// State 2 stops the handlers from driving the pins until a restart is seen at a period
    	// boundary.
    	cAutoShutdownEventInProcess = 2;
    }
    
    public int init_single() {
    	// Acquire ownership of pin CCPX
    	cPinCCPX.acquireOwnership(cPinCCPXName);
        cPinCCPX.set(cPXAnotactive);
    	// Single output drives only CCPX, but it is recorded as pin A (bit 1) for the shutdown
    	// handling.
    	cActivePins	= 1;
    	setTimerUsageAndObservation();
    	return 0; 
    }
    
    public int update_single(StateSelect select) {
    	if (cAutoShutdownEventInProcess == 1) 
    		handlePinShutdown();
    	
    	switch (select.cState) {
    	case 0:
    		// Each period starts at a PR match, which moves the state to 1. The next timer update
    		// performs the reset and raises the output.
    		if (!comparePRXandTimerXMatch())
    			break;
    		select.cState = 1; 
    		break;
    	case 1: 
    		// A restart is honoured only at the period boundary, so output resumes at the start of
    		// a new period, never mid-pulse.
    		if (cAutoShutdownEventInProcess == 2) { // immediate shutdowns are reflected immediately. 
    			if (cAutoShutdownRestart) { 
    				cAutoShutdownRestart = false; 
    				cAutoShutdownEventInProcess = 0; 
    				// Pick up normal operation	
    			} 
    		}
    		select.cState	= 2;
    		// The period ends here: the timer is reset and CCPRxL is latched into CCPRxH, both
    		// without notify so the timer observer is not re-entered by its own write.
    		cSfrTMRX.writeWithoutNotify(0);
    		cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
    		// A zero duty cycle leaves the output not active for the whole period.
    		if ((getDutyCycle() != 0)) {  	// only if duty cycle != 0 do we change state.
    			// While a shutdown is in force (state 2) the pins keep the levels set by
    			// handlePinShutdown.
    			if (cAutoShutdownEventInProcess != 2)
    				cPinCCPX.set(cPXAactive);
    		}
    		break; 
    	case 2:
    		// The pulse ends when the timer reaches the latched duty value, so CCPRxL writes made
    		// mid-period take effect only in the next period.
    		if (CCPRxHAndTMRcMatch()) {
    			select.cState = 0;
    			
    			if (cAutoShutdownEventInProcess != 2)
    				cPinCCPX.set(cPXAnotactive);
    		}
    		break;
    	}
    	return select.cState;
    }
    
    public int init_halfbridge() {
    	// Acquire ownership of pins PXA and PXB
    	cPinPXA.acquireOwnership(cPinPXAName);
    	cPinPXB.acquireOwnership(cPinPXBName);
    	cPinPXA.set(cPXAnotactive);
    	cPinPXB.set(cPXBactive);
    	// The half bridge uses A and B, bit values 1 and 2. B starts active and A not active, and
    	// they stay complementary through the period.
    	cActivePins	= 3; 
    	setTimerUsageAndObservation();
    	return 0; 
    }
    
    public int update_halfbridge(StateSelect select) {
    	if (cAutoShutdownEventInProcess == 1) 
    		handlePinShutdown();
    	
    	switch (select.cState) {
    	case 0:
    		if (!comparePRXandTimerXMatch())
    			break;
    		select.cState = 1; 
    		break;
    	case 1: 
    		if (cAutoShutdownEventInProcess == 2) { // immediate shutdowns are reflected immediately. 
    			if (cAutoShutdownRestart) { 
    				cAutoShutdownRestart = false; 
    				cAutoShutdownEventInProcess = 0; 
    				// Use direction on restart, and then continue with processing
    				cPinPXA.set(cPXAnotactive);
    	    		cPinPXB.set(cPXBactive);
    			} 
    		}
    		select.cState	= 2;
    		
    		// Reset the timer and latch the duty cycle into CCPRXH without notifying the observers.
    		cSfrTMRX.writeWithoutNotify(0);
    		cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
    		if ((getDutyCycle() != 0)) {  // Do not bother to process this requirement if there is nothing to be changed.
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
    	}
    	return select.cState;
    }
    
    public int init_fullbridgeforward() {
    	// Acquire ownership of pins PXA to PXD
    	cPinPXA.acquireOwnership(cPinPXAName);
    	cPinPXB.acquireOwnership(cPinPXBName);
    	cPinPXC.acquireOwnership(cPinPXCName);
    	cPinPXD.acquireOwnership(cPinPXDName);
    	cPinPXA.set(cPXAactive);
    	cPinPXB.set(cPXBnotactive);
    	cPinPXC.set(cPXCnotactive);
    	cPinPXD.set(cPXDnotactive);
    	cActivePins	= 15;
    	setTimerUsageAndObservation();
    	return 0; 
    }
    
    public int update_fullbridgeforward(StateSelect select) {
    	if (cAutoShutdownEventInProcess == 1) 
    		handlePinShutdown();
    	
    	switch (select.cState) {
    	case 0:
    		if (!comparePRXandTimerXMatch())
    			break;
    		select.cState   = 1; 
    		// A direction change requested in processCCPCON takes effect only at a period match.
    		// The selector is switched to reverse here, and the pins are driven to the new
    		// direction at the next step (stage 2 of the change).
    		if (cPWMDirectionChange == 1) {
    			cPWMDirectionChange = 2; 
    			select.cSelect = 3; 
    		}
    		break;
    	case 1: 
    		if (cAutoShutdownEventInProcess == 2) {// immediate shutdowns are reflected immediately. 
    			if (cAutoShutdownRestart) { 
    				cAutoShutdownRestart = false; 
    				cAutoShutdownEventInProcess = 0;
    				// Use direction on restart, and then continue with processing
    				cPinPXA.set(cPXAactive);
    	    		cPinPXB.set(cPXBnotactive);
    	    		cPinPXC.set(cPXCnotactive);
    	    		cPinPXD.set(cPXDnotactive);
    	    		
    			} 
    		}
    		select.cState	= 2;
    		// The pins are reloaded for the new direction only when no shutdown is pending or
    		// active. Otherwise the change waits, with cPWMDirectionChange kept at 2.
    		if (cPWMDirectionChange == 2 && cAutoShutdownEventInProcess == 0) {	
    			cPWMDirectionChange = 0; 
    			cPinPXA.set(cPXAactive);
	    		cPinPXB.set(cPXBnotactive);
	    		cPinPXC.set(cPXCnotactive);
	    		cPinPXD.set(cPXDnotactive);
    		}
    			
    		// Reset the timer and latch the duty cycle into CCPRXH without notifying the observers.
    		cSfrTMRX.writeWithoutNotify(0);
    		cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
    		if ((getDutyCycle() != 0)) {  // Do not bother processing if there is no change no duty cycle.
    			if (cAutoShutdownEventInProcess != 2)
    				cPinPXD.set(cPXDactive);
    		}
    		break; 
    	case 2:
    		if (CCPRxHAndTMRcMatch()) {
    			select.cState = 0;
    			if (cAutoShutdownEventInProcess != 2)
    				cPinPXD.set(cPXDnotactive);
    		}
    		break;
    	}
    	return select.cState;
    }
    
    public int init_fullbridgereverse() {
    	// Acquire ownership of pins PXA to PXD
    	cPinPXA.acquireOwnership(cPinPXAName);
    	cPinPXB.acquireOwnership(cPinPXBName);
    	cPinPXC.acquireOwnership(cPinPXCName);
    	cPinPXD.acquireOwnership(cPinPXDName);
    	cPinPXA.set(cPXAnotactive);
    	cPinPXB.set(cPXBnotactive);
    	cPinPXC.set(cPXCactive);
    	cPinPXD.set(cPXDnotactive);
    	cActivePins	= 15;
    	setTimerUsageAndObservation();
    	return 0; 
    }
    
    public int update_fullbridgereverse(StateSelect select) {
    	if (cAutoShutdownEventInProcess == 1) 
    		handlePinShutdown();
    	
    	switch (select.cState) {
    	case 0:
    		if (!comparePRXandTimerXMatch())
    			break;
    		select.cState   = 1; 
    		// This mirrors the forward handler: a pending change switches the selector to forward
    		// (1) at the period match.
    		if (cPWMDirectionChange == 1) {
    			cPWMDirectionChange = 2; 
    			select.cSelect      = 1; 
    		} 
    		break;
    	case 1: 
    		if (cAutoShutdownEventInProcess == 2) { // immediate shutdowns are reflected immediately. 
    			if (cAutoShutdownRestart) { 
    				cAutoShutdownRestart = false; 
    				cAutoShutdownEventInProcess = 0;     				
    				// Use direction on restart, and then continue with processing
    				cPinPXA.set(cPXAnotactive);
    	    		cPinPXB.set(cPXBnotactive);
    	    		cPinPXC.set(cPXCactive);
    	    		cPinPXD.set(cPXDnotactive);
    			} 
    		}
    		select.cState	= 2;
    		if (cPWMDirectionChange == 2 && cAutoShutdownEventInProcess == 0) {	
    			cPWMDirectionChange = 0; 
    			cPinPXA.set(cPXAnotactive);
	    		cPinPXB.set(cPXBnotactive);
	    		cPinPXC.set(cPXCactive);
	    		cPinPXD.set(cPXDnotactive);
    		}
    		// Reset the timer and latch the duty cycle into CCPRXH without notifying the observers.
    		cSfrTMRX.writeWithoutNotify(0);
    		cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());
    		if ((getDutyCycle() != 0)) {  // don't process if no change applied to the system.
    			if (cAutoShutdownEventInProcess != 2)
    				cPinPXB.set(cPXBactive);
    		}
    		break; 
    	case 2:
    		if (CCPRxHAndTMRcMatch()) {
    			select.cState = 0;
    			if (cAutoShutdownEventInProcess != 2)
    				cPinPXB.set(cPXBnotactive);
    		}
    		break;
    	}
    	return select.cState;
    }
    /**
     * Function determines the timer to be used for computations by the CCPX unit configured in the object.
     * after that it sets the actual instance of the timer associated with the CCPX.  
     */
    protected void setTimerUsageAndObservation() {
    	// The timer registers are looked up by name, for example timer 2 gives TMR2, T2CON and
    	// PR2.
    	int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
    	if (cTimerObserver != null && cSfrTMRX != null)
    		cSfrTMRX.removeObserver(cTimerObserver);
    	cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
    	
    	cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
    	cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR(("PR" + tSel));
    	// ensure that the tmr control is attached for events.
    	if (cSfrTMRControl != null) {
        	// A new observer is attached on every PWM init, after the previous one is detached.
        	if (cTMRControlObserver != null)
        		cSfrTMRControl.removeObserver(cTMRControlObserver);
        	cTMRControlObserver = new TMRControlObserver();
        	cSfrTMRControl.addObserver(cTMRControlObserver); 	
    	}
    	cTimerObserver = new TimerObserver();
    	cSfrTMRX.addObserver(cTimerObserver);  
    }

    
    /**
     * Function returns the 10 bit value of the duty cycle. It does this by accessing the CCPRXL 
     * and the 2 least signficant bits from the CCPXCON accessing the CCPX's control register.
     * 
     * @return value of the duty cycle.
     */
protected long getDutyCycle() {
    	
    	// This gives a 10-bit duty cycle, CCPRxL in bits 9:2 and CCPxCON bits 5:4 in bits 1:0. For
    	// example, CCPRxL 0x40 with bits 5:4 equal to 2 gives 0x102.
    	return ((cSfrCCPRXL.read() << 2) | ((cSfrCCPXCON.read() >> 4) & 0x3));
    }
    
    /**
     * Gets the 10 bit value of the CCPRxH register. Which is used to indicate the
     * duty cycle within the timers context
     *
     */
    protected long getCCPRH10Bit() 
    {
    	return ((cSfrCCPRXH.read() << 2) | ((cSfrCCPXCON.read() >> 4) & 0x3));
    }

    /**
     * Checks to see if the value of the PRX and the TMRX are equal. If they are then return true. Otherwise
     * return false. The value of PRX the period of the configured timer in the simulator and the TMRX is 
     * the value of the timer itself. 
     */
    protected boolean comparePRXandTimerXMatch()
    {
    	if (cSfrPRX.read() == cSfrTMRX.read()) 
		{
		    	return true;	
		}
    	return false;
    }
    
    /**
	 * Returns the 10 bit value of the timer: the value of the timer itself shifted left by two
	 * and the two low bits of the TXCON. 
	 * 
	 * @return value computed for the timer.
	 */
    protected long getTMRX10Bit()
    {	

    	// The two low TxCON bits here are the prescaler selection, placed in bits 1:0 of the
    	// result.
    	return ((cSfrTMRX.read() << 2) | (cSfrTXCON.read() & 0x3)) ; 
    }
    /**
	 * Compares the values of the TMRX and the CCPRxH register to see if they match. When the 8 bit
	 * values are equal the two low bits of the duty cycle are matched against an internal clock that
	 * advances by the reciprocal of the timer prescale on each call.
	 * 
	 *  @return True if a match has been found otherwise False 
	 */
    protected boolean CCPRxHAndTMRcMatch()
    {
    	boolean match = false;
    	double prescale = 1;
    	double twoBitInternalLatch;
    	//Sampling logic in pwm reset.
    		twoBitInternalLatch = (cSfrCCPXCON.read() >> 4) & 0x3;
    		// Prescale bits 11 give 16 on PIC18 devices and 64 otherwise; 10 gives 16, 01 gives 4,
    		// and 00 leaves the default of 1.
    		if ((cSfrTXCON.read() & 0x3) == 0x3)
    		{
                if (isPIC18)
                {
        			prescale = 16.0;
                }
                else
                {
                    prescale = 64.0;
                }
    		}
    		else if ((cSfrTXCON.read() & 0x3) == 0x2)
    		{
    			prescale = 16.0;
    		}
    		else if ((cSfrTXCON.read() & 0x3) == 0x1)
    		{
    			prescale = 4.0;
    		}
    		// Process only on match to 8 bit clock versus process on sampling value (OVERFLOW).
    		if (cSfrCCPRXH.read() == cSfrTMRX.read())
    		{
    			// The 8-bit match alone is not enough: the two low duty bits (0..3) are scaled to
    			// quarters and compared with a clock that advances 1/prescale per call. With
    			// prescale 4 and low bits 2, the latch is 0.5 and the clock reaches it on the
    			// third matching call (0, 0.25, 0.5).
    			if ((twoBitInternalLatch/4) == twoBitInternalClock)
    		    {
    		    	match = true;
    		    	twoBitInternalClock = 0.0;
    		    }
    		    else
    		    {
    		    	// Exact double equality works because 1/4 and 1/16 are binary fractions, so
    		    	// repeated sums land exactly on 0.25 steps. With prescale 1 the clock jumps by
    		    	// 1.0 and can pass a latch of 0.25, 0.5 or 0.75 without ever equalling it, so
    		    	// only the greater-than branch ends such a pulse.
    		    	twoBitInternalClock = twoBitInternalClock + (1.0 / prescale);
    		    }
    		}
    		else if (cSfrCCPRXH.read() < cSfrTMRX.read())
    		{
    			match               = true;
    		    twoBitInternalClock = 0.0;
    		}
    		return match;
    }
}
