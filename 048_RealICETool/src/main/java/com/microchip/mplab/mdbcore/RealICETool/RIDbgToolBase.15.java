package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observable;

/**
 * Debug-tool base that programs the memory regions selected in an OpDescriptor, sends the program,
 * verify and blank-check commands, and reports device-side operation failures through
 * BaseMessages. It observes control-point and device-trigger events and supplies ME2 trace test
 * patterns.
 */
public class RIDbgToolBase extends Observable 
       implements 
           ControlPointObserver, 
           ControlPointStoreObserver, 
           DeviceTriggerObserver, 
           ME2TraceTestPatternProviderInterface
{
    
    protected RIDbgToolCommandInterface Commands;

    protected RIDataInterface RIDataBase = null;
    /**
     * Prefixes for the fine-level trace lines written on entry to and exit from each method; the
     * method name is appended.
     */
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";        
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";        
    protected RIMessagesInterface BaseMessages;  
    /**
     * When set, CheckOpFailures reports an abort without reading the failure record from the tool.
     */
    protected boolean AbortIssued = false;
    
    /**
     * Writes each region whose bit is set in the descriptor's region mask, in this fixed order:
     * boot regions first, then program memory, auxiliary, EE, user ID and config, then the last
     * pages. Returns the result of the last write that set RetVal. Exceptions from any write
     * propagate to the caller.
     */
    protected boolean SendMemory(OpDescriptor OpDes) throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendMemory(OpDescriptor)");

        boolean RetVal = true;
        long StartAddr;
        long EndAddr;
        
        RIDataBase.GetMemDataSelPgmEndAddr(RIDataInterface.MemTypes.RI_BTCFG);

        int Regions = OpDes.GetRegions();
        
        // The FBoot, device-select, boot-config, upper-alias and boot-flash writes run whatever
        // RetVal holds. Each of them overwrites RetVal, except the device-select write.
        try {
            //Write flash memory
            if((Regions & 0x40000) != 0)
            {
                //Writing to FBoot memory
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_FBOOT);
                // Each region uses the same derivation. The end is the region base plus the
                // member's end offset, computed before the start is moved off the base. For a base
                // of 0x1000, a start offset of 0x10 and an end offset of 0x3F, the write covers
                // 0x1010..0x103F. Swapping these two lines would add the start offset into the
                // end.
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.FBoot);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.FBoot);
                RetVal = WriteFBootMem(StartAddr, EndAddr);
            }

            // Bit 0x100 means the device-select word if the device defines one, that is, if its
            // end address is nonzero. Otherwise it means boot config memory.
            if((Regions & 0x100) != 0)
            {
                //Writing the device selection word or the boot config memory
                if(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_DEVSEL) != 0)
                {
                    //If we have the device selection word then program that to the device
                    StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_DEVSEL);
                    // The device-select region is a single location, so start and end are equal.
                    // Its write result is not kept, and RetVal keeps its earlier value.
                    EndAddr = StartAddr;
                    WriteDevSelMem(StartAddr, EndAddr);
                }
                else
                {
                    //We don't have the device selection word so program BT Config
                    StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG);
                    EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.BootCfg);
                    StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg);
                    RetVal = WriteBtCfgMem(StartAddr, EndAddr);
                }
            }

            if((Regions & 0x400) != 0)
            {
                //Programming the upper boot alias
                // if the boot config offset lies past the end of the upper boot
                // alias, write the upper boot alias last page instead
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
                // The boot-config start offset is applied to the upper boot alias base. For
                // example, with an alias of 0x2000..0x27FF and an offset of 0x900, 0x2900 lies
                // past the end. In that case the alias last page is written instead, using its own
                // base and offsets.
                if((StartAddr + 
                    OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.BootCfg)) > (RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS)))
                {
                    StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP);
                    EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                    StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                    RetVal = WriteUpperAliasLastPage(StartAddr, EndAddr);
                }
                else
                {
                    EndAddr = StartAddr  + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAlias);
                    StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAlias);
                    RetVal = WriteUpperAliasBtMem(StartAddr, EndAddr);
                }
            }

            if((Regions & 0x800) != 0)
            {
                //Programming Boot Flash 1
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1);
                RetVal = WriteBtFlash1Mem(StartAddr, EndAddr);
            }

            if((Regions & 0x1000) != 0)
            {
                //Programming Boot Flash 2
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2);
                RetVal = WriteBtFlash2Mem(StartAddr, EndAddr);
            }

            //Write program memory
            if((RetVal) && ((Regions & 1) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm);
                RetVal = WritePgmMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x1000000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Pgm2);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Pgm2);
                RetVal = WritePgmMem2(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x200) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_AUX);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Aux);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Aux);
                RetVal = WriteAuxMem(StartAddr, EndAddr);
            }

            //Write data EE memory
            if((RetVal) && ((Regions & 2) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Data);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Data);
                RetVal = WriteEEDataMem(StartAddr, EndAddr);
            }

            //Writing User ID memory
            if((RetVal) && ((Regions & 4) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Id);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Id);
                RetVal = WriteUserIdMem(StartAddr, EndAddr);
            }

            //Write configuration memory
            if((RetVal) && ((Regions & 8) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg);
                RetVal = WriteCfgMem(StartAddr, EndAddr);
            }

            //Write configuration memory 2
            if((RetVal) && ((Regions & 0x800000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG2);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Cfg2);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Cfg2);
                RetVal = WriteCfgMem2(StartAddr, EndAddr);
            }

            //Programming the lower boot alias (flash) of configuration bits
            if((RetVal) && ((Regions & 0x2000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasCfgAlt);
                RetVal = WriteLowerAliasAltCfgMem(StartAddr, EndAddr);
            }

            //Programming the lower and upper boot flash configuration space
            if((RetVal) && ((Regions & 0x4000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1Cfg);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1Cfg);
                RetVal = WriteBtFlash1CfgMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x8000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1CfgAlt);
                RetVal = WriteBtFlash1AltCfgMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x10000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2Cfg);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2Cfg);
                RetVal = WriteBtFlash2CfgMem(StartAddr, EndAddr);
            }

            if((RetVal) && ((Regions & 0x20000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2CfgAlt);
                RetVal = WriteBtFlash2AltCfgMem(StartAddr, EndAddr);
            }

            //Programming the lower boot alias the last page of boot config
            if((RetVal) && ((Regions & 0x80000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.LowerBootAliasLP);
                RetVal = WriteLowerAliasLastPage(StartAddr, EndAddr);
            }

            //Programming the upper boot alias last page of boot config
            if((RetVal) && ((Regions & 0x400000) != 0))
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.UpperBootAliasLP);
                RetVal = WriteUpperAliasLastPage(StartAddr, EndAddr);
            }

            //Programming the boot flash1 last page of boot config
            if((Regions & 0x100000) != 0)
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1LP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot1LP);
                RetVal = WriteBoot1LastPage(StartAddr, EndAddr);
            }

            //Programming the boot flash2 last page of boot config
            if((Regions & 0x200000) != 0)
            {
                StartAddr = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP);
                EndAddr = StartAddr + OpDes.GetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2LP);
                StartAddr += OpDes.GetMemberStartAddr(OpDescriptor.OpDescMemories.Boot2LP);
                RetVal = WriteBoot2LastPage(StartAddr, EndAddr);
            }
        }
        catch(RIExceptions RIEx)
        {
            // Marks failure before the exception is passed on unchanged to the caller.
            RetVal = false;
            throw RIEx;
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendMemory(OpDescriptor)");

        return (RetVal);
    }
    
    /**
     * A command result of 1 means success. Any other value has the failure record read and
     * reported, and false is returned whether or not an abort was flagged.
     */
    protected boolean SendProgramCommand() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendProgramCommand()");

        boolean RetVal = false;

        if(Commands.ProgramOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            CheckOpFailures();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendProgramCommand()");

        return (RetVal);
    }
 
    protected void GetLastError() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "GetLastError()");

        int LastError = 0;
        // One-element array used as an out-parameter for the command layer. A nonzero value read
        // back replaces the default of 0.
        int[] Result = {LastError};

        if(Commands.GetLastError(Result) == 1)
        {
            if(Result[0] != 0)
            {
                LastError = Result[0];
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "GetLastError()");
    }
    
    /**
     * Same contract as SendProgramCommand. 1 is success, and any other value reports failures and
     * returns false.
     */
    protected boolean SendVerifyCommand() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendVerifyCommand()");

        boolean RetVal = false;

        if(Commands.VerifyOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            CheckOpFailures();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendVerifyCommand()");

        return (RetVal);
    }

    /**
     * Same contract as SendProgramCommand, applied to blank checking.
     */
    protected boolean SendBlankCheckCommand() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "SendBlankCheckCommand()");

        boolean RetVal = false;

        if(Commands.BlankCheckOpDescriptor() == 1)
        {
            RetVal = true;
        }
        else
        {
            CheckOpFailures();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "SendBlankCheckCommand()");

        return (RetVal);
    }


    /**
     * Reads the contents of the OpFailure structure associated with
     * this RealIce and notifies the user of the violations that have
     * occurred.
     * @return true if an abort was issued, otherwise false.
     * @throws RIExceptions If the underlying communications fail.
     */
    public boolean CheckOpFailures() throws RIExceptions
    {
        BaseMessages.GetRILogger().fine(EnterFunc + "CheckOpFailures()");

        boolean RetVal = false;
        OpFailure OpFail = new OpFailure();
        short Regions = 0;
        short Operation = 0;
        int SpecialCases = 0;
        String MemFail = BaseMessages.GetString("MEM_FAIL_STRING");

        // An abort short-circuits the device query, so nothing is read or reported and true is
        // returned.
        if(AbortIssued)
        {
            RetVal = true;
        }
        else
        {
            // Failure details are reported only if the tool returns the failure record, indicated
            // by a result of 1. Otherwise the method returns false silently.
            if(Commands.GetFailures(OpFail) == 1)
            {
                Regions = OpFail.GetRegions();
                Operation = OpFail.GetOperation();
                SpecialCases = OpFail.GetSpecialCases();

                //Check Regions of failure
                if((Operation != 0) && (Regions != 0))
                {
                    if((Regions & 1) != 0)
                    {
                         
                        // An all-ones address is taken to mean the memory was not blank, rather
                        // than a mismatch at a specific address. The method returns false at once,
                        // so later regions, the special-case flags and the exit trace line are all
                        // skipped.
                        if ((OpFail.GetPgmMemAddr() & 0xFFFFFFFF) == 0xFFFFFFFF) 
                        {
                            BaseMessages.KeyOutputStandardMessage("PGM_NOT_BLANK", false);
                            return RetVal;
                        }   
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("PROGRAM_MEMORY", false);
                            // MemFail is formatted with three arguments in order: address,
                            // expected value and received value.
                            BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetPgmMemAddr(), OpFail.GetPgmMemExpected(), OpFail.GetPgmMemReceived()), false);
                        }
                    }
                    if((Regions & 0x100) != 0)
                    {
                        // Same early return as for program memory. Boot config also reports "not
                        // blank" and stops on an all-ones address.
                        if ((OpFail.GetPgmMemAddr() & 0xFFFFFFFF) == 0xFFFFFFFF) 
                        {
                            BaseMessages.KeyOutputStandardMessage("BOOT_CONFIG_NOT_BLANK", false);
                            return RetVal;
                        }   
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("BOOT_CONFIG_MEMORY", false);
                            BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetBtCfgMemAddr(), OpFail.GetBtCfgMemExpected(), OpFail.GetBtCfgMemReceived()), false);
                        }
                    }
                    // The label for region bit 2 depends on the device. Program flash takes
                    // precedence, then data flash, otherwise EE data. The address and values
                    // printed are the same in every case.
                    if((Regions & 2) != 0)
                    {
                        if(RIDataBase.GetHasFlash())
                        {
                            BaseMessages.KeyOutputStandardMessage("FLASH_MEMORY", false);
                        }
                        else if(RIDataBase.GetHasDataFlash())
                        {
                            BaseMessages.KeyOutputStandardMessage("DATA_FLASH_MEMORY", false);
                        }
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("EEDATA_MEMORY", false);
                        }
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetEEMemAddr(), OpFail.GetEEMemExpected(), OpFail.GetEEMemReceived()), false);
                    }
                    if((Regions & 4) != 0)
                    {
                        // User ID memory is labelled as one-time-programmable when the device data
                        // says so.
                        if(RIDataBase.GetUserIDisOTP())
                        {
                            BaseMessages.KeyOutputStandardMessage("USEROTP_MEMORY", false);
                        }
                        else
                        {
                            BaseMessages.KeyOutputStandardMessage("USERID_MEMORY", false);
                        }
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetIdMemAddr(), OpFail.GetIdMemExpected(), OpFail.GetIdMemReceived()), false);
                    }
                    if((Regions & 8) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("CONIFGURATION_MEMORY", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetCfgMemAddr(), OpFail.GetCfgMemExpected(), OpFail.GetCfgMemReceived()), false);
                    }
                    if((Regions & 0x10) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("TEST_MEMORY", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetTestMemAddr(), OpFail.GetTestMemExpected(), OpFail.GetTestMemReceived()), false);
                    }
                    if((Regions & 0x20) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("CALIBRATION_MEMORY", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetOscMemAddr(), OpFail.GetOscMemExpected(), OpFail.GetOscMemReceived()), false);
                    }
                    if((Regions & 0x80) != 0)
                    {
                        BaseMessages.KeyOutputStandardMessage("DEBUG_EXECUTIVE", false);
                        BaseMessages.OutputStandardMessage(String.format(MemFail, OpFail.GetTestMemAddr(), OpFail.GetTestMemExpected(), OpFail.GetTestMemReceived()), false);
                    }
                }
                // Special-case bit 1 reports code protection as an error.
                if((SpecialCases & 1) != 0)
                {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("DEVICE_CODE_PROTECTED"), false);
                }
                // Special-case bit 0x10 reports that one-time-programmable user memory could not
                // be programmed. Both flags are independent of the region bits above.
                if((SpecialCases & 0x10) !=0)
                {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("CANT_PGM_USEROTP"), false);
                }
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "CheckOpFailures()");

        return(RetVal);
    }

}
