/*
 * Holds the per-module settings for one CCP peripheral and the helpers that turn text settings and
 * register keys into numbers. The static parsers map short strings to the special event, handling
 * and exclusion constants, and fall back to a default for any string they don't recognise. The
 * constructor stores the settings and finds the bit number of the module's interrupt flag by
 * trying several field names in turn. The instance helpers go from a peripheral key through the
 * data store to a live SFR, a field descriptor, a bit number or a shifted mask.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CCPConfiguration
{
   // Event types
   public static final int       SPECIAL_EVENT_DISABLED              = 0x01;
   /**
    * These values are bit flags: configure() tests them with "&", and getSpecialEventFromValue()
    * can return DISABLED alone, USE_MODE_10 alone, TRIGGER_TIMER alone, or TRIGGER_TIMER together
    * with TRIGGER_AD (0x0C).
    */
   public static final int       SPECIAL_EVENT_USE_MODE_10           = 0x02;
   public static final int       SPECIAL_EVENT_TRIGGER_TIMER         = 0x04;
   public static final int       SPECIAL_EVENT_TRIGGER_AD            = 0x08;
   
   // Enhancement types.
   public static final int       HANDLING_STANDARD                   = 0x00;
   /**
    * Handling levels run from 0 (standard) up to 7 and are what the handling and mode 12 to 15
    * parsers return.
    */
   public static final int       HANDLING_ENHANCED1                  = 0x01;
   public static final int       HANDLING_ENHANCED2                  = 0x02;
   public static final int       HANDLING_ENHANCED3                  = 0x03;
   public static final int       HANDLING_ENHANCED4                  = 0x04;
   public static final int       HANDLING_ENHANCED5                  = 0x05;
   public static final int       HANDLING_ENHANCED6                  = 0x06;
   public static final int       HANDLING_ENHANCED7                  = 0x07;
   
   /**
    * -1 is outside the handling range, and none of the parsers in this class return it.
    */
   public static final int       PWM_MODE_12_NONE                    = -1;
   public static final int       PWM_MODE_12_STANDARD                = HANDLING_STANDARD;
   public static final int       PWM_MODE_12_ENHANCED_1              = HANDLING_ENHANCED1;
   public static final int       PWM_MODE_12_ENHANCED_2              = HANDLING_ENHANCED2;
   public static final int       PWM_MODE_12_ENHANCED_3              = HANDLING_ENHANCED3;
   public static final int       PWM_MODE_12_ENHANCED_4              = HANDLING_ENHANCED4;
   public static final int       PWM_MODE_12_ENHANCED_5              = HANDLING_ENHANCED5;
   public static final int       PWM_MODE_12_ENHANCED_6              = HANDLING_ENHANCED6;
   public static final int       PWM_MODE_12_ENHANCED_7              = HANDLING_ENHANCED7;

   /**
    * For modes 13 to 15 the standard value 0 means "same handling as mode 12" rather than a
    * handling of their own.
    */
   public static final int       PWM_MODE_13_USE_MODE_12             = HANDLING_STANDARD;
   public static final int       PWM_MODE_13_ENHANCED_1              = HANDLING_ENHANCED1;
   public static final int       PWM_MODE_13_ENHANCED_2              = HANDLING_ENHANCED2;
   public static final int       PWM_MODE_13_ENHANCED_3              = HANDLING_ENHANCED3;
   public static final int       PWM_MODE_13_ENHANCED_4              = HANDLING_ENHANCED4;
   public static final int       PWM_MODE_13_ENHANCED_5              = HANDLING_ENHANCED5;
   public static final int       PWM_MODE_13_ENHANCED_6              = HANDLING_ENHANCED6;
   public static final int       PWM_MODE_13_ENHANCED_7              = HANDLING_ENHANCED7;

   public static final int       PWM_MODE_14_USE_MODE_12             = HANDLING_STANDARD;
   public static final int       PWM_MODE_14_ENHANCED_1              = HANDLING_ENHANCED1;
   public static final int       PWM_MODE_14_ENHANCED_2              = HANDLING_ENHANCED2;
   public static final int       PWM_MODE_14_ENHANCED_3              = HANDLING_ENHANCED3;
   public static final int       PWM_MODE_14_ENHANCED_4              = HANDLING_ENHANCED4;
   public static final int       PWM_MODE_14_ENHANCED_5              = HANDLING_ENHANCED5;
   public static final int       PWM_MODE_14_ENHANCED_6              = HANDLING_ENHANCED6;
   public static final int       PWM_MODE_14_ENHANCED_7              = HANDLING_ENHANCED7;

   public static final int       PWM_MODE_15_USE_MODE_12             = HANDLING_STANDARD;
   public static final int       PWM_MODE_15_ENHANCED_1              = HANDLING_ENHANCED1;
   public static final int       PWM_MODE_15_ENHANCED_2              = HANDLING_ENHANCED2;
   public static final int       PWM_MODE_15_ENHANCED_3              = HANDLING_ENHANCED3;
   public static final int       PWM_MODE_15_ENHANCED_4              = HANDLING_ENHANCED4;
   public static final int       PWM_MODE_15_ENHANCED_5              = HANDLING_ENHANCED5;
   public static final int       PWM_MODE_15_ENHANCED_6              = HANDLING_ENHANCED6;
   public static final int       PWM_MODE_15_ENHANCED_7              = HANDLING_ENHANCED7;

   // Mode mask to disable modes
   public static final long      PWM_MODE_EXCLUDE_NONE               = 0x0;
   /**
    * Exclusion mask bit tested in configure(); when set, mode 2 gets no handler and writes
    * selecting it are ignored.
    */
   public static final long      PWM_MODE_EXCLUDE_MODE_2             = 0x2;

   public static final int getHandlingFromValue(String handling)
   {
      int retVal;
      
      // Any string other than "E1" to "E7", including an empty one, yields standard handling; a
      // null argument throws a NullPointerException from equals().
      retVal = HANDLING_STANDARD;
      if (handling.equals("E1"))
         retVal = HANDLING_ENHANCED1;
      else if (handling.equals("E2"))
         retVal = HANDLING_ENHANCED2;
      else if (handling.equals("E3"))
         retVal = HANDLING_ENHANCED3;
      else if (handling.equals("E4"))
         retVal = HANDLING_ENHANCED4;
      else if (handling.equals("E5"))
         retVal = HANDLING_ENHANCED5;
      else if (handling.equals("E6"))
         retVal = HANDLING_ENHANCED6;
      else if (handling.equals("E7"))
         retVal = HANDLING_ENHANCED7;

      return retVal;
   }

   public static final int getSpecialEventFromValue(String specialEvent)
   {
      int retVal;
      
      // Unrecognised strings disable the special event, so mode 0xB then only tears down; "TA"
      // combines both trigger flags into 0x0C.
      retVal = SPECIAL_EVENT_DISABLED;
      if (specialEvent.equals("M"))
         retVal = SPECIAL_EVENT_USE_MODE_10;
      else if (specialEvent.equals("T"))
         retVal = SPECIAL_EVENT_TRIGGER_TIMER;
      else if (specialEvent.equals("TA"))
         retVal = SPECIAL_EVENT_TRIGGER_TIMER|SPECIAL_EVENT_TRIGGER_AD;

      return retVal;
   }

   public static final long getExclusionsFromValue(String exclusions)
   {
      long retVal;
      
      // Only the exact string "2" excludes anything; every other value excludes nothing.
      retVal   = PWM_MODE_EXCLUDE_NONE;
      if (exclusions.equals("2"))
         retVal = PWM_MODE_EXCLUDE_MODE_2;

      return retVal;
   }
   
   
   public static final int getMode12FromValue(String mode)
   {
      int retVal;
      
      // Same mapping as getHandlingFromValue(): "E1" to "E7" give 1 to 7 and everything else gives
      // the standard value 0.
      retVal = PWM_MODE_12_STANDARD;
      if (mode.equals("E1"))
         retVal = PWM_MODE_12_ENHANCED_1;
      else if (mode.equals("E2"))
         retVal = PWM_MODE_12_ENHANCED_2;
      else if (mode.equals("E3"))
         retVal = PWM_MODE_12_ENHANCED_3;
      else if (mode.equals("E4"))
         retVal = PWM_MODE_12_ENHANCED_4;
      else if (mode.equals("E5"))
         retVal = PWM_MODE_12_ENHANCED_5;
      else if (mode.equals("E6"))
         retVal = PWM_MODE_12_ENHANCED_6;
      else if (mode.equals("E7"))
         retVal = PWM_MODE_12_ENHANCED_7;
         return retVal;
   }

   public static final int getMode13FromValue(String mode)
   {
      int retVal;
      
      // Defaults to following mode 12 unless a specific enhanced handling from "E1" to "E7" is
      // given.
      retVal = PWM_MODE_13_USE_MODE_12;
      if (mode.equals("E1"))
         retVal = PWM_MODE_13_ENHANCED_1;
      else if (mode.equals("E2"))
         retVal = PWM_MODE_13_ENHANCED_2;
      else if (mode.equals("E3"))
         retVal = PWM_MODE_13_ENHANCED_3;
      else if (mode.equals("E4"))
         retVal = PWM_MODE_13_ENHANCED_4;
      else if (mode.equals("E5"))
         retVal = PWM_MODE_13_ENHANCED_5;
      else if (mode.equals("E6"))
         retVal = PWM_MODE_13_ENHANCED_6;
      else if (mode.equals("E7"))
         retVal = PWM_MODE_13_ENHANCED_7;
         return retVal;
   }

   public static final int getMode14FromValue(String mode)
   {
      int retVal;
      
      // Same pattern as mode 13: the default 0 means follow mode 12, and "E1" to "E7" give 1 to 7.
      retVal = PWM_MODE_14_USE_MODE_12;
      if (mode.equals("E1"))
         retVal = PWM_MODE_14_ENHANCED_1;
      else if (mode.equals("E2"))
         retVal = PWM_MODE_14_ENHANCED_2;
      else if (mode.equals("E3"))
         retVal = PWM_MODE_14_ENHANCED_3;
      else if (mode.equals("E4"))
         retVal = PWM_MODE_14_ENHANCED_4;
      else if (mode.equals("E5"))
         retVal = PWM_MODE_14_ENHANCED_5;
      else if (mode.equals("E6"))
         retVal = PWM_MODE_14_ENHANCED_6;
      else if (mode.equals("E7"))
         retVal = PWM_MODE_14_ENHANCED_7;
         return retVal;
   }

   public static final int getMode15FromValue(String mode)
   {
      int retVal;
      
      // Same pattern again for mode 15, with the same default to mode 12's handling.
      retVal = PWM_MODE_15_USE_MODE_12;
      if (mode.equals("E1"))
         retVal = PWM_MODE_15_ENHANCED_1;
      else if (mode.equals("E2"))
         retVal = PWM_MODE_15_ENHANCED_2;
      else if (mode.equals("E3"))
         retVal = PWM_MODE_15_ENHANCED_3;
      else if (mode.equals("E4"))
         retVal = PWM_MODE_15_ENHANCED_4;
      else if (mode.equals("E5"))
         retVal = PWM_MODE_15_ENHANCED_5;
      else if (mode.equals("E6"))
         retVal = PWM_MODE_15_ENHANCED_6;
      else if (mode.equals("E7"))
         retVal = PWM_MODE_15_ENHANCED_7;
         return retVal;
   }
   
   //
   // Data members
   //
   
   public SimulatorDataStore     cDataStore;
   public SimulatorDataStore.PeriphDesc cPeriphDesc;
   
   public int                    cCCPNumber;
   
   /**
    * Bit position of the interrupt flag in the register behind the "CCPXIF" key. It stays 0 if
    * none of the names tried in the constructor can be resolved.
    */
   public long                   cPinBitCCPxIF;
   
   public int                    cCapTimerScheme;
   public int                    cCmpTimerScheme;
   public int                    cPwmTimerScheme;
   
   /**
    * Special event flags consumed by CCPCompareStandard.configure() and Mode11_Handler.
    */
   public int                    cSpecialEventSelect;
   public int                    cPwmMode12Select;
   public int                    cPwmMode13Select;
   public int                    cPwmMode14Select;
   public int                    cPwmMode15Select;
   /**
    * Mode exclusion bits; configure() tests them against PWM_MODE_EXCLUDE_MODE_2.
    */
   public long                   cModeExclusionMask;
   
   
   public CCPConfiguration(SimulatorDataStore dataStore,
                           SimulatorDataStore.PeriphDesc periphDesc,
                           int                ccpNumber,
                           int                capTimerScheme,
                           int                cmpTimerScheme,
                           int                pwmTimerScheme,
                           int                specialEventSelect,
                           int                pwmMode12Select,
                           int                pwmMode13Select,
                           int                pwmMode14Select,
                           int                pwmMode15Select,
                           long               modeExclusionMask)
   {
      cDataStore = dataStore;
      cPeriphDesc = periphDesc;
      cCCPNumber = ccpNumber;

      // Some PICs will have the flag bit defined as CCP1IF,
      // some as CCPIF, some as ECCP1IF, and some ECCPIF.
      for (int f=0; f<4; f++)
      {
         try
         {
            switch(f)
            {
               // Never reached for f from 0 to 3; it only gives the switch a harmless fallthrough
               // target.
               default:
                  break;
               case 0:
                  cPinBitCCPxIF = getFieldBitNumberFromKeys("CCPXIF",
                                                            "CCP"+ccpNumber+"IF");
                  f = 5;
                  break;
               case 1:
                  cPinBitCCPxIF = getFieldBitNumberFromKeys("CCPXIF",
                                                            "ECCP"+ccpNumber+"IF");
                  f = 5;
                  break;
               case 2:
                  cPinBitCCPxIF = getFieldBitNumberFromKeys("CCPXIF",
                                                            "CCPIF");
                  f = 5;
                  break;
               case 3:
                  cPinBitCCPxIF = getFieldBitNumberFromKeys("CCPXIF",
                                                            "ECCPIF");
                  f = 5;
                  break;
            }
         }
         catch(Exception e)
         {
            // Not found under this name; try the next one.
         }
      }
      
      cCapTimerScheme = capTimerScheme;
      cCmpTimerScheme = cmpTimerScheme;
      cPwmTimerScheme = pwmTimerScheme;
      
      cSpecialEventSelect = specialEventSelect;
      cPwmMode12Select = pwmMode12Select;
      cPwmMode13Select = pwmMode13Select;
      cPwmMode14Select = pwmMode14Select;
      cPwmMode15Select = pwmMode15Select;
      cModeExclusionMask = modeExclusionMask;
   }
      
	public SFR getSFRFromKey(String sfrKey)
	{
		SFR retVal = null;
		
		// The key is first resolved through this peripheral's descriptor, so the same key can name
		// different registers on different parts.
		SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
		
		if (sfrPeriphSFRDesc != null)
		{
			// Of all SFRs whose names and fields match the descriptor's patterns, only the first
			// is used, and the live register is then fetched from the processor by that name.
			SimulatorDataStore.SFRDesc sfrDesc = cDataStore.getSFRsMatchingPattern(sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern()).get(0);
         if (sfrDesc != null)
         {
            retVal = cDataStore.getProcessor().getSFRSet().getSFR(sfrDesc.getName());
         }
      }
      
      // Null means the peripheral has no SFR under that key.
      return  retVal;
	}

   public SimulatorDataStore.SFRFieldDesc getSFRFieldDescFromKeys(String sfrKey, String fieldName)
	{
		SimulatorDataStore.SFRFieldDesc retVal = null;
		
		SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
		
		if (sfrPeriphSFRDesc != null)
		{
			// Only the register pattern is matched against the requested field name, and the first
			// matching field wins.
			retVal = cDataStore.getSFRFieldsMatchingPattern(sfrPeriphSFRDesc.getPattern(), fieldName).get(0);
      }
      
      return  retVal;
	}
   
   public long getFieldBitNumberFromKeys(String sfrKey, String bitFieldName)
	{
		// Throws a NullPointerException when the key is unknown, because the descriptor is then
		// null; the constructor relies on such failures to try the next flag name.
		return getSFRFieldDescFromKeys(sfrKey, bitFieldName).getBit();
	}

   public long getFieldBitMaskFromKeys(String sfrKey, String bitFieldName)
	{
      SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys(sfrKey, bitFieldName);
      
		long bitNum = fieldDesc.getBit();
      
      // The field's mask is shifted into place; for example, a mask of 0x3 at bit 4 gives 0x30.
      return fieldDesc.getMask()<<bitNum;
	}
}
