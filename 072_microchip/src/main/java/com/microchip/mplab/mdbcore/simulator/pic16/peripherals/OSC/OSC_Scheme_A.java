package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * Scheme A oscillator model: tracks OSCCON, CONFIGFOSC and CONFIGCLKOUTEN, keeps OSCSTAT in step,
 * and takes or gives back the clock and Timer1 oscillator pins to match the selected clock source.
 */
public class OSC_Scheme_A extends PeripheralDefault implements OSCHandlerInterface {

    /**
     * Defined Variables
     */

    public static final long OSCA_FOSC_LP = 0x0;                         // 000
    public static final long OSCA_FOSC_XT = 0x1;                         // 001
    public static final long OSCA_FOSC_HS = 0x2;                         // 010
    public static final long OSCA_FOSC_EXTRC = 0x3;                      // 011
    public static final long OSCA_FOSC_INTOSC = 0x4;                     // 100 !!!
    public static final long OSCA_FOSC_ECL = 0x5;                        // 101
    public static final long OSCA_FOSC_ECM = 0x6;                        // 110
    public static final long OSCA_FOSC_ECH = 0x7;                        // 111
        
    public static final int OSCA_SCS_FOSC = 0x00;                        // System clock comes from primary oscillator
    public static final int OSCA_SCS_TIMER1 = 0x01;                      // System clock comes from Timer 1
    public static final int OSCA_SCS_INTERNAL = 0x02;                    // System clock comes from internal oscillator
    
    public static final int OSCA_INTERNAL_LF = 0x00;
    public static final int OSCA_INTERNAL_MF = 0x01;
    public static final int OSCA_INTERNAL_HF = 0x02;
    
    public static final long OSCA_STAT_PLLR = ( 1 << 6 );                   // OSCSTAT bit 6 is PLLR - PLL R (running) bit
    public static final long OSCA_STAT_OSTS = ( 1 << 5 );                   // OSCSTAT bit 5 is OSTS - OST Timeout (finished) bit 
    public static final long OSCA_STAT_HFIOFR = ( 1 << 4 );                 // OSCSTAT bit 4 is HFIOFR
    public static final long OSCA_STAT_HFIOFL = ( 1 << 3 );                 // OSCSTAT bit 3 is HFIOFL
    public static final long OSCA_STAT_MFIOFR = ( 1 << 2 );                 // OSCSTAT bit 2 is MFIOFR
    public static final long OSCA_STAT_LFIOFR = ( 1 << 1 );                 // OSCSTAT bit 1 is LFIOFR
    public static final long OSCA_STAT_HFIOFS = ( 1 << 0 );                 // OSCSTAT bit 0 is HFIOFS

    /**
     * Local Variables
     */

    // Attributes
    protected SimulatorDataStore cDataStore; 			/**< Local storage for the DataStore instance passed in through the initialization function */
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;	/**< Local storage for the XML PeriphDesc passed to the peripheral through the initialization function*/
    protected OSCUtilities cOSCUtilities;

    // Relevant special function registers
    protected SFR cSfrOSCCON;
    protected long cBitNumIRCF;
    protected long cBitMaskIRCF;
    protected long cBitNumSCS;
    protected long cBitMaskSCS;
    protected SFR cSfrOSCSTAT;

    // Config interface
    protected Config cCfgCONFIG_FOSC;
    protected Config cCfgCONFIG_CLKOUTEN;
    protected long cBitNumCLKOUTEN;
    protected long cBitMaskCLKOUTEN;
	protected long cBitNumFOSC;
	protected long cBitMaskFOSC;
	
    // Transition observers and their 'triggered' event flags
    protected CONFIGFOSCObserver cCONFIGFOSCObserver;
    protected boolean cCanAccessCONFIGFOSC;
    
    protected CONFIGCLKOUTENObserver cCONFIGCLKOUTENObserver;
    protected boolean cCanAccessCONFIGCLKOUTEN;
    
	// Pins
	protected Pin cPinCLKIN_OSC1;
	protected String cPinCLKINName;
	protected boolean cPinCLKINAcquired;
	protected Pin cPinCLKOUT_OSC2;
	protected String cPinCLKOUTName;
	protected boolean cPinCLKOUTAcquired;
	protected Pin cPinT1OSO;
	protected String cPinT1OSOName;
	protected Pin cPinT1OSI;
	protected String cPinT1OSIName;
	protected boolean cPinT1OSAcquired;
	
    // OSCON observer and its 'triggered' event flag
    protected OSCCONObserver cOSCCONObserver;
    protected boolean cCanAccessOSCCON;
    
    // Current oscillator state
    protected int cInternalFrequency;
    protected int cSystemClockSelect;
    protected int cOscillatorSelect;
    protected boolean cClkOutEnabled;
    protected String cDetailSelect;

    /////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    /////////////////////////////////////////////////////////////////////////////////////////

    public OSC_Scheme_A(String n) {
    	super(n);
    }

    /**
     * <b>Function:</b> init <br>
     * <b>Definition:</b> public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) <br>
     * Called to initialize the OSC scheme instance.
     * It stores the DataStore and the peripheral description; the SFR-s, config bits
     * and pins are mapped later in configure().
     */
    @Override
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
        super.init(dStore, pDesc);
        cDataStore = dStore;
        cPeriphDesc = pDesc;
    }

    @Override
    public void configure(String detail) {
    	// Local variables
    	cOSCUtilities = new OSCUtilities(cDataStore,cPeriphDesc);
    	ArrayList<String> as = new ArrayList<>();
    	// The detail string is kept because updateStatusBits() compares it against "0" to choose
    	// which OSCSTAT bits to report.
    	cDetailSelect = detail.substring(0);

        // Create observers and link them to their corresponding SFR-s
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;
        
        // OSCCON - SCS and IRCF fields
        cSfrOSCCON = this.getSFR("OSCCON");
        cSfrOSCCON.addObserver(cOSCCONObserver);

        as.clear();
        as.add("SCS");
        as.add("SCS0");
        cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", as);
        // SCS is read as a 2-bit field and IRCF below as a 4-bit field, counted from the bit
        // number of SCS or SCS0 and IRCF or IRCF0.
        cBitMaskSCS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", as, true, 2);
        as.clear();
        as.add("IRCF");
        as.add("IRCF0");
        cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", as);
        cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", as, true, 4);
 
        // Map the not so relevant SFR-s
        cSfrOSCSTAT = this.getSFR("OSCSTAT");
        
        // CONFIG
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        cCanAccessCONFIGFOSC = true;
        cCfgCONFIG_FOSC = this.getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);

        cCONFIGCLKOUTENObserver = new CONFIGCLKOUTENObserver();
        cCanAccessCONFIGCLKOUTEN = true;
        cCfgCONFIG_CLKOUTEN = this.getConfig("CONFIGCLKOUTEN");
        cCfgCONFIG_CLKOUTEN.addObserver(cCONFIGCLKOUTENObserver);
        
        // Look up the clock pins; ownership is taken later as needed
        cPinCLKIN_OSC1 = this.getPin("CLKIN");
        cPinCLKINName = this.getRealPinNameFromKeyValue("CLKIN");
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = this.getPin("CLKOUT");
        cPinCLKOUTName = this.getRealPinNameFromKeyValue("CLKOUT");
        cPinCLKOUTAcquired = false;
        
        // Timer1 oscillator pins
        cPinT1OSO = this.getPin("T1OSCOUT");
        cPinT1OSOName = this.getRealPinNameFromKeyValue("T1OSCOUT");
        cPinT1OSI = this.getPin("T1OSCIN");
        cPinT1OSIName = this.getRealPinNameFromKeyValue("T1OSCIN");
        cPinT1OSAcquired = false;
        
        // Set initial states
        cInternalFrequency= OSCA_INTERNAL_MF;
        cSystemClockSelect = OSCA_SCS_FOSC;
        cOscillatorSelect = 7;
        cClkOutEnabled = false;
    }
    
    
    /**
     * <b>Function:</b> releaseAll <br>
     * <b>Definition:</b> public void releaseAll() <br>
     * Called to uninitialize the OSC instance (by the simulator).
     * It removes all listeners and releases all pin ownerships
     */
    public void releaseAll() {    	
        // Remove SFR-s and their observers
        if (cSfrOSCCON != null) {cSfrOSCCON.removeObserver(cOSCCONObserver);}
        
        // Remove transition observers
        if (cCfgCONFIG_FOSC != null) {cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);}
        if (cCfgCONFIG_CLKOUTEN != null) {cCfgCONFIG_CLKOUTEN.removeObserver(cCONFIGCLKOUTENObserver);}

		// Release CLK Pins
		if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null)) {
			cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
		}
		if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null)) {
			cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
		}

	    // Timer1 oscillator pins
		if (cPinT1OSAcquired && (cPinT1OSI != null) && (cPinT1OSO != null)) {
			cPinT1OSI.releaseOwnership(cPinT1OSIName);
			cPinT1OSO.releaseOwnership(cPinT1OSOName);
	    }
    }
    
    /**
     * <b>Class:</b> CONFIGFOSCObserver <br>
     * <b>Purpose:</b> Observes and handles the transitions of the implemented config bits;
     * and dispatches the action to modify the other dependent SFR-s to the OSCHandler method (updateOscillator)
     */
    protected class CONFIGFOSCObserver implements Config.ConfigObserver
    {
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            // The flag is cleared while handling an event so that a change caused during
            // updateOscillator() is not handled again by this observer; the finally block sets it
            // back even if handling throws.
            if (cCanAccessCONFIGFOSC) {
                try {
                    // Activate semaphore
                    cCanAccessCONFIGFOSC = false;
                    switch(event) {
                        case CONFIG_CHANGED: // The only type of transition this peripheral is interested in
                            long v = cCfgCONFIG_FOSC.get();
                            updateOscillator(1,v);
                            break;
                    }
                } finally {
                    // De-activate semaphore
                    cCanAccessCONFIGFOSC = true;
                }
            }
        }
    }
    protected class CONFIGCLKOUTENObserver implements Config.ConfigObserver
    {
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            if (cCanAccessCONFIGCLKOUTEN) {
                try {
                    // Activate semaphore
                    cCanAccessCONFIGCLKOUTEN = false;
                    switch(event) {
                        case CONFIG_CHANGED: // The only type of transition this peripheral is interested in
                            long v = cCfgCONFIG_CLKOUTEN.get() ;
                            updateOscillator(2,v);
                            break;
                    }
                } finally {
                    // De-activate semaphore
                    cCanAccessCONFIGCLKOUTEN = true;
                }
            }
        }
    }

    /**
     * <b>Class:</b> OSCCONObserver <br>
     * <b>Purpose:</b> Observes and handles the transitions of the implemented SFR memory locations;
     * and dispatches the action to modify the other dependent SFR-s to the OSCHandler method (updateOscillator)
     */
    protected class OSCCONObserver implements SFR.SFRObserver
    {
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            if (cCanAccessOSCCON) {
                try {
                    // Activate semaphore
                    cCanAccessOSCCON = false;
                    switch(event) {
                        case SFR_CHANGED: // The only type of transition this peripheral is interested in
                            updateOscillator(0,cSfrOSCCON.read());
                            break;
                    }
                } finally {
                    // De-activate semaphore
                    cCanAccessOSCCON = true;
                }
            }
        }
    }
    protected void updateOscillator( int select, long value ) {
        long field;

        switch( select ) {
            case 0:                          // OSCCON SFR
            	field = ( value >> ( int )cBitNumIRCF ) & cBitMaskIRCF;
                // IRCF values 0 and 1 map to LF, 2 and 4 to 7 map to MF, and 3 or any value of 8
                // or more maps to HF; for example IRCF 3 gives HF and IRCF 5 gives MF.
                cInternalFrequency = field < 2 ? OSCA_INTERNAL_LF : field < 8 && field != 3 ? OSCA_INTERNAL_MF : OSCA_INTERNAL_HF;
            	field = ( value >> ( int )cBitNumSCS ) & cBitMaskSCS;
            	// SCS 2 or 3 selects the internal oscillator, 1 selects Timer1, and 0 follows the
            	// FOSC config setting.
            	cSystemClockSelect = field >= 2 ? OSCA_SCS_INTERNAL : field == 1 ? OSCA_SCS_TIMER1 : OSCA_SCS_FOSC;
                break;
            case 1:                          // CONFIG FOSC
            	// The raw config value is stored as it is, so it is compared directly against the
            	// OSCA_FOSC_ codes.
            	cOscillatorSelect = (int)value;
            	break;
            case 2:                          // CONFIG CLKOUTEN (active low)
                // CLKOUTEN is active low, so only a value of 0 enables the clock output.
                cClkOutEnabled = ( value == 0 ) ? true : false;
            	break;
        }
        // Pin ownership is updated before the status bits, and both run after every change of any
        // of the three sources, so pins and OSCSTAT always reflect the latest combined state.
        updatePinOwnership();
        updateStatusBits();
    }

    protected void updateStatusBits() {
        // Bit 7 of OSCSTAT is carried over from the current value; every other bit is rebuilt from
        // scratch on each update.
        long status = cSfrOSCSTAT.read() & 0x80; // Keep constant bits
        // With SCS at 0 the primary source is whatever FOSC selects, so FOSC set to INTOSC also
        // counts as running from the internal oscillator.
        if ((cSystemClockSelect == OSCA_SCS_INTERNAL) ||
                (cSystemClockSelect == OSCA_SCS_FOSC && cOscillatorSelect == OSCA_FOSC_INTOSC))
        {
            // Internal oscillator drives the system clock: report its status bits
            switch( cInternalFrequency )
            {
                case OSCA_INTERNAL_LF:
                    status |= OSCA_STAT_LFIOFR;
                    break;
                case OSCA_INTERNAL_MF:
                    // A detail string of "0" marks the variant that reports MFIOFR, and PLLR and
                    // HFIOFL in the HF case; other details report only HFIOFR and HFIOFS for HF
                    // and nothing for MF.
                    if (cDetailSelect.equals("0")) {
                        status |= OSCA_STAT_MFIOFR;
                    }
                    break;
                case OSCA_INTERNAL_HF:
                    if (cDetailSelect.equals("0")) {
                        status |= OSCA_STAT_PLLR | OSCA_STAT_HFIOFR | OSCA_STAT_HFIOFL | OSCA_STAT_HFIOFS;
                        break;
                    }
                    status |= OSCA_STAT_HFIOFR | OSCA_STAT_HFIOFS;
                    break;
            }
        } else {
            // External primary oscillator: start-up timer has finished
            if (cSystemClockSelect == OSCA_SCS_FOSC) {
                status |= OSCA_STAT_OSTS;
            }
		}
        cSfrOSCSTAT.write(status);
    }
    protected void updatePinOwnership() {
		// Release CLKOUT(OSC2) if old, allocate if needed
		if((
				((cOscillatorSelect == OSCA_FOSC_INTOSC) ||
				(cOscillatorSelect == OSCA_FOSC_EXTRC) ||
				(cOscillatorSelect == OSCA_FOSC_ECH) ||
				(cOscillatorSelect == OSCA_FOSC_ECM) ||
				(cOscillatorSelect == OSCA_FOSC_ECL)  ||
				((cSystemClockSelect == OSCA_SCS_INTERNAL))
		    ) && cClkOutEnabled) ||
	   	    	(cOscillatorSelect == OSCA_FOSC_LP) ||
	   	    	(cOscillatorSelect == OSCA_FOSC_XT) ||
	   	    	(cOscillatorSelect == OSCA_FOSC_HS) ){
			// The acquired flag keeps ownership from being taken or given back twice when repeated
			// updates land on the same state.
			if(!cPinCLKOUTAcquired) {
				cPinCLKOUTAcquired = true;
				cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
				cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
			}
		} else {
			if( cPinCLKOUTAcquired ) {
				cPinCLKOUTAcquired = false;
				cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
			}
		}
		// Release CLKIN(OSC1) if old, allocate if needed
		if(((cOscillatorSelect == OSCA_FOSC_INTOSC) ||
			(cSystemClockSelect == OSCA_SCS_INTERNAL) ||
			(cSystemClockSelect == OSCA_SCS_TIMER1) )){
			if(cPinCLKINAcquired){;
				cPinCLKINAcquired = false;
				cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
			}
		} else {
			if (!cPinCLKINAcquired) {
				cPinCLKINAcquired = true;
				cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
				cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
			}
		}
		// Release T1OSO(OSC) and T1OSI(OSC) if old, allocate if needed
		if( cSystemClockSelect == OSCA_SCS_TIMER1 ) {
			if( !cPinT1OSAcquired ) {
				cPinT1OSAcquired = true;
				cPinT1OSI.acquireOwnership(cPinT1OSIName);
				cPinT1OSI.setIOState(Pin.IOState.INPUT);
				cPinT1OSO.acquireOwnership(cPinT1OSOName);
				cPinT1OSO.setIOState(Pin.IOState.OUTPUT);
			}
		} else {
			if(cPinT1OSAcquired){
				cPinT1OSAcquired = false;
				cPinT1OSI.releaseOwnership(cPinT1OSIName);
				cPinT1OSO.releaseOwnership(cPinT1OSOName);
			}            
		}

    }
}
