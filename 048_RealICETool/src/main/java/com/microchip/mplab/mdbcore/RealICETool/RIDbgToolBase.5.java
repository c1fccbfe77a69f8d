package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigFieldInfo;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIHexFileReader;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;

/**
 * Base for the debug tool: observes control points, their store and device triggers, and provides
 * trace test patterns. Subclasses reach the tool through Commands and the device family through
 * DeviceFamily.
 */
public class RIDbgToolBase extends Observable implements 
                                         ControlPointObserver,
                                         ControlPointStoreObserver,
                                         DeviceTriggerObserver,
                                         ME2TraceTestPatternProviderInterface{

    protected RIDbgToolCommandInterface Commands;
    private RIResourceAssemblerInterface ResAssembler;

    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    /**
     * This field has the same name as the imported TestMemory type. "TestMemory.class" below is a
     * class literal, so it always means the type, never this field.
     */
    PhysicalMemory TestMemory = null;
    ToolExecMediator ExecMediator = null;
    ConfigBitsCheckerInterface CfgChecker = null;
    protected boolean ProductionProgrammer = false;
    protected boolean HdrUsed = false;
    protected long ActualDevIdRevision = 0L;

    // when set, the executable file names are written to standard output
    protected boolean VerboseFWInfo = false;
    /**
     * In the code shown, only ReadAndDecipherLVP sets this flag, just before it throws.
     */
    protected boolean CancelledByUser = false;

    /**
     * Loads the debug executive through ExecMediator, collapses its load records into one, and
     * writes it to the tool. If ExecMediator is null or no record is loaded, NO_DBG_EXEC is still
     * reported, but nothing is thrown.
     */
    protected void DownloadDebugExec() throws RIExceptions{
        BaseMessages.GetRILogger().fine(EnterFunc + "DownloadDebugExec()");
        boolean RetVal = false;
        RIHexFileReader HexReader = null;
        String DbgExecStr = null;
        int[] StartAddr = new int[1];
        RIDataBase.GetFullDebugExecFilePath();
        LoadRecord LR = null;
        RIExceptions DBGExecException = null;

        try {
                if (ExecMediator != null){
                   LR = ExecMediator.CollapseLoadRecords(ExecMediator.LoadDebugExec());
                   if (LR != null){
                       if (VerboseFWInfo){
                           // File name lookup order is plugin board name, then header name, then
                           // "hdr", then "de". Every lookup failure is swallowed so that verbose
                           // output can never stop the download.
                           try{
                                String DeName = ExecMediator.getFilename("de");
                                String PluginBoardName = RIDataBase.GetPluginBoardName();
                                if (PluginBoardName != null && !PluginBoardName.isEmpty()){
                                    DeName = ExecMediator.getFilename(PluginBoardName);
                                    if (DeName == null || DeName.isEmpty()){
                                        String HdrName = RIDataBase.GetHeaderName();
                                        if (!HdrName.isEmpty()){
                                            DeName = ExecMediator.getFilename(HdrName);
                                            if (DeName == null || DeName.isEmpty()){
                                                DeName = ExecMediator.getFilename("hdr");
                                            }
                                            if (DeName == null || DeName.isEmpty()){
                                                DeName = ExecMediator.getFilename("de");
                                            }
                                        }
                                        else{
                                            DeName = ExecMediator.getFilename("de");
                                        }
                                    }
                                }
                                else{
                                    String HdrName = RIDataBase.GetHeaderName();
                                    if (!HdrName.isEmpty()){
                                        DeName = ExecMediator.getFilename(HdrName);
                                        if (DeName == null || DeName.isEmpty()){
                                            DeName = ExecMediator.getFilename("hdr");
                                        }
                                        if (DeName == null || DeName.isEmpty()){
                                            DeName = ExecMediator.getFilename("de");
                                        }
                                    }
                                }
                               if (DeName != null){
                                    BaseMessages.OutputStandardMessage("DebugExcec = " + DeName, true);
                                }
                               else{
                                   BaseMessages.OutputStandardMessage("\nNo DebugExec file name was found", true);
                               }
                           }
                           catch(Exception e){
                           }
                       }
                       // A TestMemory record always starts at address 0, whatever target address
                       // it carries.
                       if (LR.getMemType() == TestMemory.class){
                           RIDataBase.SetDebugExecStartAddr(0, TestMemory.class);
                       }
                       else{
                            RIDataBase.SetDebugExecStartAddr(LR.getTargetAddress(), LR.getMemType());
                       }
                      byte[] HexFileBuf = LR.getByteBuffer();
                      // The byte count returned after reordering is what gets sent, not the
                      // original buffer length.
                      int Len = DeviceFamily.AdjPgmMemByteOrderForSend(HexFileBuf, HexFileBuf.length); 
                      RetVal = Commands.WriteDebugExec(RIDataBase.GetDebugExecStartAddr(), Len, HexFileBuf);
                  }
                }

            
        } catch (RIExceptions RIEx) {
            DBGExecException = RIEx;
            RetVal = false;
        } finally {
            // This runs for every exit path. A caught RIExceptions is rethrown from here with the
            // NO_DBG_EXEC text added. An unchecked exception still gets the message and then
            // propagates.
            if (RetVal == false) {
                BaseMessages.KeyOutputErrorMessage("NO_DBG_EXEC", false);
                if (DBGExecException != null) {
                    DBGExecException.AddMajorException(BaseMessages.GetString("NO_DBG_EXEC"));
                    throw DBGExecException;
                }
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "DownloadDebugExec()");
    }

    /**
     * Returns true when there is nothing to download: no mediator, no program executive for this
     * device, or no load record. It returns false or throws only when the write fails.
     */
    protected boolean DownloadProgramExec() throws RIExceptions {
        BaseMessages.GetRILogger().fine(EnterFunc + "DownloadProgramExec()");
        boolean RetVal = true;

        RIHexFileReader HexReader = null;
        int[] StartAddr = new int[1];
        RIDataBase.GetFullProgramExecFilePath();
        RIExceptions PGMExecException = null;

        try {
                if (ExecMediator != null && RIDataBase.GetHasPgmExec() == true){
                    if (VerboseFWInfo){
                        String PeName = ExecMediator.getFilename("pe");
                        if (PeName != null){
                            BaseMessages.OutputStandardMessage("ProgramExcec = " + PeName, true);
                        }
                        else{
                            BaseMessages.OutputStandardMessage("\nNo DebugExec file name was found", true);
                        }
                    }
                    LoadRecord LR = ExecMediator.CollapseLoadRecords(ExecMediator.LoadProgramExec());
                    if (LR != null)
                    {
                        byte[] HexFileBuf = LR.getByteBuffer();
                        int NewBytes = DeviceFamily.AdjPgmMemByteOrderForSend(HexFileBuf, HexFileBuf.length);
                        // The program executive is always written starting at address 0.
                        RetVal = Commands.WriteProgramExec(0L, NewBytes, HexFileBuf);
                    }
                }
        } catch (RIExceptions RIEx) {
            PGMExecException = RIEx;
            RetVal = false;
        } finally {
            // Same pattern as DownloadDebugExec: report first, then rethrow the caught exception
            // with NO_PGM_EXEC added.
            if (RetVal == false) {
                BaseMessages.KeyOutputErrorMessage("NO_PGM_EXEC", false);
                if (PGMExecException != null) {
                    PGMExecException.AddMajorException(BaseMessages.GetString("NO_PGM_EXEC"));
                    throw PGMExecException;
                }
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "DownloadProgramExec()");
        return RetVal;
    }

    protected boolean ReadSpecificConfigArea(long Addr, int Numbytes, byte[] Buf, boolean DontSendBrackets)throws RIExceptions {
        // reads the whole config area from the target, then copies the requested part into Buf

        long Start = RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CFG);
        long End = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_CFG);
        // The end address is inclusive. For example, Start 0x8007, End 0x8008 and 2 bytes per
        // address give (0x8008 - 0x8007 + 1) * 2 = 4 bytes.
        int TotalBytes = (int)((End - Start + 1) *
                                RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG));
        byte[] TotalBuf = new byte[TotalBytes];


        boolean RetVal = ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_CFG, Start, TotalBytes, TotalBuf, false);

        // Now pull out subset buffer
        int Index = (int)((Addr - Start) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_CFG));

        // The copy happens even when the read returned false, so Buf then holds whatever TotalBuf
        // contained.
        System.arraycopy(TotalBuf, Index, Buf, 0, Numbytes);
        return RetVal;
    }

    protected void SetPowerForLVP()throws RIExceptions {
        EmulatorPowerSetup PwrSetup = new EmulatorPowerSetup();
        CalculateEmulatorPowerValues(PwrSetup);
        short Power = PwrSetup.GetEmulatorPower();
        // Sets bit 0x10 on top of the computed power value and keeps all other bits.
        Power |= 0x10;
        PwrSetup.SetEmulatorPower(Power);
        // The 500 ms wait happens only when the command returns 1. An interrupt ends the wait
        // early and is ignored.
        if (Commands.SetEmulatorPower(PwrSetup) == 1){
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {}
        }
    }

    /**
     * Checks the LVP config field on the target against the user's LVP choice. Power is set up
     * before the config word is read. Returns true when no checker or no LVP field info exists.
     */
    protected boolean ReadAndDecipherLVP()throws RIExceptions {
        boolean RetVal = true;
        if (CfgChecker != null){
            ConfigFieldInfo CFI = CfgChecker.GetLVPInfo();
            if (CFI != null){
                int Bytes = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_CFG);
                byte[] Buf = new byte[Bytes];
                SetPowerForLVP();
                ReadSpecificConfigArea(CFI.Addr, Bytes, Buf, false);
                long Val = 0;

                boolean LVPOn = false;
                long LVPOnVal = CFI.Val;
                if (LVPOnVal != 0){
                    // shift the expected value up to the position of the mask
                    long Mask = CFI.Mask;
                    // CFI.Mask must have at least one set bit here, because the loop stops at its
                    // lowest set bit. Example: Mask 0x0080 and Val 1 shift seven times, giving
                    // 0x80.
                    while ( (Mask & 1) == 0 ){
                        Mask = Mask >> 1;
                        LVPOnVal = LVPOnVal << 1;
                    }
                    LVPOnVal &= CFI.Mask;
                }

                // Only 1, 2 and 4 byte config words are decoded. Any other width leaves Val at 0.
                // Multi-byte words are flipped in byte order and masked to their unsigned width.
                switch(Bytes){
                    case 1:
                        Val = Buf[0] & 0xFF;
                        break;
                    case 2:
                        Val = Con.ShortFlipEndian(Con.BufToShort(Buf)) & 0xFFFF;
                        break;
                    case 4:
                        Val = Con.IntFlipEndian(Con.BufToInt(Buf)) & 0xFFFFFFFFL;
                        break;
                }
                Val &= CFI.Mask;
                if (Val == LVPOnVal){
                    LVPOn = true;
                }
                // LVP that is off in the config bits is an error only when the user asked to use
                // LVP.
                if (!LVPOn && RIDataBase.GetUseLVP()){
                    CancelledByUser = true;
                    RetVal = false;
                    throw new RIExceptions(BaseMessages.GetString("MUST_NOT_USE_LVP_WHEN_LVPCFG_OFF"), RIExceptions.Type.MAJOR,  MDBCommonToolException.eCommonToolExceptionErrors.INVALID_TARGET_VOLTAGE);
                }
            }
        }
        return RetVal;
    }
    
    /**
     * Runs the config checks, then sends the debug options. The options are sent only if every
     * check passed.
     */
    protected boolean PreProgram()throws RIExceptions {
        BaseMessages.GetRILogger().finer(EnterFunc + "PreProgram()");
        boolean RetVal = true;
        ConfigChecksResult CCR = null;
        if (CfgChecker != null){
            CfgChecker.SetConfigChecks(DetermineConfigChecks());
            CCR = CfgChecker.CheckConfigs();
        }

        // CCR is non-null only when CfgChecker is set, so CfgChecker can be used below.
        if (CCR != null){
            // The checker's message is shown even when it allows continuing.
            if (!CCR.Message.isEmpty()){
                BaseMessages.OutputErrorMessage(CCR.Message, true);
            }
            if (!CCR.Continue){
                RetVal = false;
            }
            try {
                if (RIDataBase.GetUseFRCInDebugMode() && CfgChecker.CheckField(101, false)){
                    RetVal = false;
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("FRCINDEBUG_NEEDS_CLOCKSWITCHING"), true);
                }
            } catch (NoSuchFieldException Ex) {
                BaseMessages.OutputErrorMessage(BaseMessages.GetString("CANT_FIND_CLOCKSWITCHING"), true);;
            }
        }

        if (RetVal){
            RetVal = SendDebugOptions();
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "PreProgram()");
        return RetVal;
    }


    /**
     * Only checks when the calibration address is the last program memory address. Any read
     * failure is ignored.
     */
    protected void CheckCalValues(){
        // Read cal value, if possible
        long Addr = RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_PGM);
        byte[] Buf = new byte[2];;

        if (RIDataBase.GetDDS().GetCalibrationAddr() == Addr){
            try {
                if (ReadMemoryDirectlyFromTarget(RIDataInterface.MemTypes.RI_PGM, Addr, 2, Buf, false)){
                    int Val = DeviceFamily.GetCalMemOpCode();
                    // Integer.MAX_VALUE from GetCalMemOpCode means the family has no opcode to
                    // compare.
                    if (Val != Integer.MAX_VALUE){
                        short RecVal = this.Con.ShortFlipEndian(this.Con.BufToShort(Buf));

                        // Only the high byte of the read word is compared with the opcode. For
                        // example, 0x3480 is compared as 0x3400.
                        if ((short)Val != (RecVal & 0xff00)){
                            BaseMessages.OutputErrorMessage(String.format(BaseMessages.GetString("INVALID_CAL_VAL"), Buf[1]), false);
                        }
                    }
                }
            }
            catch (Exception EE){
                //if target down (or many other failures), ReadMemoryDirectlyFromTarget will throw exception; but we should not interrupt processing if read of cal value fails
            }
        }
    }

    /**
     * Builds the flag word passed to CfgChecker.SetConfigChecks. Debug sessions and production
     * programming set different flags. Flag 0x200 depends only on the plugin board ID and applies
     * in both modes.
     */
    protected long DetermineConfigChecks(){
        long CfgCheckFlags = 0;
        String DevName = RIDataBase.GetDeviceName();
        String HdrName = RIDataBase.GetHeaderName();

        if (DeviceFamily.CPIsPermanent(DevName,RIDataBase.GetIDRevision(ActualDevIdRevision))){
            CfgCheckFlags |= 0x400L;
        }

        // Debug mode. Flag 2 can come from the device family, the header list or the device name
        // list.
        if (ProductionProgrammer == false){
            if (!ResAssembler.SupportsBreakOnWDT()){
                 CfgCheckFlags |= 1L;
            }
            if (DeviceFamily.DisablePUTB4DbgPgm()){
                CfgCheckFlags |= 2L;
            }

            // This flag is always set in debug mode.
            CfgCheckFlags |= 0x8000000L;

            if ((CfgCheckFlags & 0x400L) != 0x400L){  //can't check config if device is protected
                CfgCheckFlags |= 8L;
            }
            // The emulation engine name must not be null here.
            if (RIDataBase.GetEmulationEngineName().equals("16fv1")){
                CfgCheckFlags |= 0x20L;
            }
            if (HdrUsed == false){
                CfgCheckFlags |= 0x40L;
            }

            // The device name list is consulted only when no header name is given. A header
            // outside the list does not fall back to it.
            if (HdrName != null && !HdrName.isEmpty())  {
                if (HdrName.equals("AC244035") ||
                        HdrName.equals("AC244036") ||
                        HdrName.equals("AC244055") ||
                        HdrName.equals("AC244046") ||
                        HdrName.equals("AC244047") ||
                        HdrName.equals("AC244051") ||
                        HdrName.equals("AC244052") ||
                        HdrName.equals("AC244056") ||
                        HdrName.equals("AC244057") ||
                        HdrName.equals("AC244048")){
                    CfgCheckFlags |= 2L;
                }
            }
            else{// without a header name, the device name is used to determine
                // DevName must not be null on this path.
                if (
                    (DevName.equals("PIC16F1939")) || (DevName.equals("PIC16F1938")) || (DevName.equals("PIC16F1829")) || (DevName.equals("PIC16F1825")) ||
                    (DevName.equals("PIC16F1459")) || (DevName.equals("PIC16F1458")) || (DevName.equals("PIC16F1455")) ||
                    (DevName.equals("PIC16F1716")) || (DevName.equals("PIC16F1713")) ||
                    (DevName.equals("PIC12F1572")) ||
                    (DevName.equals("PIC16F1847")) ||
                    (DevName.equals("PIC16F1709")) || (DevName.equals("PIC16F1705")) ||
                    (DevName.equals("PIC16F1509")) || (DevName.equals("PIC16F1508")) ||
                    (DevName.equals("PIC16F1527")) || (DevName.equals("PIC16F1526")) ||
                    (DevName.equals("PIC16F1783")) || (DevName.equals("PIC16F1782")) || (DevName.equals("PIC16F1784")) ||
                    (DevName.equals("PIC16F1786")) || (DevName.equals("PIC16F1787")) ||
                    (DevName.equals("PIC16F1788")) || (DevName.equals("PIC16F1789")) ||
                    (DevName.equals("PIC16F1704")) || (DevName.equals("PIC16F1708")) ||
                    (DevName.equals("PIC16F1946")) ||  (DevName.equals("PIC16F1947")) ||
                    (DevName.equals("PIC16F1519")) || (DevName.equals("PIC16F1518")) ||
                    (DevName.equals("PIC16F1516")) || (DevName.equals("PIC16F1517")) ||
                    (DevName.equals("PIC16F1512")) || (DevName.equals("PIC16F1513")) ||
                    (DevName.equals("PIC16F1904")) || (DevName.equals("PIC16F1906")) || (DevName.equals("PIC16F1907")) ||
                    (DevName.equals("PIC16LF1939")) || (DevName.equals("PIC16LF1938")) || (DevName.equals("PIC16LF1829")) ||
                    (DevName.equals("PIC16LF1825")) ||
                    (DevName.equals("PIC16LF1459")) || (DevName.equals("PIC16LF1458")) || (DevName.equals("PIC16LF1455")) ||
                    (DevName.equals("PIC16LF1716")) || (DevName.equals("PIC16LF1713")) ||
                    (DevName.equals("PIC12LF1572")) || (DevName.equals("PIC16LF1847")) ||
                    (DevName.equals("PIC16LF1509")) || (DevName.equals("PIC16LF1508")) ||
                    (DevName.equals("PIC16LF1527")) || (DevName.equals("PIC16LF1526")) ||
                    (DevName.equals("PIC16LF1783")) || (DevName.equals("PIC16LF1782")) || (DevName.equals("PIC16LF1784")) ||
                    (DevName.equals("PIC16LF1786")) || (DevName.equals("PIC16LF1787")) ||
                    (DevName.equals("PIC16LF1788")) || (DevName.equals("PIC16LF1789")) ||
                    (DevName.equals("PIC16LF1709")) ||
                    (DevName.equals("PIC16LF1705")) || (DevName.equals("PIC16LF1946")) ||
                    (DevName.equals("PIC16LF1947")) || (DevName.equals("PIC16LF1519")) ||
                    (DevName.equals("PIC16LF1518")) || (DevName.equals("PIC16LF1516")) || (DevName.equals("PIC16LF1517")) ||
                    (DevName.equals("PIC16LF1512")) || (DevName.equals("PIC16LF1513")) ||
                    (DevName.equals("PIC16LF1904")) ||
                    (DevName.equals("PIC16LF1906")) || (DevName.equals("PIC16LF1907"))){
                    CfgCheckFlags |= 2L;

                }
            }

        }
        else{  //production
            // Production mode. Flag 0x100 is set only when the family disallows LVP and BORV for
            // this device.
            if (!DeviceFamily.AllowLVPandBORV(RIDataBase.GetDeviceName())){
                CfgCheckFlags |= 0x100L;
            }
        }

        if (RIDataBase.GetPluginBoardId() == 4){
             CfgCheckFlags |= 0x200L;
        }
        return CfgCheckFlags;
    }

    /**
     * The base class never sends the program speed. It is protected, so subclasses can override
     * it.
     */
    protected boolean OkToSendPgmSpeed(){
        return false;
    }


}
