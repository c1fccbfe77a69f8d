package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observable;

import java.io.FileNotFoundException;

/**
 * Drives programming and connection handling for a PM3 programmer: connect,
 * program, transfer, preserve and erase entry points.
 */
public class PgmToolBase extends Observable {

    private PM3ToolCommandInterface Commands;

    private PM3DataInterface PM3DataBase = null;
    private PM3FamilyBaseInterface DeviceFamily = null;

    /** <code>EnterFunc</code> The function Enter string used in logging. */
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    /** <code>ExitFunc</code> The function Exit string used in logging. */
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";

    protected PM3MessagesInterface BaseMessages;

    protected boolean ProductionProgrammer = false;

    /**
     * When null, PreProgram skips the configuration checks.
     */
    ConfigBitsCheckerInterface CfgChecker = null;

    /**
     * Returns true when USBOpen succeeds. A FileNotFoundException from the open is swallowed and
     * yields false.
     */
    protected boolean CheckForUSBInit() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "CheckForUSBInit()");
        boolean RetVal = false;

        try {
            if (Commands.USBOpen()) {
                RetVal = true;
                if (RetVal) {
                    Thread.sleep(1);
                }
            }
        } catch (InterruptedException ex) {
        }
        catch (FileNotFoundException FEx)
        {

        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    /**
     * Always returns true. It waits 1 s before opening the USB port and about 1.1 s more after a
     * successful open.
     */
    protected boolean CheckForUSBInit1() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "CheckForUSBInit()");
        boolean RetVal = true;
        long start = System.currentTimeMillis();
        try {
            Thread.sleep(1000);
            if (Commands.USBOpen()) {
                Thread.sleep(100);
                if (RetVal) {
                    Thread.sleep(1000);
                }
            }
        } catch (InterruptedException ex) {
        }
        catch (FileNotFoundException FEx)
        {

        }
        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");
        return RetVal;
    }

    /**
     * Returns false only when StandardConnect fails. An interrupt during the short sleeps keeps
     * the result true.
     */
    protected boolean StandardPM3Connect() throws PM3Exceptions {
        boolean RetVal = true;

        try {
            if (Commands.StandardConnect()) {
                Thread.sleep(1);
                if (RetVal) {
                    Thread.sleep(1);
                }
            } else {
                RetVal = false;
            }
        } catch (InterruptedException ex) {
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    /**
     * Waits 1.25 s before connecting and 1.1 s after a successful connect. Returns false only when
     * StandardConnect fails.
     */
    protected boolean StandardPM3Connect1() throws PM3Exceptions {
        boolean RetVal = true;

        try {
            Thread.sleep(1250);
            if (Commands.StandardConnect()) {
                Thread.sleep(100);
                if (RetVal) {
                    Thread.sleep(1000);
                }
            } else {
                RetVal = false;
            }
        } catch (InterruptedException ex) {
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "CheckForUSBInit()");

        return RetVal;
    }

    /**
     * Always returns false.
     */
    public boolean SendDatabaseInfo() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "SendDatabaseInfo()");
        boolean RetVal = false;



        BaseMessages.GetPM3Logger().fine(ExitFunc + "SendDatabaseInfo()");

        return RetVal;
    }

    public boolean ProgramDevice() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;

        PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        try {
            if (StandardPM3Connect()) {
                // RetVal holds the result of BeginOperation, and the later "if (RetVal)" tests
                // depend on it.
                if ((RetVal = BeginOperation())) {
                    if (!PreProgram()) {
                        // The empty MAJOR exception is caught below, where FAILED_2_PGM_DEVICE is
                        // added to it.
                        throw new PM3Exceptions("", PM3Exceptions.Type.MAJOR);
                    }

                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    if (PM3DataBase.GetDeviceIdCheck()) {
                        if (!DeviceIdCheck()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }

                    // Preservation reads run after the device ID check and before erase, so the
                    // preserved contents are read before anything is erased.
                    PreserveMemoryRanges();

                    if (PM3DataBase.GetIsPgmCalMem() && PM3DataBase.IsCalMem()) {
                        boolean ValidCal = false;
                        // The calibration value is valid when its masked bits equal the or-mask.
                        // For example, mask 0xFF00, or-mask 0x3400 and value 0x34AB give valid.
                        if ((PM3DataBase.GetCalMemValue() & PM3DataBase.GetCalMemMask()) == PM3DataBase.GetCalMemOrMask()) {
                            ValidCal = true;
                        }
                        if (!ValidCal) {
                            OutputMessage("Target has an invalid calibration memory value (0x%X). Do you still want to continue?", true);
                        }

                        // Overwrite is enabled whatever the result of the calibration message. It
                        // is set back to false below only when programming finishes without an
                        // exception.
                        SetCalMemOverwriteStatus(true);
                    }

                    OpDescriptor OpDes = new OpDescriptor();

                    SetMemoryRegionOptions(OpDes);


                    // Erasing first is optional. An erase failure aborts before any chunk is sent.
                    if (PM3DataBase.GetEraseAllB4Pgming()) {
                        if (!SendEraseFlashCommand()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }
                    //now program the chip
                    if (RetVal) {
                        while ((TempOpDes = GetNextChunk(OpDes)) != null) {
                            // For the command-line utility with no image and no memory change, the
                            // method returns false with error code 32. The finally block still
                            // runs EndOperation and PROGRAM_DONE.
                            if (PM3DataBase.IsCommandLineUtility() && PM3DataBase.IsNoImage() && !PM3DataBase.IsMemoryChanged()) {
                                OutputMessage("NO_IMAGE", true);
                                PM3DataBase.SetErrCode(32);
                                RetVal = false;
                                return RetVal;
                            }

                            if (PM3DataBase.IsMemoryChanged() || PM3DataBase.IsNoImage()) {
                                SendAll(TempOpDes);
                            }
                            // Both flags are cleared after each chunk. A later chunk calls SendAll
                            // only if something sets a flag again in between.
                            PM3DataBase.NoImage(false);
                            PM3DataBase.MemoryChanged(false);
                            Fuse2PC();
                            // RetVal is overwritten for every chunk, so the returned value
                            // reflects only the last chunk.
                            RetVal = SendProgramCommand();
                        }
                    }

                    if (PM3DataBase.GetIsPgmCalMem() && PM3DataBase.IsCalMem()) {
                        SetCalMemOverwriteStatus(false);
                    }
                }
            }

        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    /**
     * This follows ProgramDevice, but the chunks only go to the programmer. There is no device ID
     * check, preserve, erase or program command.
     */
    public boolean TransferDataToPM3() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;

        PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG);
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    if (!PreProgram()) {
                        throw new PM3Exceptions("", PM3Exceptions.Type.MAJOR);
                    }

                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    OpDescriptor OpDes = new OpDescriptor();

                    SetMemoryRegionOptions(OpDes);

                    // send the image to the programmer without programming the chip
                    if (RetVal) {
                        while ((TempOpDes = GetNextChunk(OpDes)) != null) {
                            if (PM3DataBase.IsCommandLineUtility() && PM3DataBase.IsNoImage() && !PM3DataBase.IsMemoryChanged()) {
                                OutputMessage("NO_IMAGE", true);
                                PM3DataBase.SetErrCode(32);
                                RetVal = false;
                                return RetVal;
                            }

                            if (PM3DataBase.IsMemoryChanged() || PM3DataBase.IsNoImage()) {
                                SendAll(TempOpDes);
                            }
                            PM3DataBase.NoImage(false);
                            PM3DataBase.MemoryChanged(false);
                        }
                    }
                }
            }

        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    /**
     * Returns true when no config checker is set. A checker message is shown even when the checker
     * allows continuing.
     */
    protected boolean PreProgram() throws PM3Exceptions {
        BaseMessages.GetPM3Logger().finer(EnterFunc + "PreProgram()");
        boolean RetVal = true;
        ConfigChecksResult CCR = null;

        if (CfgChecker != null) {
            CfgChecker.SetConfigChecks(DetermineConfigChecks());
            CCR = CfgChecker.CheckConfigs();
        }

        if (CCR != null) {
            if (!CCR.Message.isEmpty()) {
                BaseMessages.OutputErrorMessage(CCR.Message, true);
            }
            if (!CCR.Continue) {
                RetVal = false;
            }
        }


        BaseMessages.GetPM3Logger().fine(ExitFunc + "PreProgram()");

        return RetVal;
    }

    /**
     * Returns 0 unless CPIsPermanent is true for the current device name.
     */
    protected long DetermineConfigChecks() {
        long CfgCheckFlags = 0;
        String DevName;

        DevName = PM3DataBase.GetSDeviceName();


        if (DeviceFamily.CPIsPermanent(DevName)) {
            CfgCheckFlags |= 0x400L;
        }


        return CfgCheckFlags;
    }

    /**
     * Unlike ProgramDevice, this does not call PreProgram, so no configuration checks are made.
     */
    public boolean ProgramBigEEData() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;
        long startTime, stopTime;
        float TimeTaken;
        // divide by maximum block size of a big A region
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE);
        int NumPasses;

        startTime = stopTime = 0;
        TimeTaken = 0.0f;

        // This is the same rounded-up count of 1 MiB blocks as in ProgramBigA. A range of exactly
        // 0x100000 bytes gives 1 pass. If End + 1 equals Start, the result is 0 passes and nothing
        // is programmed.
        NumPasses = (int) ((End + 1 - Start) / (1048576L));
        if (((End + 1 - Start) % (1048576L)) != 0) {
            NumPasses++;
        }
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    if (PM3DataBase.GetDeviceIdCheck()) {
                        if (!DeviceIdCheck()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }

                    OpDescriptor OpDes = new OpDescriptor();

                    SetMemoryRegionOptions(OpDes);


                    if (PM3DataBase.GetEraseAllB4Pgming()) {
                        if (!SendEraseFlashCommand()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }
                    //now program the chip
                    if (RetVal) {
                        int m_Pass = 1;
                        // Every pass, including the last one, goes through SendPgmEEDataBigAPass.
                        // The loop stops at the first pass that fails, and RetVal then stays
                        // false.
                        for (m_Pass = 0; m_Pass < NumPasses; m_Pass++) {
                            RetVal = SendPgmEEDataBigAPass(OpDes, m_Pass);
                            if (RetVal) {
                                RetVal = SendProgramCommandBigA();
                            }
                            if (!RetVal) {
                                break;
                            }
                        }
                    }

                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    public boolean ProgramBigA() throws MDBCommonToolException {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ProgramDevice()");
        boolean RetVal = false;
        OpDescriptor TempOpDes = null;
        PM3Exceptions PgmException = null;
        // divide by maximum block size of a big A region
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM);
        int NumPasses;

        // NumPasses is the range size divided by 1048576 (1 MiB), rounded up. For example, Start
        // 0x000000 and End 0x17FFFF give a size of 0x180000 (1572864), which is one full block
        // plus a remainder, so NumPasses is 2.
        NumPasses = (int) ((End + 1 - Start) / (1048576L));
        if (((End + 1 - Start) % (1048576L)) != 0) {
            NumPasses++;
        }
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    Notify(ToolEvent.EVENTS.PROGRAM_START);

                    if (PM3DataBase.GetDeviceIdCheck()) {
                        if (!DeviceIdCheck()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }

                    OpDescriptor OpDes = new OpDescriptor();
                    SetMemoryRegionOptions(OpDes);

                    if (PM3DataBase.GetEraseAllB4Pgming()) {
                        if (!SendEraseFlashCommand()) {
                            RetVal = false;
                            throw new PM3Exceptions();
                        }
                    }
                    //now program the chip
                    if (RetVal) {
                        // The starting value of 1 is overwritten by the loop. After the loop,
                        // m_Pass is the index of the pass that failed or the index after the last
                        // completed pass, and it is passed on to SendOtherMem.
                        int m_Pass = 1;
                        // Only the first NumPasses - 1 passes go through SendPgmBigAPass. With 2
                        // passes, pass 0 is sent here and pass 1 goes to SendOtherMem below. With
                        // 1 pass or 0 passes this loop does not run and m_Pass stays 0.
                        for (m_Pass = 0; m_Pass < NumPasses - 1; m_Pass++) {
                            RetVal = SendPgmBigAPass(OpDes, m_Pass);
                            if (RetVal) {
                                RetVal = SendProgramCommandBigPgmMem();
                            }
                            if (!RetVal) {
                                break;
                            }
                        }
                        // the last pass carries the remaining memory regions
                        if (RetVal) {
                            RetVal = SendOtherMem(OpDes, m_Pass);
                            if (RetVal) {
                                RetVal = SendProgramCommandOtherMem();
                            }
                        }

                    }

                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_PGM_DEVICE"));
            OutputMessage(PM3Ex);
            PgmException = PM3Ex;
            RetVal = false;
        } finally {
            EndOperation();
            Notify(ToolEvent.EVENTS.PROGRAM_DONE);
        }
        if (PgmException != null) {
            OutputMessage(PgmException);
            if (PgmException.HasMDBException()) {
                throw PgmException.GetMDBException();
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ProgramDevice()");

        return RetVal;
    }

    /**
     * Returns true only when ConnectToDevice succeeds.
     */
    protected boolean DeviceIdCheck() throws PM3Exceptions {
        boolean RetVal = false;

        if (Commands.ConnectToDevice()) {
            RetVal = true;
        }

        return RetVal;
    }

    protected void PreserveMemoryRanges() throws PM3Exceptions, MDBCommonToolException {
        int RetVal1 = 0;

        // The order is program memory, then EEPROM, then user ID, each only when its preserve
        // option is set.
        if (PM3DataBase.GetIsPreservePgmMem()) {
            Commands.PC2PreserveRange();
            RetVal1 = Commands.SendPC2All();
            ReadPgmMemForPreserve(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM));
        }


        if (PM3DataBase.GetIsPreserveEEPROMMem()) {
            RetVal1 = Commands.SendEEDATA2PC();
            ReadEEMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),
                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE), true);
            // After the EEPROM read, two bytes are received and a single zero byte is sent, in
            // that order.
            Commands.Receive(2);
            byte[] buf = new byte[1];
            buf[0] = 0x00;
            Commands.Send(buf, 1);

        }


        if (PM3DataBase.GetIsPreserveIDMem()) {
            RetVal1 = Commands.SendPC2All();
            ReadUserIdForPreserve(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM));
        }
    }

    public void SetConfigChecker(ConfigBitsCheckerInterface CFI) {
        CfgChecker = CFI;
    }

    /**
     * The flag is kept both here and in PM3DataBase, so set it only through this method.
     */
    public void SetProductionProgrammer(boolean IsProductionProgrammer) {
        ProductionProgrammer = IsProductionProgrammer;
        PM3DataBase.SetProductionProgrammer(IsProductionProgrammer);
    }

    /**
     * The device ID check runs before BeginOperation here. EndOperation in finally runs even when
     * connect or BeginOperation did not succeed. Failures are reported and returned as false,
     * never thrown.
     */
    public boolean BulkEraseDevice() {
        boolean RetVal = true;

        SelectEntireDeviceForOperation();
        try {
            if (StandardPM3Connect()) {
                if (PM3DataBase.GetDeviceIdCheck()) {
                    if (!DeviceIdCheck()) {
                        RetVal = false;
                        throw new PM3Exceptions();
                    }
                }

                if ((RetVal = BeginOperation())) {
                    if (!SendEraseFlashCommand()) {
                        RetVal = false;
                        throw new PM3Exceptions();
                    }
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            EndOperation();
        }

        return RetVal;
    }

    protected boolean SendEraseFlashCommand() throws PM3Exceptions {
        boolean RetVal = false;

        if (Commands.EraseFlash()) {
            RetVal = true;
        }

        return RetVal;
    }


}
