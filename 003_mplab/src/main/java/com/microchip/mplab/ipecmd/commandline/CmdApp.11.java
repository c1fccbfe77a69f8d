package com.microchip.mplab.ipecmd.commandline;

import com.microchip.mplab.ipecmd.common.SharedData;
import java.util.Arrays;

public class CmdApp {

	private String activeToolSelection = "";
	private SharedData sharedData;
  
  private String m_ICD4_or_PK4_LEDBrightnessValue = "5";
  private String m_ICD4_or_PK4_PGC = "Pull Down";
  private String m_ICD4_or_PK4_PGD = "Pull Down";
  private String m_ICD4_or_PK4_PGCValue = "4.7";
  private String m_ICD4_or_PK4_PGDValue = "4.7";
  private String m_ICD4_or_PK4_Speed = "Max";

  private String m_JTAG_interface = "JTAGComn";
  private String m_Commn_interface = "JTAG";
  private String m_CommSpeedValue = "0.100";

  private String m_ChipEraseType = "ChipEraseAll";

	// Validate Chip erase settings
	private boolean validateChipEraseSettings(String m_ChipEraseType) {
		// Matching is case-sensitive here, unlike the interface names, which are lowercased before
		// matching and storing.
		final String chipErase[] = {"ChipEraseAll","ChipEraseS","ChipEraseNS"};
		boolean found = false;
		found = Arrays.asList(chipErase).stream()
          .anyMatch(x -> x.equals(m_ChipEraseType));
  
		if(found){
					this.m_ChipEraseType = m_ChipEraseType;
		}

		return found;
	}

	/**
	 * This function will validate the user input for Communication speed/interface and assign information into globle variable.
	 * @param inputCommand AT_SPEED / AT_INTERFACE / JTAG_INTERFACE
	 * @param m_CommSpeedValue Speed value or interface name.
	 * @return true if the input was valid and has been assigned
	 */
	private boolean validateAndAssignInterfaceSettings(int inputCommand, String m_CommSpeedValue) {
		final String Commninterface[] = {"isp","jtag","swd","pdi","updi","tpi","hvsp","hvpp"};
		final String JTAGininterface[] = {"2wire","4wire"};
		boolean found = false;
		try{
			if(inputCommand == CommandCodes.AT_INTERFACE)
			{
				// An unknown name leaves the stored interface unchanged and returns false.
				found = Arrays.asList(Commninterface).stream()
						  								.anyMatch(x -> x.equals(m_CommSpeedValue.toLowerCase()));
						
				if(found){
					m_Commn_interface = m_CommSpeedValue.toLowerCase();
				}
			}

			if(inputCommand == CommandCodes.AT_SPEED)
			{
			  // An empty speed for the J32 tool is accepted without storing anything, so the
			  // previous speed value stays in effect.
			  if(activeToolSelection.equalsIgnoreCase("J32") && m_CommSpeedValue.isEmpty()){
			  			return true;
				}
        if (!sharedData.isDouble(m_CommSpeedValue)) {
          sharedData.IPEPrint("Invalid input, value must be numeric");
          return false;
        } else {
          this.m_CommSpeedValue = m_CommSpeedValue;
				  found = true;
        }
			}
			if(inputCommand == CommandCodes.JTAG_INTERFACE)
			{
				found = Arrays.asList(JTAGininterface).stream()
					  								  .anyMatch(x -> x.equals(m_CommSpeedValue.toLowerCase()));
			
				if(found){
					m_JTAG_interface = m_CommSpeedValue.toLowerCase();
				}
			}
		}
		catch(Exception ex)
		{
			return false;
		}
		return found;
	}

	private boolean validateLogLevel(char loglevel)
	{
		boolean result = false;		

		int logvalue = 0;
		// Non-digits give -1 or -2 and letters give 10 or more, so only the digits 0 to 7 pass.
		logvalue = Character.getNumericValue(loglevel);

		if ( logvalue >= 0 && logvalue <= 7) {
			result = true;
		}
		return result;
	}

	private boolean validateLogPath(String logPath){
		boolean result = true;

		return result;
	}

	private boolean validateAndAssignICD4Settings(int inputCommand, String value)
	{
		boolean found = false;
		double val = 0.0;

		try
		{
			if(!sharedData.isDouble(value)){
					sharedData.IPEPrint("Invalid input, value must be numeric");
					return false;
			}else {
					val = Double.parseDouble(value);
			}
			// PGC, PGD and speed share the code range 0 to 2.
			if(inputCommand == CommandCodes.ICD4_PK4_PGC || inputCommand == CommandCodes.ICD4_PK4_PGD || inputCommand == CommandCodes.ICD4_PK4_SPEED)
			{
					if(val < 0 || val > 2){ 
							sharedData.IPEPrint("Invalid input, For PGC & PGD [0=None, 1=PullUp, 2=PullDown ] / Programming Speed [0=Minimum, 1=Medium, 2=Maximum]");
							return false;
					}
			}
			else if(inputCommand == CommandCodes.ICD4_PK4_LED)
			{
					if(val < 1 || val > 10){
							sharedData.IPEPrint("Invalid input, LED Brightness must between 1 to 10");
							return false;
					}
			}
			// Pin values have no range limit and are stored in Double form, so "5" is kept as
			// "5.0".
			if(inputCommand == CommandCodes.ICD4_PK4_PGCV)
			{
					m_ICD4_or_PK4_PGCValue = Double.toString(val);
					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_PGDV)
			{
					m_ICD4_or_PK4_PGDValue = Double.toString(val);
					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_PGC)
			{
					// Only the exact values 0, 1 and 2 change the setting; each maps to a fixed
					// label.
					if(val == 0)
							m_ICD4_or_PK4_PGC = "None";
					else if(val == 1)
							m_ICD4_or_PK4_PGC = "Pull up";
					else if(val == 2)
							m_ICD4_or_PK4_PGC = "Pull down";
					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_PGD)
			{	
					if(val == 0)
							m_ICD4_or_PK4_PGD = "None";
					else if(val == 1)
							m_ICD4_or_PK4_PGD = "Pull up";
					else if(val == 2)
							m_ICD4_or_PK4_PGD = "Pull down";

					return true;
			}
			if(inputCommand == CommandCodes.ICD4_PK4_SPEED)
			{
					if(val == 0)
							m_ICD4_or_PK4_Speed = "Min";
					else if(val == 1)
							m_ICD4_or_PK4_Speed = "Med";
					else if(val == 2)
							m_ICD4_or_PK4_Speed = "Max";

					return true;
			}
            if(inputCommand == CommandCodes.ICD4_PK4_LED)
			{
					// The LED value must be whole-number text: "5.0" passes the numeric check
					// above, but parseInt throws, and the catch returns false.
					m_ICD4_or_PK4_LEDBrightnessValue = Integer.toString(Integer.parseInt(value));
                    found = true;
			}
		}
		catch(Exception ex)
		{
			return false;
		}
		return found;
	}

}
