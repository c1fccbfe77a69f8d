package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/******************************************************************************
 Class:
	OSC_Scheme_I

 Description:
	This OSC module simulates oscillator control for devices with the 
	following main oscillator modes:

		FOSC = {INTOSC}
		FOSC = {ECL, ECM, ECH}
******************************************************************************/
@SuppressWarnings("WeakerAccess")
public class OSC_Scheme_I extends PeripheralDefault implements OSCHandlerInterface{

	// oscillator handler definitions
	// OSC supports INTOSC, EC
	public static final long OSCI_FOSC_INTOSC = 0;           // INTOSC
	public static final long OSCI_FOSC_ECL = 1;              // EC, low power
	public static final long OSCI_FOSC_ECM = 2;              // EC, medium power
	public static final long OSCI_FOSC_ECH = 3;              // EC, high power

    // system clock select modes
	public static final int OSCI_SCS_FOSC = 0;               // system clock = FOSC
	public static final int OSCI_SCS_TIMER1 = 1;             // system clock = Timer1
	public static final int OSCI_SCS_INTERNAL = 2;           // system clock = internal oscillator
	
	// internal frequency modes for SFR
	public static final int OSCI_INTERNAL_LF = 0;            // low-frequency internal oscillator
	public static final int OSCI_INTERNAL_HF = 1;            // high-frequency internal oscillator

	// oscillator status bits
	public static final long OSCI_STAT_T1OSCR = 0x80;		 // Timer Oscillator Ready
	public static final long OSCI_STAT_OSTS = 0x20;          // Oscillator Start-Up Timer Time-Out Status
	public static final long OSCI_STAT_HFIOFR = 0x10;        // HFINTOSC is Ready
	public static final long OSCI_STAT_LFIOFR = 0x02;        // LFINTOSC is Ready
	public static final long OSCI_STAT_HFIOFS = 0x01;        // HFINTOSC is Stable

	// simulator reference
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	
	// Utility reference
	protected OSCUtilities cOSCUtilities;
	
	// OSCCON SFR data members
	protected SFR cSfrOSCCON;
	protected long cBitNumIRCF, cBitMaskIRCF;
	protected long cBitNumSCS, cBitMaskSCS;
	
	// OSCSTAT SFR data members
	protected SFR cSfrOSCSTAT;
	
	// CONFIGFOSC data members
	protected Config cCfgCONFIG_FOSC;
	protected Config cCfgCONFIG_CLKOUTEN;
	protected long cBitNumCLKOUTEN, cBitMaskCLKOUTEN;
	protected long cBitNumFOSC, cBitMaskFOSC;
	
	// observers for configuration bit changes
	protected CONFIGFOSCObserver cCONFIGFOSCObserver;
	protected boolean cCanAccessCONFIGFOSC;
	protected CONFIGCLKOUTENObserver cCONFIGCLKOUTENObserver;
	protected boolean cCanAccessCONFIGCLKOUTEN;
	
	// CLKIN (OSC1) data members
	protected Pin cPinCLKIN_OSC1;
	protected String cPinCLKINName;
	protected boolean cPinCLKINAcquired;
	
	// CLKOUT (OSC2) data members
	protected Pin cPinCLKOUT_OSC2;
	protected String cPinCLKOUTName;
	protected boolean cPinCLKOUTAcquired;
	
	// T1OSC data members
	protected Pin cPinT1OSO;
	protected String cPinT1OSOName;
	protected Pin cPinT1OSI;
	protected String cPinT1OSIName;
	protected boolean cPinT1OSAcquired;
	
	// observers for SFR
	protected OSCCONObserver cOSCCONObserver;
	protected boolean cCanAccessOSCCON;
	
	// general data members
	protected int cInternalFrequency;
	protected int cSystemClockSelect;
	protected int cOscillatorSelect;
	protected boolean cClkOutEnabled;
	protected String cDetailSelect;

	/**************************************************************************
	Constructor:
		public OSC_Scheme_I(String name)
	
	Description:
		This routine creates an OSC peripheral.
	**************************************************************************/
	public OSC_Scheme_I(String name)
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
		
		// register SFR observers
		cOSCCONObserver = new OSCCONObserver();
		cCanAccessOSCCON = true;
		cSfrOSCCON = getSFR("OSCCON");
		cSfrOSCCON.addObserver(cOSCCONObserver);
										
		// get SCS field info
		// check for SCS bit or SCS1:SCS0 bits
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("SCS");
		keys.add("SCS0");
		cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", keys);
		// Mask is unadjusted, so it is applied after shifting the register right by cBitNumSCS;
		// the width of 2 covers devices with the two-bit SCS1:SCS0 field as well as a single SCS
		// bit.
		cBitMaskSCS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", keys, true, 2);
								
		// get IRCF field info
		// check for IRCF or IRCF0:IRCF3 bits
		keys.clear();
		keys.add("IRCF");
		keys.add("IRCF0");
		cBitNumIRCF = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", keys);
		// Width 4 covers the IRCF3:IRCF0 layout; the mask is applied after the shift by
		// cBitNumIRCF.
		cBitMaskIRCF = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", keys, true, 4);
		
		// get the OSCSTAT SFR
		cSfrOSCSTAT = getSFR("OSCSTAT");
		
		// register Configbit observers
		cCONFIGFOSCObserver = new CONFIGFOSCObserver();
		cCanAccessCONFIGFOSC = true;
		cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
		cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);
		
		cCONFIGCLKOUTENObserver = new CONFIGCLKOUTENObserver();
		cCanAccessCONFIGCLKOUTEN = true;
		cCfgCONFIG_CLKOUTEN = getConfig("CONFIGCLKOUTEN");
		cCfgCONFIG_CLKOUTEN.addObserver(cCONFIGCLKOUTENObserver);
					
		// get IO pins	
		cPinCLKIN_OSC1 = getPin("CLKIN");
		cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
		cPinCLKINAcquired = false;
		
		cPinCLKOUT_OSC2 = getPin("CLKOUT");
		cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
		cPinCLKOUTAcquired = false;
	
		// Devices without T1OSC pins make these lookups throw, so the pins stay null and the T1OSC
		// block in updatePinOwnership and releaseAll is skipped.
		try
		{
			// get T1OSC pins, only available for some configurations
			cPinT1OSO = getPin("T1OSCOUT");
			cPinT1OSOName = getRealPinNameFromKeyValue("T1OSCOUT");
			cPinT1OSI = getPin("T1OSCIN");
			cPinT1OSIName = getRealPinNameFromKeyValue("T1OSCIN");
		}
		catch (Exception e) 
		{
			cPinT1OSO = null;
			cPinT1OSOName = null;
			cPinT1OSI = null;
			cPinT1OSIName = null;
		}
		cPinT1OSAcquired = false;
		
		// initialize default oscillators 
		cInternalFrequency = OSCI_INTERNAL_HF;  
		cSystemClockSelect = OSCI_SCS_FOSC;
		cOscillatorSelect = (int) OSCI_FOSC_ECH;
		cClkOutEnabled = false;
	}
	
	/**
	 * Detaches observers and releases only pins this object currently holds, tracked by the
	 * acquired flags, so it can be called whatever state the oscillator is in.
	 */
	public void releaseAll()
	{					
		// remove all observers
		if( cSfrOSCCON != null )
			cSfrOSCCON.removeObserver(cOSCCONObserver);
		if( cCfgCONFIG_FOSC != null )
			cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
		if( cCfgCONFIG_CLKOUTEN != null )
			cCfgCONFIG_CLKOUTEN.removeObserver(cCONFIGCLKOUTENObserver);
		
		// release ownership of any used pins
		if( cPinCLKOUTAcquired && cPinCLKOUT_OSC2 != null )
			cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
		if( cPinCLKINAcquired && cPinCLKIN_OSC1 != null )
			cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
		// Both T1OSC pins are acquired and released together under one flag, so both must be
		// present.
		if( cPinT1OSAcquired && cPinT1OSI != null && cPinT1OSO != null)
		{
			cPinT1OSI.releaseOwnership(cPinT1OSIName);
			cPinT1OSO.releaseOwnership(cPinT1OSOName);
		}
	}																														

	protected class CONFIGFOSCObserver implements Config.ConfigObserver
	{
		public void update(Config.ConfigObserver.ConfigEvent event)
		{
			if( cCanAccessCONFIGFOSC )
			{
				try
				{
					// Cleared before updateOscillator so that the OSCSTAT write and pin changes it
					// makes cannot re-enter this observer; finally restores it even if the update
					// throws.
					cCanAccessCONFIGFOSC = false;
					
					switch (event)
					{
						case CONFIG_CHANGED:
							// get the configuration
							long value = cCfgCONFIG_FOSC.get();
							
							// Get the selected oscillator configuration
							updateOscillator(1, value);
											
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
	
	protected class CONFIGCLKOUTENObserver implements Config.ConfigObserver
	{
		public void update(Config.ConfigObserver.ConfigEvent event)
		{
			if( cCanAccessCONFIGCLKOUTEN )
			{
				try
				{
					// Same re-entry guard as the FOSC observer, restored in finally.
					cCanAccessCONFIGCLKOUTEN = false;
					
					switch (event)
					{
						case CONFIG_CHANGED:
							// get the configuration
							long value = cCfgCONFIG_CLKOUTEN.get();
											
							// update configuration
							updateOscillator(2,  value);
										
							break;
						default:
							break;
					}
				}
				finally
				{
					cCanAccessCONFIGCLKOUTEN = true;
				}
			}
		}
	}

	protected class OSCCONObserver implements SFR.SFRObserver
	{	
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
		{
			if( cCanAccessOSCCON )
			{
				try
				{
					// Guards against re-entry while updateOscillator runs; OSCCON itself is not
					// written there, but pin and status changes may still notify.
					cCanAccessOSCCON = false;
					 
					switch (event)
					{
						case SFR_CHANGED:	
							// update state to match new SFR configuration
							updateOscillator(0, cSfrOSCCON.read());
							break;	
						default:
							break;	
					}
				}
				finally
				{
					cCanAccessOSCCON = true;
				}
			}
		}	
	}	

	// handle changes in oscillator state
	// select: 0 = OSCCON SFR, 1 = FOSC configuration, 2 = CLKOUTEN configuration
	protected void updateOscillator(int select, long value)
	{
		// update oscillator state
		switch (select)
		{
			case 0:
				// update internal frequency select mode (IRCF)
				long field = (value >> cBitNumIRCF) & cBitMaskIRCF;
				// IRCF field values 0 and 1 count as the low-frequency oscillator, anything from 2
				// up as high-frequency; e.g. a 4-bit IRCF of 0b0111 gives 7, so HF.
				cInternalFrequency = (field < 2) ? OSCI_INTERNAL_LF : OSCI_INTERNAL_HF;
				
				// update system clock select (SCS)
				field = (value >> cBitNumSCS) & cBitMaskSCS;
				// SCS values 2 and 3 both select the internal oscillator, so bit 1 alone decides
				// internal versus FOSC or Timer1; e.g. 0b10 and 0b11 both give OSCI_SCS_INTERNAL.
				cSystemClockSelect = (field >= 2) ? OSCI_SCS_INTERNAL : (field == 1) ? OSCI_SCS_TIMER1 : OSCI_SCS_FOSC;
				break;
			case 1:
				// we assume this change is allowed
				cOscillatorSelect = (int)value;
				break;
			case 2:
				// CLKOUTEN is active low
				cClkOutEnabled = (value == 0);
				break;
			default:
				break;
		}
				
		// update pin ownership to match current oscillator configuration
		updatePinOwnership();
			
		// update the OSCSTAT bits to match the current oscillator configuration
		updateStatusBits();
	}
	
	// update the SFR bits to the current state
	protected void updateStatusBits()
	{
		// get the oscillator status register
		long status = cSfrOSCSTAT.read();
		
		// keep only the timer oscillator ready bit
		status &= OSCI_STAT_T1OSCR;
		
		// set specific bits based on current state
		if( (cSystemClockSelect == OSCI_SCS_INTERNAL) || (cSystemClockSelect == OSCI_SCS_FOSC && cOscillatorSelect == OSCI_FOSC_INTOSC) )
		{
			// internal case
			switch (cInternalFrequency)
			{
				// Only the oscillator that IRCF selects reports ready; the other ready bits stay
				// cleared by the mask above.
				case OSCI_INTERNAL_LF:
					status |= (OSCI_STAT_LFIOFR);
					break;
				case OSCI_INTERNAL_HF:
					status |= (OSCI_STAT_HFIOFR | OSCI_STAT_HFIOFS);
					break;
				default:
					break;
			}
		}
		else if( cSystemClockSelect == OSCI_SCS_FOSC && cOscillatorSelect != OSCI_FOSC_INTOSC )
		{
			// external oscillator
			status |= (OSCI_STAT_OSTS);
		}
				
		// update OSCSTAT SFR
		cSfrOSCSTAT.write(status);
	}
	
	// make sure all used pins are in the correct state to support the selected oscillator and timer1 mode
	protected void updatePinOwnership()
	{
		// make sure all used pins are acquired and set to the appropriate IO state
		
		// CLKOUT (OSC2)
		if( cClkOutEnabled )
		{
			// acquire ownership of CLKOUT
			if( !cPinCLKOUTAcquired )
			{
				// Flag is set before acquiring so it matches the ownership state that releaseAll
				// will undo.
				cPinCLKOUTAcquired = true;
				cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
				cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
			}
		}
		else
		{
			if( cPinCLKOUTAcquired )
			{
				cPinCLKOUTAcquired = false;
				cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
			}
		}
		
		// CLKIN (OSC1)
		// release CLKIN for INTOSC, otherwise acquire it
		if( cOscillatorSelect == OSCI_FOSC_INTOSC )
		{
			if( cPinCLKINAcquired )
			{
				cPinCLKINAcquired = false;
				cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
			}
		}
		else
		{
			if( !cPinCLKINAcquired )
			{
				cPinCLKINAcquired = true;
				cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
				cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
			}
		}
		
		// for devices that support T1OSC
		if( cPinT1OSI != null && cPinT1OSO != null)
		{
			// acquire ownership of T1OSC pins
			if( cSystemClockSelect == OSCI_SCS_TIMER1 )
			{
				// Timer1 as system clock needs T1OSI as input and T1OSO as output; any other SCS
				// gives both pins back.
				if( !cPinT1OSAcquired )
				{
					cPinT1OSAcquired = true;
					cPinT1OSI.acquireOwnership(cPinT1OSIName);
					cPinT1OSI.setIOState(Pin.IOState.INPUT);
					cPinT1OSO.acquireOwnership(cPinT1OSOName);
					cPinT1OSO.setIOState(Pin.IOState.OUTPUT);
				}
			}
			else
			{
				if( cPinT1OSAcquired )
				{
					cPinT1OSAcquired = false;
					cPinT1OSI.releaseOwnership(cPinT1OSIName);
					cPinT1OSO.releaseOwnership(cPinT1OSOName);
				}
			}
		}
	}
}
