package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import java.util.Properties;

/**
 * Holds tool, programming, trace and power settings. SetToolProperties fills them from project
 * option keys.
 */
public class RIData implements RIDataInterface
{
	protected MemData[] MemoryData;

	protected boolean EraseAllB4Pgming = true;
	protected boolean UseFRCInDebugMode = false;
	protected boolean PreserveUserIdMem = false;
	protected boolean PreserveBootFlashMem = false;
	protected boolean PreserveEEPROM = false;
	protected boolean PreservePgmMem = false;
	protected long PreservePgmStart = 0;
	protected long PreservePgmEnd = 0;
	protected boolean UseHighVoltageOnMclr = false;
	protected boolean PgmAfterBuild = false;
	protected boolean RunAfterPgm = false;
	protected boolean UseLVP = false;
	public RIDevDataBaseInfo DDSInfo = new RIDevDataBaseInfo();

	protected RIFamilyBaseInterface RIFamily;
	protected int TraceBytes = 0;
	protected boolean TraceFullCPUStall = false;
	protected boolean EnableTrace = false;
	protected boolean AutoDownloadFirmware = false;
	protected boolean AutoCalculateRanges = true;
	protected RIMessagesInterface DataMessages = null;
	protected boolean HasFlashMem = false;
	protected boolean HasDataFlashMem = false;
	protected boolean PowerFromTool = false;
	protected float ToolPowerLevel = 0.0f;
	protected boolean ManualFWDownloadSelected = false;
	int TraceType = 0;
	int TraceMethod = 0;
	int TargetInstructionSpeed;
	int TargetInstructionSpeedUnits;
	ProbeSetupData ExternalTriggers = new ProbeSetupData();
	int PgmSpeedScalar = 2;
	int StatusSpeedOverride = -1;
	protected float DefaultVDDVoltage = 0.0f;
	/**
	 * Float.MAX_VALUE marks the Vdd limit as unset, and the power range check depends on this.
	 */
	protected float VddMin = Float.MAX_VALUE;
	protected float VddMax = Float.MAX_VALUE;
	boolean PowerModuleEnabled = false;
	PMonDescriptor.PMonSampling PowerModuleSample = PMonDescriptor.PMonSampling.PowerDataOnly;
	int PowerModuleInterval = 1000;
	boolean PowerModuleBreak = false;
	int PowerModuleBreakLevel = 10000;
	boolean PowerModuleResetTimestamp = false;
	int PowerModuleRegion = 0;
	boolean PowerModuleFilter = true;
	boolean DownloadAllFirmware = false;
	boolean HasVPPFirst = false;
	boolean AllowsHighVoltageOnMCLR = false;
	boolean JumpTraceEnabled = false;
	boolean DoNotEraseAuxMem = false;
	protected boolean TraceProfilingTimeStamp = false;
	protected boolean ProgramCalMem = false;
	protected xPIC ExPIC;
	protected boolean FLPEnabled = false;
	protected String PgmMemRangeString ="";
	protected String InstRAMMemRangeString = "";
	protected String PrsrvPgmMemRangeString = "";
	protected String PrsrvEEDataMemRangeString = "";
	protected boolean DisableStatusPolling = false;

	/**
	 * Needs ExPIC, MemoryData, RIFamily and DDSInfo set before the call. A null Settings changes
	 * nothing.
	 */
	public void SetToolProperties(Properties Settings)
	{
		
		String Temp;
		Temp = null;

		xPIC tmpPIC = ExPIC;
		xMemoryPartition tmpPart = tmpPIC.getMainPartition();

		if(Settings != null)
		{

			// Every field assigned below overwrites whatever this call set.
			ProcessSpecialINIInfo(Settings);

			// With no key, the selected range defaults to the memory's full range.
			MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.start", MemoryData[MemTypes.RI_PGM.ordinal()].StartAddress, true);
			MemoryData[MemTypes.RI_PGM.ordinal()].SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.programmemory.end", MemoryData[MemTypes.RI_PGM.ordinal()].EndAddress, true);
			MemoryData[MemTypes.RI_PGM.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.programmemory", true);
			PgmMemRangeString = Settings.getProperty("memories.programmemory.ranges", "");
			InstRAMMemRangeString = Settings.getProperty("memories.instruction.ram.ranges", "");

			MemoryData[MemTypes.RI_CFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.configurationmemory", true);
			// Instruction RAM keys are read only on parts with SPI flash. On other parts its
			// selection stays as it was.
			if (tmpPart.hasSPIFlashMemory()){
				MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].SelectedPgmStartAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.instruction.ram.start", MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].StartAddress, true);
				MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].SelectedPgmEndAddress = RIUsefulFunctions.GetLongPropertyVal(Settings, "memories.instruction.ram.end", MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].EndAddress, true);
				MemoryData[MemTypes.RI_IMOLA_RAM_CODESPACE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.instruction.ram", true);
			}
			// Only the first matching branch sets the RI_EE selection. On the flash data branch no
			// preserve range string is set, so the previous one stays.
			if(HasFlashMem)
				MemoryData[MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.flashdata", true);
			else if(HasDataFlashMem)
			{
				MemoryData[MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.dataflash", true);
				PrsrvEEDataMemRangeString = Settings.getProperty("programoptions.preservedataflash.ranges");
				// A missing preserve range defaults to the whole EE region in lowercase hex
				// without a prefix. For example, start 0x7FF000 and end 0x7FFFFF give
				// "7ff000-7fffff".
				if(PrsrvEEDataMemRangeString == null)
					PrsrvEEDataMemRangeString =  String.format("%x-%x", MemoryData[MemTypes.RI_EE.ordinal()].StartAddress, MemoryData[MemTypes.RI_EE.ordinal()].EndAddress);
			}
			else if(HasMem(MemTypes.RI_EE))
			{
				MemoryData[MemTypes.RI_EE.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.eeprom", true);
				PrsrvEEDataMemRangeString = Settings.getProperty("programoptions.preserveeeprom.ranges");
				if(PrsrvEEDataMemRangeString == null)
					PrsrvEEDataMemRangeString = String.format("%x-%x", MemoryData[MemTypes.RI_EE.ordinal()].StartAddress, MemoryData[MemTypes.RI_EE.ordinal()].EndAddress);
			}

			if(HasMem(MemTypes.RI_BTCFG))
			{
				MemoryData[MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.bootflash", true);
			}

			// This reads the stored RI_BTCFG selection even when the part has no boot config. The
			// three LP boot regions are only ever set to true here, never cleared.
			if (MemoryData[MemTypes.RI_BTCFG.ordinal()].MemSelected4Pgm)
			{
				MemoryData[MemTypes.RI_LOWERBOOT_ALIAS_LP.ordinal()].MemSelected4Pgm = true;
				MemoryData[MemTypes.RI_BOOTFLASH1_LP.ordinal()].MemSelected4Pgm = true;
				MemoryData[MemTypes.RI_BOOTFLASH2_LP.ordinal()].MemSelected4Pgm = true;
			}


			if(HasMem(MemTypes.RI_USERID))
			{
				// User OTP defaults to not programmed, while ordinary ID memory defaults to
				// programmed.
				if (tmpPart.hasUserOTP()){
					MemoryData[MemTypes.RI_USERID.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.programuserotp", false);
				}else {
					MemoryData[MemTypes.RI_USERID.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.id", true);
				}
			}
			if(HasMem(MemTypes.RI_AUX))
				MemoryData[MemTypes.RI_AUX.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.aux", true);
			if(HasMem(MemTypes.RI_TEST))
				MemoryData[MemTypes.RI_TEST.ordinal()].MemSelected4Pgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "memories.test", false);

			EraseAllB4Pgming = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.eraseb4program", true);

			// Parts without aux memory always get DoNotEraseAuxMem false.
			if(HasMem(MemTypes.RI_AUX))
				DoNotEraseAuxMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.donoteraseauxmem", false);
			else
				DoNotEraseAuxMem = false;

			if(HasMem(MemTypes.RI_EE))
			{
				// The key is chosen by the partition's data flash space, not by HasDataFlashMem.
				if (tmpPart.hasDataFlashSpace()){
					PreserveEEPROM = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preservedataflash", false);
				}else{
					PreserveEEPROM = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveeeprom", false);
				}
			}

			if(HasMem(MemTypes.RI_USERID))
				PreserveUserIdMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveuserid", false);
			// Boot flash is never preserved. No key is read for it.
			if(HasMem(MemTypes.RI_BTCFG))
				PreserveBootFlashMem = false;

			PreservePgmMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.preserveprogramrange", false);
			PreservePgmStart = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.start", 0, true);
			PreservePgmEnd = RIUsefulFunctions.GetLongPropertyVal(Settings, "programoptions.preserveprogramrange.end", 0, true);
			PrsrvPgmMemRangeString = Settings.getProperty("programoptions.preserveprogram.ranges");
			// Both range keys absent give "0-0". Start 0x1000 and end 0x1FFF give "1000-1fff".
			if(PrsrvPgmMemRangeString == null)
				PrsrvPgmMemRangeString = String.format("%x-%x", PreservePgmStart, PreservePgmEnd);

			PgmAfterBuild = RIUsefulFunctions.GetBoolPropertyVal(Settings, "behavioroptions.programafterbuild", false);
			RunAfterPgm = RIUsefulFunctions.GetBoolPropertyVal(Settings, "behavioroptions.programafterbuild", false);

			UseHighVoltageOnMclr = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.usehighvoltageonmclr", false);
			// High voltage on MCLR is kept only when the part allows it.
			if(AllowsHighVoltageOnMCLR == false)
				UseHighVoltageOnMclr = false;

			UseLVP = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.uselvpprogramming", false);

			// A non-numeric value makes Integer.parseInt throw NumberFormatException out of this
			// method.
			if((Temp = Settings.getProperty("programoptions.pgmspeed")) != null)
				PgmSpeedScalar = Integer.parseInt(Temp);

			ProgramCalMem = RIUsefulFunctions.GetBoolPropertyVal(Settings, "programoptions.programcalmem", false);

			TraceBytes = RIUsefulFunctions.GetIntPropertyVal(Settings, "daytonatrace.numbytes", 10000, false);
			StatusSpeedOverride = RIUsefulFunctions.GetIntPropertyVal(Settings, "runoptions.statusdelay", -1, false);
			EnableTrace = RIUsefulFunctions.GetBoolPropertyVal(Settings, "daytonatrace.enabletrace", false);
			TraceFullCPUStall = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.stallontracebufferfull", true);
			// Cleared first so a stale true does not survive. Only "timestampenabled" or "true"
			// turns it on.
			TraceProfilingTimeStamp = false;
			String tss = Settings.getProperty("tracecontrol.include.timestamp");
			if(tss != null)
			{
				if(tss.equals("timestampenabled") || tss.equals("true"))
					TraceProfilingTimeStamp = true;
			}


			// Manual download is the inverse of UseLatestFirmware, so an absent key means
			// automatic.
			ManualFWDownloadSelected = !RIUsefulFunctions.GetBoolPropertyVal(Settings, "ToolFirmwareOption.UseLatestFirmware", true);
			if(ManualFWDownloadSelected)
			{
				String DAF = Settings.getProperty("firmware.download.all", "false");
				if(DAF != null && DAF.equals("true"))
					DownloadAllFirmware = true;
				else
					DownloadAllFirmware = false;
			}
			else
			      DownloadAllFirmware = false;

			// Set true on every call. Only the check after the firmware path lookup turns it off.
			AutoDownloadFirmware =  true;

			// An absent key leaves AutoCalculateRanges at its previous value.
			if((Temp = Settings.getProperty("AutoSelectMemRanges")) != null)
			{
				if(Temp.equals("auto"))
					AutoCalculateRanges = true;
				else
					AutoCalculateRanges = false;
			}

			PowerFromTool = RIUsefulFunctions.GetBoolPropertyVal(Settings, "poweroptions.powerenable", false);
			ToolPowerLevel = RIUsefulFunctions.GetFloatPropertyVal(Settings, "voltagevalue", DefaultVDDVoltage);

			//important to make sure power request is not out of bounds
			if(VddMax != Float.MAX_VALUE && VddMin != Float.MAX_VALUE)
			{
				if(ToolPowerLevel > VddMax || ToolPowerLevel < VddMin)
					ToolPowerLevel = DefaultVDDVoltage;
			}

			String FirmwarePath = null;
			// Any exception from DetermineFirmwareFiles blanks the path in the caller's Properties
			// as well. The block below then treats it as no firmware file.
			try
			{
				FirmwarePath = Settings.getProperty("ToolFirmwareFilePath");
				DetermineFirmwareFiles(FirmwarePath);
			}catch(Exception Ex)
			{
				Settings.setProperty("ToolFirmwareFilePath", "");
				FirmwarePath = "";
			}

			if((FirmwarePath == null || FirmwarePath.isEmpty()) && ManualFWDownloadSelected)//No firmware file given, so no firmware is downloaded
				AutoDownloadFirmware = false;

			// These are reset so that only the selection below decides them.
			TraceMethod = 0;
			TraceType = 0;
			PowerModuleEnabled = false;

			int TempInt = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.select", 0, false);

			// Select 4 turns on FLP and select 6 turns on jump trace. Both values still pass
			// through the method and type mapping.
			if(TempInt == 4)
				FLPEnabled = true;
			else
				FLPEnabled = false;

			int tmpSub = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.subselect", 0, false);

			if(TempInt == 6)	
				JumpTraceEnabled = true;
			else
				JumpTraceEnabled = false;

			// Select 5 means power module trace, with method 2 and type 7. Any other nonzero
			// select gives method 2. Select 1, or select 4 with subselect 2, gives type 5.
			// Otherwise medium 0, 1 or 2 gives type 1, 4 or 2, and any other medium leaves type 0.
			// Select 0 keeps method 0 but still takes its type from medium, which is 1 when medium
			// is absent.
			if(TempInt != 5)
			{
				if( TempInt > 0)
					TraceMethod = 2;

				if(TempInt == 1 || (TempInt == 4 && tmpSub == 2))//RUN_TIME_POLLING
					TraceType = 5;
				else
				{
					TempInt = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.medium", 0, false);
					if(TempInt == 0)
						TraceType = 1;
					else if(TempInt == 1)
						TraceType = 4;
					else if (TempInt == 2)
						TraceType = 2;
				}
			}else
			{
				TraceMethod = 2;
				TraceType = 7;
				PowerModuleEnabled = true;
			}

			TargetInstructionSpeedUnits = 1000000;
			float TempFloat = RIUsefulFunctions.GetFloatPropertyVal(Settings, "hwtoolclock.instructionspeed", 4.0f);

			Temp = Settings.getProperty("hwtoolclock.units", "mips");
			if(Temp.equals("kips"))
				TargetInstructionSpeedUnits = 1000;

			// The cast truncates toward zero. 4.0 mips gives 4,000,000 and 0.5 kips gives 500. Any
			// units value other than "kips" counts as mips.
			TargetInstructionSpeed = (int) (TempFloat * TargetInstructionSpeedUnits);

			TempInt = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.select", 0, false);

			// Values outside 0 to 2 leave the previous sampling mode.
			switch(TempInt)
			{
			case 0:
				PowerModuleSample = PMonDescriptor.PMonSampling.PowerDataOnly;
				break;
			case 1:
				PowerModuleSample = PMonDescriptor.PMonSampling.PowerAndPC;
				break;
			case 2:
				PowerModuleSample = PMonDescriptor.PMonSampling.PCInterspersed;
				break;
			}


			PowerModuleInterval = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.interval", 1000, false);
			PowerModuleBreak = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.powermodule.break", false);
			PowerModuleBreakLevel = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.break.level", 1000, false);
			PowerModuleResetTimestamp = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.powermodule.reset.timestamp.next.run", false);
			PowerModuleRegion = RIUsefulFunctions.GetIntPropertyVal(Settings, "tracecontrol.powermodule.region", 0, false);
			PowerModuleFilter = RIUsefulFunctions.GetBoolPropertyVal(Settings, "tracecontrol.powermodule.filter", true);

			DisableStatusPolling = RIUsefulFunctions.GetBoolPropertyVal(Settings, "testoptions.stop.status", false);

			// The FRC key is ignored unless the family supports debug clock switching.
			if(RIFamily.SupportsDebugClockSwitching())
				UseFRCInDebugMode = RIUsefulFunctions.GetBoolPropertyVal(Settings, "hwtoolclock.frcindebug", false);
			else
			      UseFRCInDebugMode = false;

			if(HasVPPFirst)
			{
				//TestModeEntryMethod
				String TestModeEntry = Settings.getProperty("programoptions.testmodeentrymethod", "VPPFirst");
				// Because the default is "VPPFirst", an absent key sets the bit.
				if(TestModeEntry != null && TestModeEntry.equals("VPPFirst"))
					DDSInfo.memGeneric.DevSpecificFlags |= 2; //We want to use VPP first mode
				else //Enter programming mode with MCLR first
					DDSInfo.memGeneric.DevSpecificFlags &= ~2; //We want to disable VPP first mode
			}
			else
				DDSInfo.memGeneric.DevSpecificFlags &= ~2;


			// Triggers are cleared on every call, before any pin setting.
			ExternalTriggers.Clear();
			String[] Trigs = {"RIExTrigs.Zero", "RIExTrigs.One", "RIExTrigs.Two", "RIExTrigs.Three", "RIExTrigs.Four", "RIExTrigs.Five", "RIExTrigs.Six", "RIExTrigs.Seven"};
			for(int i = 0; i < 0; i++)
			{
				Temp = Settings.getProperty(Trigs[i], DataMessages.GetString("TRIGGER_OFF"));

				if(Temp.equals("In_Pos_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)2);
				}
				if(Temp.equals("In_Pos_Res"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)1);
				}
				if(Temp.equals("Out_LoHi_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)-32767);
				}
				if(Temp.equals("Out_LoHi_Assert"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)1);
					ExternalTriggers.SetProbePinType(i, (short)-32766);
				}
				if(Temp.equals("In_Neg_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)2);
				}
				if(Temp.equals("In_Neg_Res"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)1);
				}
				if(Temp.equals("Out_HiLo_Halt"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)-32767);
				}
				if(Temp.equals("Out_HiLo_Assert"))
				{
					ExternalTriggers.SetProbePinPolarity(i, (short)0);
					ExternalTriggers.SetProbePinType(i, (short)-32766);
				}
			}
		}
	}


}
