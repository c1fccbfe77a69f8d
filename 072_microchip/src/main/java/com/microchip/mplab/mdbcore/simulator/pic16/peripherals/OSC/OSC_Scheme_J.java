package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/******************************************************************************
 Class:
 	OSC_Scheme_J

 Description:
 	This OSC module simulates oscillator control for devices with the 
 	following main oscillator modes:
 	
		FOSC = {LP, XT, HS, RC, RCIO, INTOSC, INTOSCIO, ECIO}
		
 Remarks:
 	Some oscillator modes support a clock available on the CLKOUT/OSC2 pin of the
 	device.  Often the CLKOUT available option is controlled by a configuration bit.
 	To keep the implementation simple this peripheral module will allow CLKOUT
 	output for all allowed modes without tracking the configuration bit.
 	
******************************************************************************/
@SuppressWarnings("WeakerAccess")
public class OSC_Scheme_J extends PeripheralDefault implements OSCHandlerInterface{

	// oscillator handler definitions
	// OSC supports LP, XT, HS, RC, RCIO, ECIO, INTOSC and INTOSCIO
	public static final long OSCJ_FOSC_LP = 0;                     // LP oscillator, crystal circuit connected to OSC1 and OSC2
	public static final long OSCJ_FOSC_XT = 1;                     // XT oscillator, crystal circuit connected to OSC1 and OSC2
	public static final long OSCJ_FOSC_HS = 2;                     // HS oscillator, crystal circuit connected to OSC1 and OSC2
	public static final long OSCJ_FOSC_ECIO = 3;          		   // External clock, CLKIN is input, OSC2 is I/O
	public static final long OSCJ_FOSC_INTOSCIO = 4;               // INTOSC, OSC1 and OSC2 pins are input/output
	public static final long OSCJ_FOSC_INTOSC = 5;                 // INTOSC, OSC1 is I/O, OSC2 is CLKOUT
	public static final long OSCJ_FOSC_RCIO = 6;                   // RC oscillator with external resistor, CLKIN is input, OSC2 is I/O
	public static final long OSCJ_FOSC_RC = 7;    		           // RC oscillator with external resistor, OSC1 is input, CLKOUT is output
	
	// oscillator status bits
	public static final long OSCJ_STAT_ICSS = 0x04;                // Internal Oscillator Stable Status
	public static final long OSCJ_STAT_ICSL = 0x08;                // Internal Oscillator is Ready

	// simulator reference
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	
	// Utility reference
	protected OSCUtilities cOSCUtilities;
	
	// OSCCON SFR data members
	protected SFR cSfrOSCCON;
	protected long cBitNumICSS, cBitMaskICSS;
	protected long cBitNumICSL, cBitMaskICSL;
		
	// CONFIGFOSC data members
	protected Config cCfgCONFIG_FOSC;
	
	// observers for configuration bit changes
	protected CONFIGFOSCObserver cCONFIGFOSCObserver;
	protected boolean cCanAccessCONFIGFOSC;
	
	// CLKIN (OSC1) data members
	protected Pin cPinCLKIN_OSC1;
	protected String cPinCLKINName;
	protected boolean cPinCLKINAcquired;
	
	// CLKOUT (OSC2) data members
	protected Pin cPinCLKOUT_OSC2;
	protected String cPinCLKOUTName;
	protected boolean cPinCLKOUTAcquired;
	
	// general data members
	protected int cOscillatorSelect;
	protected String cDetailSelect;

	/**************************************************************************
	Constructor:
		public OSC_Scheme_J(String name)
	
	Description:
		This routine creates an OSC peripheral.
	**************************************************************************/
	public OSC_Scheme_J(String name)
	{
		// construct the base PeripheralDefault object
		super(name);
	}
	
	/**************************************************************************
	Function:
		public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc peripheralDescription)
	
	Description:
		OSC peripheral initialization.
	
	Parameters:
		dStore							- reference to the simulator dataStore
		peripheralDescription			- description of this peripheral
	**************************************************************************/
	@Override
	public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc peripheralDescription)
	{
		super.init(dStore, peripheralDescription);
		cDataStore = dStore;
		cPeriphDesc = peripheralDescription;
	}

	 @Override
	 public void configure(String detail)
	{
		 // create an OSC utility object
		 cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc); 
		 
		 // store input
		 cDetailSelect = detail.substring(0);
		 					
		 // get OSCCON SFR
		 cSfrOSCCON = getSFR("OSCCON");
		
		 // check for ICSS bit
		 ArrayList<String> keys = new ArrayList<String>();
		 keys.add("ICSS");
		 cBitNumICSS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", keys);
		 // Single-bit fields, so width 1; the masks are unshifted, and updateStatusBits moves
		 // them to these bit positions.
		 cBitMaskICSS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", keys, true, 1);
		
		 // check for ICSL bit
		 keys.clear();
		 keys.add("ICSL");
		 cBitNumICSL = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", keys);
		 cBitMaskICSL = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", keys, true, 1);
		
		// register Configbit observers
		cCONFIGFOSCObserver = new CONFIGFOSCObserver();
		cCanAccessCONFIGFOSC = true;
		cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
		cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);
					
		// get IO pins
		cPinCLKIN_OSC1 = getPin("CLKIN");
		cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
		cPinCLKINAcquired = false;
		
		cPinCLKOUT_OSC2 = getPin("CLKOUT");
		cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
		cPinCLKOUTAcquired = false;
	
		// initialize default oscillator 
		cOscillatorSelect = (int) OSCJ_FOSC_RC;
	}

	/**
	 * Only the FOSC observer is registered in this scheme, so it is the only one removed; pins are
	 * released only if currently held.
	 */
	public void releaseAll()
	{								
		// remove all observers
		if( cCfgCONFIG_FOSC != null )
			cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
		
		// release ownership of any used pins
		if( cPinCLKOUTAcquired && cPinCLKOUT_OSC2 != null )
			cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
		if( cPinCLKINAcquired && cPinCLKIN_OSC1 != null )
			cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
	}

	protected class CONFIGFOSCObserver implements Config.ConfigObserver
	{
		public void update(Config.ConfigObserver.ConfigEvent event)
		{
			if( cCanAccessCONFIGFOSC )
			{
				try
				{
					// Cleared before the update so that changes made from it cannot re-enter this
					// observer; finally always restores it.
					cCanAccessCONFIGFOSC = false;
					switch (event)
					{
						case CONFIG_CHANGED:
							// Get the selected oscillator configuration
							updateOscillator(1, cCfgCONFIG_FOSC.get());
							break;
						default:
							break;
					}
				}
				finally
				{
					cCanAccessCONFIGFOSC = true;
				}
			}
		}
	}
	
	// handle changes in oscillator state
	// select: 1 = FOSC configuration
	protected void updateOscillator(int select, long value)
	{
		// update oscillator state
		switch (select)
		{
			case 1:
				// we assume this change is allowed
				cOscillatorSelect = (int)value;
				break;
			default:
				break;
		}
				
		// update pin ownership to match current oscillator configuration
		updatePinOwnership();
			
		// update the OSCCON bits to match the current oscillator configuration
		updateStatusBits();
	}
	
	// update the SFR bits to the current state
	protected void updateStatusBits()
	{
		// get the oscillator config register
		long status = cSfrOSCCON.read();
		long statusBits = (cBitMaskICSS << cBitNumICSS) | (cBitMaskICSL << cBitNumICSL);
		
		// keep the low byte and clear the status bits
		status &= 0xFFL & ~statusBits;
		
		// set specific bits based on current state
		if( cOscillatorSelect == OSCJ_FOSC_INTOSCIO || cOscillatorSelect == OSCJ_FOSC_INTOSC)
		{
			status |= statusBits;
		}
		
		// update SFR
		cSfrOSCCON.write(status);
	}
	
	// make sure all used pins are in the correct state to support the selected oscillator
	protected void updatePinOwnership()
	{
		// make sure all used pins are acquired and set to the appropriate IO state
		
		// CLKOUT
		if( cOscillatorSelect == OSCJ_FOSC_ECIO || cOscillatorSelect == OSCJ_FOSC_INTOSCIO || cOscillatorSelect == OSCJ_FOSC_RCIO )
		{
			// CLKOUT is not supported
			if( cPinCLKOUTAcquired )
			{
				cPinCLKOUTAcquired = false;
				cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
			}
		}
		else
		{
			// acquire ownership of CLKOUT
			if( !cPinCLKOUTAcquired )
			{
				cPinCLKOUTAcquired = true;
				cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
				cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
			}
		}
		
		// CLKIN  
		if( cOscillatorSelect == OSCJ_FOSC_INTOSCIO || cOscillatorSelect == OSCJ_FOSC_INTOSC )
		{
			// CLKIN is not supported, OSC1 is I/O
			if( cPinCLKINAcquired )
			{
				cPinCLKINAcquired = false;
				cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
			}
		}
		else
		{
			// acquire ownership of CLKIN, this mode is allowed
			if( !cPinCLKINAcquired )
			{
				cPinCLKINAcquired = true;
				cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
				cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
			}
		}
	}
}
