package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.PM3DataInterface.MemTypes;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observable;

// This file is an excerpt of a larger class. It holds the send and receive routines for
// programming passes and memory regions, plus helpers for calibration and status checks.
// Members used here but declared in other parts of the class:
//   protected boolean StandardPM3Connect() throws PM3Exceptions
//   protected boolean ReadPgmMem(long StartAddress, long EndAddress, boolean SetMemContent) throws PM3Exceptions
//   protected boolean ReadBootMem(long StartAddress, long EndAddress, boolean SetMemContent) throws PM3Exceptions
//   protected boolean ReadEEMem(long StartAddress, long EndAddress, boolean SetMemContent) throws PM3Exceptions
//   protected boolean SendBootMem(long StartAddress, long EndAddress) throws PM3Exceptions
//   protected boolean SendEEDataMem(long StartAddress, long EndAddress) throws PM3Exceptions
//   protected boolean SendUserIdMem(long StartAddress, long EndAddress) throws PM3Exceptions
//   protected boolean SendCfgMem(long StartAddress, long EndAddress) throws PM3Exceptions
//   protected boolean SendVoltages(byte[] Buf) throws PM3Exceptions
//   protected boolean SendChecksum() throws PM3Exceptions
//   protected boolean ReadCfgMem(long StartAddress, long EndAddress, boolean SetMemContent) throws PM3Exceptions
//   protected boolean ReadUserIDMem(long StartAddress, long EndAddress, boolean SetMemContent) throws PM3Exceptions
//   void GetVoltsAndChecksum() throws PM3Exceptions
//   boolean ReceiveStatus() throws PM3Exceptions
//   protected byte[] GetMemoryContent(PM3DataInterface.MemTypes Type, long StartAddress, long EndAddress)
//   protected void Sleep(long Millis)
public class PgmToolBase extends Observable {
    private PM3ToolCommandInterface Commands;

    private PM3DataInterface PM3DataBase = null;
    private PM3FamilyBaseInterface DeviceFamily = null;
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected PM3MessagesInterface BaseMessages;

    /**
     * Sends one program-memory window for the given pass, then voltages and checksum, and reads
     * back status. If the connect or the pass-number command fails, nothing is sent and true is
     * still returned, because RetVal starts true.
     */
    protected boolean SendPgmBigAPass(OpDescriptor OpDes, int PassNum)
                                                              throws PM3Exceptions
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG);
        byte[] buf = new byte[1];
        if (StandardPM3Connect())
        {
            if (Commands.Pc2PassNum())
            {
                // Only the low 8 bits of PassNum reach the tool, so pass numbers above 255 wrap.
                buf[0] = (byte)PassNum;
                Commands.Send(buf, 1);
                try
                {
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_PGM))
                    {
                        // If the tool refuses the pass-data command, the program window is skipped
                        // but voltages, checksum and status still follow.
                        if (Commands.Pc2PassData()) {
                            // Each pass covers a fixed window of 1048576 addresses after the
                            // selected program start. For example, PassNum 2 sends start + 2097152
                            // through start + 3145727.
                            long Start =
                                PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
                                1048576 * PassNum;
                            RetVal = SendPgmMem(Start,
                                                Start + 1048575L);
                        }
                        if (RetVal) {
                            RetVal = SendVoltages(PM3DataBase.GetVoltages());
                        }
                        if (RetVal) {
                            RetVal = SendChecksum();
                        }
                        //pause to allow device to complete
                        Sleep(5000L);
                        if (RetVal) {
                            RetVal = ReceiveStatus();
                            if(!RetVal)
                            {
                                // Only a failed status read sets this code. A failed send earlier
                                // in the pass leaves the code unchanged.
                                PM3DataBase.SetErrCode(8);
                            }
                        }
                    }
                }
                catch(PM3Exceptions PM3Ex)
                {
                    RetVal = false;
                    throw PM3Ex;
                }
            }
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendAll(OpDescriptor)");
        return RetVal;
    }
    /**
     * Sends the pass's program window plus every other region present, then voltages, checksum and
     * status. Each step runs only if all earlier steps succeeded, so the first failure skips the
     * rest, including the checksum and status.
     */
    protected boolean SendOtherMem(OpDescriptor OpDes, int PassNum)
                                              throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendAll(OpDescriptor)");
        boolean RetVal = true;
        long BootConfigEndAddr = PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG);
        byte[] buf = new byte[1];
        if (StandardPM3Connect())
        {
            if (Commands.Pc2PassNum())
            {
                buf[0] = (byte)PassNum;
                Commands.Send(buf, 1);
                long Start =
                    PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
                    1048576 * PassNum;
                // This is issued after the pass number and before any memory data.
                Commands.SendAll2PC();
                try
                {
                    if (PM3DataBase.GetMemDataEndAddr(MemTypes.PM3_BTCFG) != 0 &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BTCFG)) {
                        BootConfigEndAddr =
                            PM3DataBase.GetDebugExecStartAddr() - 1L;
                    }

                    // The program window uses the same 1048576-address pass arithmetic as
                    // SendPgmBigAPass.
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_PGM)) {
                        RetVal = SendPgmMem(Start,
                                            Start + 1048575L);
                        }
                    // The order here is aux, boot, EE data, user ID, config, then each alternate
                    // config region before its primary. The receive side reads EE data before boot
                    // memory.
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_AUX)) {
                        RetVal = SendPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_AUX),
                                            PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_AUX));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BTCFG)) {
                        RetVal = SendBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BTCFG),
                                             PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_EE)) {
                        RetVal = SendEEDataMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_EE),
                                               PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_EE));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_USERID)) {
                        RetVal = SendUserIdMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_USERID),
                                               PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_USERID));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_CFG),
                                            PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_CFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG_ALT)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG_ALT)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG_ALT)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT));
                    }
                    if (RetVal &&
                        PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG)) {
                        RetVal = SendCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG),
                                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG));
                    }
                    if (RetVal) {
                        RetVal = SendVoltages(PM3DataBase.GetVoltages());
                    }
                    if (RetVal) {
                        RetVal = SendChecksum();
                    }
                    if (RetVal) {
                        RetVal = ReceiveStatus();
                    }
                }
                catch(PM3Exceptions PM3Ex)
                {
                    // Rethrown so the caller sees the tool error rather than a false return.
                    RetVal = false;
                    throw PM3Ex;
                }
            }
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendAll(OpDescriptor)");
        return RetVal;
    }

    /**
     * Returns false without throwing when the tool rejects the command. The error report header is
     * added before the program/verify errors are listed.
     */
    protected boolean SendProgramCommand() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgram()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }
    /**
     * Same pattern as SendProgramCommand, using the big-A program command.
     */
    protected boolean SendProgramCommandBigA() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgramBigA()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }
    /**
     * Same pattern as SendProgramCommand, but for the big-A verify command.
     */
    protected boolean SendVerifyCommandBigA() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendVerifyBigA()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }
    /**
     * Same pattern as SendProgramCommand, for the big-A EE data pass.
     */
    protected boolean SendPgmEEDataBigAPass() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommandBigEEData()");
        boolean RetVal = false;
        if (Commands.SendPgmEEDataBigAPass()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }

    /**
     * Same pattern as SendProgramCommand, for the big program-memory command.
     */
    protected boolean SendProgramCommandBigPgmMem() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgramBigPgmMem()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }

    /**
     * Same pattern as SendProgramCommand, for the other-memory command.
     */
    protected boolean SendProgramCommandOtherMem() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendProgramCommand()");
        boolean RetVal = false;
        if (Commands.SendProgramOtherMem()) {
            RetVal = true;
        }
        else
        {
            Commands.AddErrorReportHeader();
            Commands.DisplayPgmVfyErrors();
        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendProgramCommand()");
        return RetVal;
    }

    /**
     * Reads back one pass's program window into memory content, then voltages and checksum. Always
     * returns true; failures surface only as exceptions.
     */
    private boolean RecieveBigPgmMem(int PassNum) throws PM3Exceptions {
        boolean RetVal = true;
        long Start =
            PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
            1048576 * PassNum;
        // The window matches SendPgmBigAPass: start + 1048576 * PassNum for 1048576 addresses.
        ReadPgmMem(Start,
                   Start + 1048575L,
                   true);
        GetVoltsAndChecksum();
        return RetVal;
    }

    /**
     * Reads back the pass's program window and each other region present, then voltages and
     * checksum. RetVal never changes, so each read depends only on whether that region has memory.
     */
    private boolean RecieveOtherMem(int PassNum) throws PM3Exceptions {
        boolean RetVal = true;
        long Start =
            PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_PGM) +
            1048576 * PassNum;
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_PGM)) {
            ReadPgmMem(Start,
                       Start + 1048575L,
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_AUX)) {
            ReadPgmMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_AUX),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_AUX),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_EE)) {
            // EE data is read before boot memory here, unlike SendOtherMem, which sends boot
            // memory first.
            ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_EE),
                      PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_EE),
                      true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BTCFG)) {
            ReadBootMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BTCFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BTCFG),
                        true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_USERID)) {
            ReadUserIDMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_USERID),
                          PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_USERID),
                          true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_CFG),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_CFG),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG_ALT)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG_ALT),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_LOWERBOOT_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_LOWERBOOT_CFG),
                   PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_LOWERBOOT_CFG),
                   true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG_ALT)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG_ALT),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH1_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH1_CFG),
                   PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH1_CFG),
                   true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG_ALT)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG_ALT),
                       true);
        }
        if (RetVal &&
            PM3DataBase.GetMemDataHasMem(MemTypes.PM3_BOOTFLASH2_CFG)) {
            ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(MemTypes.PM3_BOOTFLASH2_CFG),
                       PM3DataBase.GetMemDataSelPgmEndAddr(MemTypes.PM3_BOOTFLASH2_CFG),
                       true);
        }
        // Runs after all region reads, whatever they returned.
        GetVoltsAndChecksum();
        return RetVal;
    }

    /**
     * Sends 1 to PgmOscCal when bStatus is true and 0 otherwise.
     */
    protected void SetCalMemOverwriteStatus(boolean bStatus)
                                                throws PM3Exceptions
    {
        byte[] buf = new byte[2];
        long CalMem = PM3DataBase.GetCalMemValue();
        buf[0] = (byte)(CalMem & 0xFF);
        buf[1] = (byte)((CalMem >> 8) & 0xFF);
        if(bStatus) {
            Commands.PgmOscCal((byte)1);
        }
        else {
            Commands.PgmOscCal((byte)0);
        }
    }
    
    /**
     * Always returns true.
     */
    public boolean CheckOpFailures()
    {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "CheckOpFailures()");
        boolean RetVal = true;

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckOpFailures()");
        return RetVal;
    }
    
    /**
     * Sends program memory from StartAddress to EndAddress. Addresses are absolute, and the write
     * uses an offset from the start of program memory.
     */
    protected boolean SendPgmMem(long StartAddress, long EndAddress)
                                         throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendPgmMem(long, long)");
        boolean RetVal = false;
        byte[] Buf = null;
        long NumBytes = 0;
        Buf = GetMemoryContent(MemTypes.PM3_PGM, StartAddress, EndAddress);
        // The byte count written comes from the family's byte-order adjustment, not from
        // Buf.length.
        NumBytes = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
        if (Buf != null)
        {
            // For example, with program memory starting at 0 and StartAddress 0x100000, the write
            // begins at offset 0x100000.
            long StartAddr =
                StartAddress -
                PM3DataBase.GetMemDataStartAddr(MemTypes.PM3_PGM);
            RetVal = Commands.WritePgmMem(StartAddr,
                                          NumBytes,
                                          Buf);
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendPgmMem(long, long)");
        return RetVal;
    }

}
