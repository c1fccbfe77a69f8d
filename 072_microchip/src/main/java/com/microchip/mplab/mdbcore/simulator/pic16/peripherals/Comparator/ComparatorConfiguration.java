package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Per-comparator settings parsed from the first peripheral parameter, a comma-separated pattern
 * read as id, comparator number, core, input, reference input, interrupt and output.
 */
public class ComparatorConfiguration
{
	//Available Input Selections
	public static final int COMP_SELECTION_A  =  0;
	public static final int COMP_SELECTION_B  =  1;
	public static final int COMP_SELECTION_B1 =  2;
	public static final int COMP_SELECTION_B2 =  3;
	public static final int COMP_SELECTION_C  =  4;
	public static final int COMP_SELECTION_D  =  5;
	public static final int COMP_SELECTION_E  =  6;
	public static final int COMP_SELECTION_E1 =  7;
	public static final int COMP_SELECTION_E2 =  8;
	public static final int COMP_SELECTION_E3 =  9;
	public static final int COMP_SELECTION_F  = 10;
	public static final int COMP_SELECTION_G  = 11;
	public static final int COMP_SELECTION_H  = 12;
	public static final int COMP_SELECTION_I  = 13;
	public static final int COMP_SELECTION_J  = 14;
	public static final int COMP_SELECTION_K  = 15;
	public static final int COMP_SELECTION_L  = 16;
	public static final int COMP_SELECTION_M  = 17;
	public static final int COMP_SELECTION_N  = 18;
	public static final int COMP_SELECTION_P  = 19;
	public static final int COMP_SELECTION_Q  = 20;
	public static final int COMP_SELECTION_R  = 21;
	public static final int COMP_SELECTION_S  = 22;
	public static final int COMP_SELECTION_T  = 23;
	public static final int COMP_SELECTION_U  = 24;
	
	/*Strings for selections corresponding to the above numbers.
	  Make sure to change here when adding new selections above*/
	protected static String[] cSelections =
		{"A","B","B1","B2","C","D","E","E1","E2","E3","F","G","H","I","J","K","L","M","N","P","Q","R","S","T","U"};
		
	//DataStore and Processor objects
	public SimulatorDataStore cDataStore;
	public SimulatorDataStore.PeriphDesc cPeriphDesc;
	public Processor cProcessor;

	//Processor Handling objects:
	public PeripheralSet cPeripheralSet;
	public SFRSet cSfrSet;
	public PinSet cPinSet;
	
	//Specific information of this comparator
	public String cCompPerId; //This is the ID
	public int cCompNumber; //This is the comparator number
	public int cCompCore; //Selection of the comparator core
	public int cCompInput; //Selection of the input
	public int cCompRefInput; //Selection of the reference input
	public int cCompInterrupt; //Some comparator might have interrupts on it, but not all
	public int cCompOutput; //If a comparator has an output pin, this comparator will carry it
	
	//Comparator Gate of this specific comparator
	public ComparatorGate cCompGate; 
	
	/**
	 * Throws if the pattern has fewer than two fields or a non-numeric number field, and, for
	 * devices not overridden below, if it has fewer than seven fields.
	 */
	public ComparatorConfiguration (SimulatorDataStore dataStore,SimulatorDataStore.PeriphDesc periphDesc, String perInfo)
	{
		cDataStore = dataStore;
		cPeriphDesc = periphDesc;
		
		cCompGate = new ComparatorGate();
		
		//initialize the objects which will be used when pin SFR stuff is required
		cProcessor = cDataStore.getProcessor();
		cPeripheralSet = cProcessor.getPeripheralSet();
		cSfrSet =  cProcessor.getSFRSet();
		cPinSet = cProcessor.getPinSet();
		
		// This array is replaced by the split result, so its size does not bound the field count.
		String[] pStr = new String[10];
		pStr = cPeriphDesc.getParam(0).getPattern().split(",");
		
		cCompNumber = Integer.parseInt(pStr[1]);  //parse the comparator number
		
		//Some devices do not define the parameters for their comparators,
		//so fixed ones are used for them
		String deviceName = cDataStore.getDeviceName().toLowerCase();
		// Only fields 0 and 2 to 6 are overwritten, so these devices still need a pattern with at
		// least seven fields and a numeric second field.
		if (deviceName.equals ("pic16f87") || deviceName.equals ("pic16f88"))
		{
			if (cCompNumber == 1)
			{
				pStr[0] = "a0"; //compxId
				pStr[2] = "G";  //core
				pStr[3] = "G";  //input
				pStr[4] = "G";  //reference input
				pStr[5] = "G";  //interrupt
				pStr[6] = "G";  //output
			}
			else
			{
				pStr[0] = "b0"; //compxId
				pStr[2] = "G";  //core
				pStr[3] = "G";  //input
				pStr[4] = "G";  //reference input
				pStr[5] = "G";  //interrupt
				pStr[6] = "G";  //output
				
			}
		}
		
		// Unknown selection letters in fields 2 to 6 silently become selection A.
		cCompPerId 			= pStr[0].substring(0); //This is the ID
		cCompCore 			= getSelectionValueFromString(pStr[2]);
		cCompInput 			= getSelectionValueFromString(pStr[3]);
		cCompRefInput 		= getSelectionValueFromString(pStr[4]);
		cCompInterrupt 		= getSelectionValueFromString(pStr[5]);
		cCompOutput 		= getSelectionValueFromString(pStr[6]);	
		
	}
	
	/**
	 * Maps a selection letter to its index in cSelections, ignoring case; "e1" gives 7, and an
	 * unmatched string gives 0, the same as "A".
	 */
	protected static int getSelectionValueFromString(String select)
	{
		int result = 0; //Default first attr - A
		
		select = select.toUpperCase();
		
		for (int i = 0, k = cSelections.length; i < k; i++)
			if (cSelections[i].equals (select))
			{
				result = i;
				break;
			}
			
		return result;
	}
	
	public ComparatorGate getGateReference ()
	{
		return cCompGate;
	}
	
	//for module-specific keys
	public Pin getPinFromKey(String pinKey) 
	{
		Pin retVal = null;
		SimulatorDataStore.PeriphPinDesc pinPeriphPinDesc = cPeriphDesc.getPinWithKey(pinKey);
		
		if (pinPeriphPinDesc != null) 
		{
			// Null is passed on as-is when the key is missing from the peripheral description; a
			// present key whose pattern matches no pin goes to the pin set unchecked.
			retVal = cDataStore.getProcessor().getPinSet().getPin(cDataStore.getPinNameMatchingPattern(pinPeriphPinDesc.getPattern()));
		}
		
		return retVal;
	}
	
	//for module-specific keys
	public String getPinNameFromKeyValue(String pinKey) 
	{
		String pinName = null;
		SimulatorDataStore.PeriphPinDesc pinPeriphPinDesc = cPeriphDesc.getPinWithKey(pinKey);
		
		if (pinPeriphPinDesc != null) 
		{
			pinName = cDataStore.getPinNameMatchingPattern(pinPeriphPinDesc.getPattern());
		}
		
		return pinName;
	}
	
	//Returns the SFR from within the processor that matches the sfr key or match it with the sfr description
	public SFR getSFRFromKey (String sfrKey)
	{
		SFR retVal = null;
		// Returns null for an unknown key; only the first matching SFR description is used.
		SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
		if (sfrPeriphSFRDesc != null)
		{
			SimulatorDataStore.SFRDesc sfrDesc = cDataStore.getSFRsMatchingPattern(
				sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern()).get(0);		
			
			if (sfrDesc != null)
			{
				retVal = cDataStore.getProcessor().getSFRSet().getSFR(sfrDesc.getName());
			}
		}
		
		return retVal;
	}
	
	public SimulatorDataStore.SFRFieldDesc getSFRFieldDescFromKeys (String sfrKey, String fieldName)
	{
		SimulatorDataStore.SFRFieldDesc retVal = null;
		SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
		if (sfrPeriphSFRDesc != null)
		{
			// Unlike the SFR lookup, the field pattern here is the given field name, and only the
			// first match is taken.
			retVal = cDataStore.getSFRFieldsMatchingPattern(
				sfrPeriphSFRDesc.getPattern(), fieldName).get(0);
		}
		
		return retVal;
	}
	
	public long getFieldBitNumberFromKeys (String sfrKey, String bitFieldName)
	{
		// Throws when the key is unknown, since the field description is then null; callers rely
		// on catching this to detect missing fields.
		return getSFRFieldDescFromKeys (sfrKey, bitFieldName).getBit();
	}
	
	public long getFieldBitMaskFromKeys (String sfrKey, String bitFieldName)
	{
		SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys (sfrKey, bitFieldName);
		long bitNum = fieldDesc.getBit();
		// The mask is stored right-aligned and shifted into place; a mask of 0x3 at bit 4 gives
		// 0x30.
		return fieldDesc.getMask() << bitNum;
	}
	
	public long getFieldBitLengthFromKeys (String sfrKey, String bitFieldName)
	{
		SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys (sfrKey, bitFieldName);
		return fieldDesc.getSize();
	}
}
