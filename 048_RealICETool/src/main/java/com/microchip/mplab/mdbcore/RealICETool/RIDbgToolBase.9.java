package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.MaskAndValue;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for the debug tool's device operations. The blank check and config verify below use
 * RIDataBase, DeviceFamily, BaseMessages, Con, CfgMemory and UsedMem without null checks, so these
 * must be set before any of them is called.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver,
        ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface 

{
    protected RIDbgToolCommandInterface Commands;
    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;

    protected String EnterFunc =
            "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc =
            "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    PhysicalMemory CfgMemory = null;
    UsedMemoryUtil UsedMem = null;

    protected boolean ProductionProgrammer = false;
    protected boolean UsingJTAGBoard = false;

    /**
     * Blank checks the whole device. Returns true only if the main check, the optional host-side
     * config check and the boot-region checks all pass. A non-blank one-time-programmable user ID
     * is reported as an error but does not change the return value.
     */
    public boolean BlankCheckDevice() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "BlankCheckDevice()"); //NOI18

        boolean RetVal =false;
        boolean UserOTPResult = true;
        OpDescriptor OpDes;
        String UserOTPFail = "";

        OpDes = SelectEntireDeviceForOperation();
        
        if (RIDataBase.GetBlankCheckCfgsOnHost() ||
            DeviceFamily.IgnoreCfgBits(ProductionProgrammer, 
                                       "BlankCheck")) {
            // When configs are checked on the host, or the family ignores them, their region bits
            // are dropped so the tool does not blank check them. The host-side check, if any, runs
            // after the tool's check.
            final int IGNORE_CFG_ADDR_MASK = 0x0087E008;
            int Mask = IGNORE_CFG_ADDR_MASK;                  
            
            int Regions = OpDes.GetRegions();
            Regions = Regions & (~Mask);
            OpDes.SetRegions(Regions);
        }
        if (RIDataBase.GetUserIDisOTP()) {
            int Regions = OpDes.GetRegions();
            // The user ID region is left out here because, when it is one-time-programmable, it is
            // checked on its own with a separate descriptor.
            Regions = Regions & (~4);
            OpDes.SetRegions(Regions);
        }
        if (OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1)) {
            // Boot regions are blank checked separately below
            int Regions = OpDes.GetRegions();
            // These boot region bits are cleared from the main descriptor. Bits 0x200000 and
            // 0x100000 are set again, one at a time, on the separate boot descriptors below.
            Regions &= ~0x100000;
            Regions &= ~0x200000;
            Regions &= ~0x80000;
            Regions &= ~0x400000;
            OpDes.SetRegions(Regions);
        }
        
        String FailedStr = BaseMessages.GetString("FAILED_2_BLANK_CHECK");
        boolean BracketsSent = false;
        RIExceptions BlankException = null;
        
        try {
            // If the operation cannot begin, nothing else runs, but the finally block still calls
            // EndOperation and reports the failure.
            if (RetVal = BeginOperationAndClearPCOverride()) {
                OutputMessage("BLANK_CHECKING",
                              true);
                if (SendPgmExecB4Program()) {
                    DownloadProgramExec();
                }
                if (RetVal = SendBrackets(true)) {
                    // Set only after the opening bracket succeeded, so the closing bracket in
                    // finally is sent only when one was opened.
                    BracketsSent = true;
                    if (Commands.SetOpDescriptor(OpDes) != 1) {
                        RetVal = false;
                    } else {
                        RetVal = SendBlankCheckCommand();
                    }
                }

                // The config check on the host is the counterpart of the region bits cleared
                // above. It is skipped when the family ignores config bits.
                if (RetVal &&
                    RIDataBase.GetBlankCheckCfgsOnHost() &&
                    !DeviceFamily.IgnoreCfgBits(ProductionProgrammer, 
                                                "BlankCheck")) {
                    RetVal = BlankCheckVerifyConfigsOnPC(true);
                }
                if (RetVal && (OpDes.HasMemType(OpDescriptor.OpDescMemories.Boot1))) {
                    OpDescriptor BtLP = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                    // The end address is given relative to the region start. For example, start
                    // 0x1000 and end 0x1FFF give 0xFFF.
                    BtLP.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot2LP,
                                          (int)(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) -
                                                RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP)));
                    BtLP.SetRegionBit(2097152);
                    if (Commands.SetOpDescriptor(BtLP) != 1) {
                        RetVal = false;
                    } else {
                        RetVal =
                                SendBlankCheckCommand();
                    }
                    // Boot2 is checked before Boot1. Boot1 is checked only if Boot2 passed.
                    if (RetVal) {
                        BtLP = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                        BtLP.SetMemberEndAddr(OpDescriptor.OpDescMemories.Boot1LP,
                                            (int)(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) -
                                                  RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP)));
                        BtLP.SetRegionBit(1048576);
                        if (Commands.SetOpDescriptor(BtLP) != 1) {
                            RetVal = false;
                        } else {
                            RetVal =
                                    SendBlankCheckCommand();
                        }
                    }
                }
                // A failure here sets only UserOTPResult. The message is printed in finally after
                // the overall result.
                if (RetVal && RIDataBase.GetUserIDisOTP()) {
                    // User ID bits are One Time Programmable - create special OpDescriptor and do blank check
                    OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                    OpDes.SetMemberEndAddr(OpDescriptor.OpDescMemories.Id,
                                           (int)(RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_USERID) -
                                                 RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID)));
                    OpDes.SetRegions(4);

                    if (Commands.SetOpDescriptor(OpDes) == 1) {
                        if (Commands.BlankCheckOpDescriptor() != 1) {
                            OpFailure OpFail = new OpFailure();
                            UserOTPResult = false;

                            if (Commands.GetFailures(OpFail) == 1) {
                                String MemFail = BaseMessages.GetString("MEM_FAIL_STRING");
                                int Regions = OpFail.GetRegions();
                                if ((Regions & 4) != 0) {
                                    UserOTPFail =
                                            String.format(MemFail, OpFail.GetIdMemAddr(), OpFail.GetIdMemExpected(),
                                                          OpFail.GetIdMemReceived());
                                }
                            }
                        }

                    }
                }
            }
        } catch (RIExceptions RIEx) {
            // The exception is kept and handled in finally, after the bracket is closed and
            // EndOperation has run. It is rethrown only if it wraps an MDB exception; otherwise
            // the method returns false.
            RIEx.AddMajorException(FailedStr);
            RetVal = false;
            BlankException = RIEx;
        } finally {
            // Any failure to close the bracket turns the result into a failure. Every exception is
            // caught here so that EndOperation still runs.
            if (BracketsSent) {
                try {
                    SendBrackets(false);
                } catch (RIExceptions RIEx) {
                    OutputMessage(RIEx);
                    RetVal = false;
                } catch (Exception Ex) {
                    RetVal = false;
                }
            }

            EndOperation();
            if (BlankException != null) {
                OutputMessage(BlankException);
                if (BlankException.HasMDBException()) {
                    // Throwing here skips the exit log line and the return.
                    throw BlankException.GetMDBException();
                }
            } else if (!RetVal) {
                BaseMessages.OutputErrorMessage(FailedStr, false);
                DecipherStatus(RIStatusInfoInterface.Type.BlankCheckOp);
            } else
            {
                OutputMessage("BLANK_CHECK_COMPLETE");
            }
            if (!UserOTPResult) {
                BaseMessages.OutputErrorMessage(BaseMessages.GetString("USER_OTP_NOT_BLANK"), true);
                BaseMessages.OutputMessage(UserOTPFail, false);
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "BlankCheckDevice()"); 
        return RetVal;
   }

 
    /**
     * Checks whether the configuration region containing the given address
     * is among the used memory regions, i.e. whether it may be read on the
     * target for verification.
     * @param MR Used memory regions
     * @param Address Address where read is to be performed
     * @return <code>true</code> if its okay to read the specified range on the target
     */
    protected boolean CanVerifyMZConfigs(ArrayList<MemoryRegion> MR,long Address) {
        // With no used-region information, nothing may be verified.
        if (MR==null || MR.isEmpty()) return false;
        boolean RetVal=false; 
        
        // Ranges include both ends. The first matching range decides, and an address outside every
        // listed range returns false.
        if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG)) 
              &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG))) { 
            if (CheckUsed(RIDataInterface.MemTypes.RI_CFG, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_LOWERBOOT_CFG_ALT, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG, MR)) {
                RetVal=true;
            }
        }  else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT)) 
                    &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH1_CFG_ALT, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG)))
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG, MR)) {
                RetVal=true;
            }
        } else if ((Address >= RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT)) 
                   &&  (Address <= RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT))) 
        {
            if (CheckUsed(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT, MR)) {
                RetVal=true;
            }
        }
        return RetVal;
    }
    
    /**
     * Blank checks the single partition configuration areas by reading them
     * from the target and comparing the required bits against their blank
     * values.
     * @return <code>true</code> if the blank check of the config bits passes
     * @throws RIExceptions RIExceptions in case of failure
     */
    protected boolean BlankCheckSinglePartitionConfigsOnPC() throws RIExceptions {
        // Returns true when there are no single partition config areas. An area whose target read
        // fails is skipped and does not count as a failure.
        boolean RetVal = true;  // Assume success
        int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG);
        RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);

        ArrayList<MemoryWriteInfo> Configs = (ArrayList<MemoryWriteInfo>)RIDataBase.GetSinglePartitionCfgAreas();
        long TargetVal = 0;
        
        if ((Configs != null) && (Configs.size() > 0)) {
            // For each CFG region
            for (MemoryWriteInfo MWI:Configs){
                int Size = MWI.DataBuf.length;
                int StartAddr = (int)MWI.StartAddress;
                byte Buf[] = MWI.DataBuf;
                
                // Read CFG region from target
                if (ReadMemoryDirectlyFromTarget(MWI.Type, StartAddr, Size, Buf, true)) {        
                
                    // Create iterators to step through the configuration bits to be verified
                    Iterator ReqIt = RIDataBase.GetSinglePartitionCfgReqBitsInfo().entrySet().iterator();
                    // The required-bits map and the blank-value map are walked in step. Entry i of
                    // one is paired with entry i of the other, so both must list the same
                    // addresses in the same order, and the blank map needs at least as many
                    // entries.
                    Iterator BlankIt = RIDataBase.GetSinglePartitionBlankCfgBitsInfo().entrySet().iterator();
    
                    // Every required entry is tried against every area. Entries whose address lies
                    // outside the area's buffer fail the index test below.
                    for (int i = 0; i < RIDataBase.GetSinglePartitionCfgReqBitsInfo().size(); i++) {
                        if ((ReqIt != null)  && ReqIt.hasNext()) {
                            Map.Entry entry = (Map.Entry)ReqIt.next();
                            long Addr = (Long)entry.getKey();
                            long Mask = (Long)entry.getValue();
                            long BlankVal;
                            entry = (Map.Entry)BlankIt.next();
                            BlankVal = (Long)entry.getValue();
                            
                            // Byte offset of Addr in the buffer. For example, StartAddr 0x100,
                            // Addr 0x104 and 2 bytes per address give index 8.
                            int BufIndex = (int)((Addr - StartAddr) * BytesPerAddr);
                            if ((BufIndex >= 0) && (BufIndex < (Size-1))) {
                                // Arrays.copyOfRange zero-fills any of the 4 bytes that fall past
                                // the end of the buffer.
                                TargetVal = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, BufIndex, BufIndex+4)));
                            }
                            // Only the bits in the required mask are compared.
                            if ((TargetVal & Mask) != (BlankVal & Mask)) { // Mismatch between blank value and data read from target
                                String ErrMsg;
                                ErrMsg =
                                        String.format(BaseMessages.GetString("BLANK_CHECK_FAIL_CFG"), Addr, BlankVal,
                                                      TargetVal);
                                // The break below leaves only this area's loop. Later areas are
                                // still read, but RetVal stays false.
                                BaseMessages.OutputMessage(ErrMsg, false);
                                RetVal = false;
                                //  No need to continue checking
                                break;
                            }
                        }
                    }
                }
            }
        }
        return RetVal;
    }


    /**
     * Checks config words read from the target. With BlankCheck true, they are compared against
     * the init values. Otherwise they are compared against the host's config memory, after the
     * family's adjustments. Returns false on the first mismatch in an area, and the message is
     * printed.
     */
    protected boolean BlankCheckVerifyConfigsOnPC(boolean BlankCheck) throws RIExceptions {
        BaseMessages.GetRILogger().finer(EnterFunc + "BlankCheckVerifyConfigsOnPC(boolean)");     //NOI18

        boolean RetVal = true; // Assume success
        int BytesPerAddr = RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG);

        int BytesPerWord = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);
        Long TargetVal = 0L;
        
        // May be null, in which case no adjustment is applied.
        Map<Long,MaskAndValue> AdjustMap = DeviceFamily.AdjustCfgFieldForVerify
                                           (RIDataBase.GetCfgFieldAdjustVals(), ProductionProgrammer, UsingJTAGBoard);

        // Get used memory information, it is needed to determine if we can verify
        // config registers on Mz.
        ArrayList<MemoryRegion> MR=UsedMem.getUsedMemoryRanges(ConfigurationBits.class);

        ArrayList<MemoryWriteInfo> Configs = (ArrayList<MemoryWriteInfo>)RIDataBase.GetConfigsAreas();
        
        if ((Configs != null) && (Configs.size() > 0)) {
            for (MemoryWriteInfo MWI:Configs){
                // For each CFG region
                int Size = MWI.DataBuf.length;
                int StartAddr = (int)MWI.StartAddress;
                // This is the area's own buffer, not a copy, so whatever the target read writes
                // into it replaces the area's data.
                byte Buf[] = MWI.DataBuf;
                
                // Read CFG region from target
                if (ReadMemoryDirectlyFromTarget(MWI.Type, StartAddr, Size, Buf, true)) {
                
                    // Create iterators to step through the configuration bits to be verified
                    Iterator ReqIt = RIDataBase.GetReqCfgBitsInfo().entrySet().iterator();
                    Iterator BlankIt = RIDataBase.GetInitValCfgBitsInfo().entrySet().iterator();
    
                    for (int i = 0; i < RIDataBase.GetReqCfgBitsInfo().size(); i++) {
                        // Both iterators are checked, so a shorter init-value map ends the
                        // comparison early instead of throwing.
                        if ((ReqIt != null) && ReqIt.hasNext() && BlankIt.hasNext()) {
                            Map.Entry entry = (Map.Entry)ReqIt.next();
                            long Addr = (Long)entry.getKey();
                            long Mask = (Long)entry.getValue();
                            Long BlankVal;
                            entry = (Map.Entry)BlankIt.next();
                            BlankVal = (Long)entry.getValue();
                            long PCVal = CfgMemory.ReadWord(Addr);
                            int BufIndex = (int)((Addr - StartAddr) * BytesPerAddr);
                            // When verifying on families that require it, only
                            // verify configuration bits in used regions
                            boolean OkToVerify=true;
                            // The used-region filter applies only when verifying. A blank check
                            // always examines every config word.
                            if (DeviceFamily.CheckToVerifyConfigs() && !BlankCheck) {
                               OkToVerify=CanVerifyMZConfigs(MR, Addr);  
                            }
                            // Only verify addresses within the buffer read from the target
                            if (OkToVerify && (BufIndex >= 0) && (BufIndex < (Size-1))) {
                                // Only 2- and 4-byte words are decoded.
                                if (BytesPerWord == 2) {
                                    TargetVal =
                                            (long)Con.ShortFlipEndian(Con.BufToShort(Arrays.copyOfRange(Buf, BufIndex,
                                                                                                        BufIndex +
                                                                                                        2)));
                                } else if (BytesPerWord == 4) {
                                    TargetVal =
                                            (long)Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, BufIndex, 
                                                                                                    BufIndex +4)));
                                }
                                // Perform Blank Check or Register read
                                String ErrMsg;
                                long CheckVal;
                                if (BlankCheck) {
                                    // Blank Check Value
                                    CheckVal = BlankVal;
                                    ErrMsg =
                                            String.format(BaseMessages.GetString("BLANK_CHECK_FAIL_CFG"), Addr, BlankVal & Mask,
                                                          TargetVal & Mask);
                                } else {
                                    // Apply the family's field adjustments to the expected value
                                    CheckVal = PCVal;
                                    MaskAndValue MaV;
                                    if (AdjustMap != null && ((MaV=AdjustMap.get(Addr))!= null)) {
                                        // Clear the adjusted field, then insert the family's
                                        // value. For example, PCVal 0xFFFF with mask 0x00F0 and
                                        // value 0x0030 gives 0xFF3F.
                                        CheckVal &= ~MaV.Mask;
                                        CheckVal |=  MaV.Value;
                                    }
                                    ErrMsg =
                                            String.format(BaseMessages.GetString("VERIFY_FAIL_CFG"), Addr, CheckVal & Mask,
                                                          TargetVal & Mask);
                                }

                                if ((TargetVal & Mask) != (CheckVal & Mask)) { // Mismatch between expected data and data read from target
                                    BaseMessages.OutputMessage(ErrMsg, false);
                                    RetVal = false;
                                    //  No need to continue checking
                                    break;
                                }
                            } 
                        }
                    }
                }
            }
        }
        BaseMessages.GetRILogger().finer(ExitFunc + "BlankCheckVerifyConfigsOnPC(boolean)");
        return RetVal;
    }
}
