package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * Drives one comparator's output bit from its COMPxCON state and the two analog input values, and
 * passes changes along the feedFrom and feedTo chains.
 */
public class ComparatorCoreHandler implements ComparatorIntermoduleInterface
{
	//Datastore and processor objects
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	
	protected PeripheralDefault cPeriphDefault;
	//Configuration of the comparator this handler handles
	protected ComparatorConfiguration cCompConfig;
	
	//COMPxCON observer for the CMCON bit SFR
	protected COMPCONObserver cCOMPxCONObserver;
	
	/*Used to avoid the deadloop when the process updates the state
	  of a comparator, while the comparator proceeds to update the
	  compxcon sfr*/
	protected boolean cCanAccessCOMPCON;
	
	//These SFRs get managed by this controller
	protected SFR cSfrCMCON;
	protected SFR cSfrCOUT;
	protected SFR cSfrMCOUT;
	
	//These SFR bit fields get managed by this controller
	protected long cBitNumCxON;
	protected long cBitMaskCxON;
	//Some cores can be turned off if these specific values are entered
	protected ArrayList<Long> cCxONOffValues;
	
	protected long cBitNumCxOUT;
	protected long cBitMaskCxOUT;
	
	protected long cBitNumCxPOL;
	protected long cBitMaskCxPOL;
	
	protected long cBitNumMCxOUT;
	protected long cBitMaskMCxOUT;
	
	//Used to issue the update events
	protected ComparatorUpdateEvent cCompUpdateEvent;
	
	//These are the feedFrom and feedTo lists. Duplicates are not checked
	protected ArrayList<ComparatorIntermoduleInterface> cFeedFrom;
	protected ArrayList<ComparatorIntermoduleInterface> cFeedTo;
	
	protected boolean cLastSetBit;
	//Enabled state at the time of the last output feed
	protected boolean cLasEnabledState;
	
	protected boolean cCMEnabled;
	protected boolean cCMOutputInverted;
	
	protected double cVINmPinValue;
	protected double cVINpRefPinValue;
	
	//If this is set to false the component will not proceed to
	//internal update
	protected boolean cInternalProceed;
	
	public ComparatorCoreHandler (SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc, PeripheralDefault pDef)
	{
		cDataStore 					= dStore;
		cPeriphDesc 				= pDesc;
		cPeriphDefault				= pDef;
		cCMEnabled 					= false;
		cCMOutputInverted 			= false;
		cVINmPinValue 				= 0.0;
		cVINpRefPinValue 			= 0.0;
		cLastSetBit					= false;
		cCanAccessCOMPCON 			= true;
		cInternalProceed			= true;
		cLasEnabledState			= false;
	}
	
	/**
	 * Reacts to writes of COMPxCON by re-reading it and running an update; the flag is cleared for
	 * the duration so updates triggered from inside cannot re-enter this observer.
	 */
	protected class COMPCONObserver implements SFR.SFRObserver
	{
		@Override
		public void update (SFR generator, SFREvent event, SFREventSource source)
		{ //If the generator of the update is module's specific code, don't continue or you'll fall into a deadloop
			if (cCanAccessCOMPCON == true && cInternalProceed == true)
			{
				try
				{
					cCanAccessCOMPCON = false;
					switch (event)
					{
						case SFR_CHANGED :
							cCompUpdateEvent.cEventType = 0;
							cCompUpdateEvent.cSfrValue = cSfrCMCON.read();
							updateComparatorComponent(cCompUpdateEvent,false);
							break;
						default :
							break;
					}
				} finally
				{
					// Restored in finally so an exception in the update does not leave the
					// observer permanently disabled.
					cCanAccessCOMPCON = true;
				}
			}
		}
	}
	
	@Override
	public void initializeComparatorComponent (ComparatorConfiguration compConfig,
	ArrayList<ComparatorIntermoduleInterface> feedFrom, ArrayList<ComparatorIntermoduleInterface> feedTo,
	boolean internalUpdate)
	{
		cCompConfig = compConfig;
		cFeedFrom = feedFrom;
		cFeedTo = feedTo;
		
		//The bit field names differ depending on which core the comparator has got
		
		//Constants - compxon, compxout, compxpol, mcxout
		String CXON = "C" + cCompConfig.cCompNumber + "ON";
		String CXOUT = "C" + cCompConfig.cCompNumber + "OUT";
		String CXPOL = "C" + cCompConfig.cCompNumber + "POL";
		String MCXOUT = "MC" + cCompConfig.cCompNumber + "OUT";
		
		//A comparator is turned off when its -ON bit field holds one of these values
		cCxONOffValues = new ArrayList<Long>();
		cCxONOffValues.add(0L); //Most everybody can be turned off using 0
		switch (cCompConfig.cCompCore)
		{
			case ComparatorConfiguration.COMP_SELECTION_C:
				CXON = "CMON";
				CXOUT = "COUT";
				CXPOL = "CMPOL";
				// This placeholder name matches no field, so the lookups below end up marking that
				// field as absent.
				MCXOUT = "DOESNOTEXIST";
				break;
				
			case ComparatorConfiguration.COMP_SELECTION_D:
				CXON = "CM";
				CXOUT = "COUT";
				CXPOL = "CPOL";
				MCXOUT = "DOESNOTEXIST";
				cCxONOffValues.add(7L);
				break;
			
			case ComparatorConfiguration.COMP_SELECTION_E1:
			case ComparatorConfiguration.COMP_SELECTION_L:
				CXON = "CM";
				CXOUT = "COUT";
				CXPOL = "CINV";
				MCXOUT = "DOESNOTEXIST";
				cCxONOffValues.add(7L);
				break;
			
			case ComparatorConfiguration.COMP_SELECTION_E2:
			case ComparatorConfiguration.COMP_SELECTION_E3:
			case ComparatorConfiguration.COMP_SELECTION_F:
				CXON = "CM";
				CXOUT = "C" + cCompConfig.cCompNumber + "OUT";
				CXPOL = "C" + cCompConfig.cCompNumber + "INV";
				MCXOUT = "DOESNOTEXIST";
				cCxONOffValues.add(7L);
				// For these cores a value of 5 in the CM field also turns comparator 1 off, in
				// addition to 0 and 7.
				if (cCompConfig.cCompNumber == 1)
				{
					cCxONOffValues.add(5L);
				}
				break;
			
			case ComparatorConfiguration.COMP_SELECTION_G:
				CXON = "CM";
				CXOUT = "C" + cCompConfig.cCompNumber + "OUT";
				CXPOL = "DOESNOTEXIST";
				MCXOUT = "DOESNOTEXIST";
				cCxONOffValues.add(7L);
				if (cCompConfig.cCompNumber == 1)
				{
					cCxONOffValues.add(5L);
				}
				break;
				
			case ComparatorConfiguration.COMP_SELECTION_P:
				CXON = "CM";
				CXOUT = "C" + cCompConfig.cCompNumber + "OUT";
				CXPOL = "C" + cCompConfig.cCompNumber + "INV";
				MCXOUT = "DOESNOTEXIST";
				cCxONOffValues.add(7L);
				// For this core only comparator 2 is also off when CM holds 1.
				if (cCompConfig.cCompNumber == 2)
				{
					cCxONOffValues.add(1L);
				}
				break;
				
			case ComparatorConfiguration.COMP_SELECTION_S:
				CXON = "CMPON";
				CXOUT = "CMPOUT";
				CXPOL = "POL";
				MCXOUT = "DOESNOTEXIST";
				break;
				
			case ComparatorConfiguration.COMP_SELECTION_T:
				CXON = "C" + cCompConfig.cCompNumber + "ON";
				CXOUT = "C" + cCompConfig.cCompNumber + "OUT";
				CXPOL = "C" + cCompConfig.cCompNumber + "POL";
				MCXOUT = "DOESNOTEXIST";
				break;
				
			default:
				break;
		}
		
		cSfrCMCON = cCompConfig.getSFRFromKey("COMPXCON");								
		
		//Register the COMPxCON change observer:
		cCOMPxCONObserver = new COMPCONObserver();
		// Registered before the bit positions and the update event are set; a COMPxCON change
		// during the rest of this method would reach an uninitialised handler.
		cSfrCMCON.addObserver(cCOMPxCONObserver);
		
		//Now that we can access the COMP(x)CON, allow accessing it
		//(aka remove the deadloop potential)
		cCanAccessCOMPCON = true;
		
		//Find the sfr related to the CxOUTCON
		cSfrCOUT = cCompConfig.getSFRFromKey("CXOUTCON");
		//Find the sfr related to the MCXOUT, careful. This might not exist in some
		//of the module configuration files
		try
		{
			// The lookup returns null for an unknown key; the catch also covers an empty pattern
			// match, which throws from get(0).
			cSfrMCOUT = cCompConfig.getSFRFromKey("MCXOUT");
		} catch (Exception e)
		{
			cSfrMCOUT = null;
		}
		
		//For core C a missing field is retried once with the C1 prefixed name
		int f = 0;
		while (f < 2)
		{
			try
			{
				//Find the bitfield for the CxON field in COMPxCON
				cBitNumCxON = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXON);		
				//fetch the mask of that specific bitfield
				cBitMaskCxON = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXON);	
				f = 5;
			}
			catch (Exception e)
			{
				if (f == 0 && cCompConfig.cCompCore == 4)
				{
					CXON = "C1ON";
					f = 1;
					continue;
				}
				// On a second failure the bit number and mask keep their previous values.
				f = 5;
			}
		}
		
		f = 0;
		while (f < 2)
		{
			try
			{
				//Find the bitfield for the CxOUT field in COMPxCON
				cBitNumCxOUT = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXOUT);			
				//fetch the mask of that specific bitfield
				cBitMaskCxOUT = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXOUT);		
				f = 5;
			}
			catch (Exception e)
			{
				if (f == 0 && cCompConfig.cCompCore == 4)
				{
					CXOUT = "C1OUT";
					f = 1;
					continue;
				}
				f = 5;
			}
		}
		
		f = 0;
		while (f < 2)
		{
			try
			{
				//Find the bitfield for the CxPOL field in COMPxCON
				cBitNumCxPOL = cCompConfig.getFieldBitNumberFromKeys("COMPXCON", CXPOL);		
				//fetch the mask of that specific bitfield
				cBitMaskCxPOL = cCompConfig.getFieldBitMaskFromKeys("COMPXCON", CXPOL);
				f = 5;
			}
			catch (Exception e)
			{
				if (f == 0 && cCompConfig.cCompCore == 4)
				{
					CXPOL = "C1POL";
					f = 1;
					continue;
				}
				// -1 marks the polarity bit as absent so the update code skips reading it.
				cBitNumCxPOL = -1;
				cBitMaskCxPOL = -1;
				f = 5;
			}
		}
		
		//If the pointed mcxout register is not null
		if (cSfrMCOUT != null)
		{
			//A missing field is retried once with the MCOUTx name
			f = 0;
			while (f < 2)
			{
				try
				{
					//Find the bitfield for the MCxOUT field in MCxOUT
					cBitNumMCxOUT = cCompConfig.getFieldBitNumberFromKeys("MCXOUT", MCXOUT);
					//fetch the mask of that specific bitfield
					cBitMaskMCxOUT = cCompConfig.getFieldBitMaskFromKeys("MCXOUT", MCXOUT);
					f = 5;
				} catch (Exception e)
				{
					if (f == 0)
					{
						MCXOUT = "MCOUT" + cCompConfig.cCompNumber;
						f = 1;
						continue;
					}
					f = 5;
					cBitNumMCxOUT = -1;
					cBitMaskMCxOUT = -1;
				}
			}
		} else
		{
			cBitNumMCxOUT = -1;
			cBitMaskMCxOUT = -1;
		}
		
		cCompUpdateEvent = new ComparatorUpdateEvent();
	}
	
	@Override
	public void removeComparatorComponent (ComparatorConfiguration compConfig)
	{
		
	}
	
	@Override
	public void updateComparatorComponent (ComparatorUpdateEvent compUpdateEvent, boolean internalUpdate)
	{
		if (cCompConfig.getGateReference().getState() == ComparatorGate.COMPGATE_STATE_CLOSED)
		{
			return;
		}
		//Start from the last output value
		boolean setBit = cLastSetBit;
		switch (compUpdateEvent.cEventType)
		{
			case 0:
				//A change of COMPxCON: refresh the enabled and polarity state
				
				//First update our status whether the comparator is enabled or not
				long cmcon = (compUpdateEvent.cSfrValue & cBitMaskCxON) >>> cBitNumCxON;
				
				cCMEnabled = !(cCxONOffValues.contains(cmcon));
				
				//The polarity bit doesn't always exist
				if (cBitNumCxPOL != -1)
				{
					cCMOutputInverted = cSfrCMCON.isBitSet(cBitNumCxPOL);
				}
				
				//Pass the SFR change on to the comparators this one is fed from,
				//as an internal update to avoid the deadloop
				for (ComparatorIntermoduleInterface f : cFeedFrom)
				{
					ComparatorUpdateEvent cue = new ComparatorUpdateEvent(cCompConfig.cCompNumber,0,
					compUpdateEvent.cSfrValue);
					f.updateComparatorComponent(cue,true);
				}
				
				break;
				
			case 2:
				cVINmPinValue = compUpdateEvent.cPinAnalogValue;
				break;
				
			case 3:
				cVINpRefPinValue = compUpdateEvent.cPinAnalogValue;
				break;
			default :
				break;
		}
		
		//General comparator update event
		//if it's not a simulator update method initiated by the comparator code itself - then proceed:
		if (internalUpdate == false && cInternalProceed == true)
		{
			//Check the state of our comparator and based on that
			//assign the output and reverse the bit
			if (cCMEnabled)
			{
				setBit = false;
				if (cCMOutputInverted)
				{
					if (cVINpRefPinValue < cVINmPinValue)
					{
						setBit = true;
					}
				}
				else
				{
					if (cVINpRefPinValue > cVINmPinValue)
					{
						setBit = true;
					}
				}
			}
			
			// The gate closed around the privileged writes makes this comparator ignore update
			// events they cause.
			cInternalProceed = false;
			
			//Stop the update procedure.
			cCompConfig.getGateReference ().setState(ComparatorGate.COMPGATE_STATE_CLOSED);
			
			if (setBit)
			{
				cSfrCOUT.privilegedSetBit(cBitNumCxOUT);
				if (cSfrMCOUT != null && cBitNumMCxOUT != -1)
				{
					cSfrMCOUT.privilegedSetBit(cBitNumMCxOUT);
				}
		
			} else
			{
				cSfrCOUT.privilegedClearBit(cBitNumCxOUT);
				if (cSfrMCOUT != null && cBitNumMCxOUT != -1)
				{
					cSfrMCOUT.privilegedClearBit(cBitNumMCxOUT);
				}
			}
			
			//Proceed with the update procedure.
			cCompConfig.getGateReference ().setState(ComparatorGate.COMPGATE_STATE_OPENED);
			
			//If the comparator is or was enabled, feed the output to
			//the following comparators
			if (cCMEnabled || cLasEnabledState)
			{
				for (ComparatorIntermoduleInterface f : cFeedTo)
				{
					// Event type 10 carries the output bit; this handler's own switch ignores it,
					// so only other implementations react to it.
					ComparatorUpdateEvent cue = new ComparatorUpdateEvent(cCompConfig.cCompNumber,10,setBit);
					cue.cSfrValue = cCompUpdateEvent.cSfrValue;
					f.updateComparatorComponent(cue,internalUpdate);
				}
				cLasEnabledState = cCMEnabled;
			}
			
			//If the setBit is different from the lastSetBit remember it
			if (setBit != cLastSetBit)
			{
				cLastSetBit = setBit;
			}
			
			cInternalProceed = true;
		}
		
	}
}
