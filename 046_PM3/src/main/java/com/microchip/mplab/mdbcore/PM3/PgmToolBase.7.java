package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.util.observers.Observable;

/**
 * Base for PM3 programming operations. It wraps tool commands with connect, begin and end
 * handling, and notifies observers with ToolEvent upload events.
 */
public class PgmToolBase extends Observable {
    private PM3ToolCommandInterface Commands;

    private PM3DataInterface PM3DataBase = null;
    private PM3FamilyBaseInterface DeviceFamily = null;
    /**
     * These prefixes mark method entry and exit in the fine-level PM3 log.
     */
    private String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    private String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected PM3MessagesInterface BaseMessages;

    void GetVoltsAndChecksum() throws PM3Exceptions {
        Commands.ReadVoltsAndChecksum();
    }

    boolean ReceiveStatus() throws PM3Exceptions {
        boolean RetVal = false;

        RetVal = Commands.GetStatus();

        return RetVal;
    }

    void GetChecksum() throws PM3Exceptions {
        Commands.GetCSum();
    }

    /**
     * Returns -1 when the connection or BeginOperation fails, or when an exception was caught and
     * reported. Exceptions from the read are not rethrown.
     */
    public int GetDeviceCSum() throws PM3Exceptions {
        int CSum = -1;
        boolean RetVal = false;
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    CSum = Commands.ReadChecksumfromDevice();
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
        } finally {
            // EndOperation runs even when BeginOperation was not called or returned false.
            EndOperation();
        }
        return CSum;
    }

    /**
     * Returns 0 when the connection or BeginOperation fails, or after a caught and reported
     * exception.
     */
    public int GetDeviceID() throws PM3Exceptions {
        int DeviceId = 0;
        boolean RetVal = false;
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    DeviceId = Commands.ReadDeviceID();
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
        } finally {
            EndOperation();
        }
        return DeviceId;
    }

    /**
     * Returns 0 when the connection or BeginOperation fails, or after a caught and reported
     * exception.
     */
    public int GetDeviceIDRevision() throws PM3Exceptions {
        int DeviceIdRevision = 0;
        boolean RetVal = false;
        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    DeviceIdRevision = Commands.ReadDeviceIDRevision();
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("BULK_ERASE_FAILED"));
            OutputMessage(PM3Ex);
        } finally {
            EndOperation();
        }
        return DeviceIdRevision;
    }

    /**
     * Does nothing unless the part has configuration memory. Config memory is read back only after
     * the tool accepts SendFuse2PC.
     */
    public void Fuse2PC() throws PM3Exceptions {

        if (PM3DataBase.GetMemDataHasMem(PM3DataInterface.MemTypes.PM3_CFG)) {
            if (Commands.SendFuse2PC()) {
                ReadCfgMem(PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),
                        PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG),
                        false);
            }
        }
    }

    /**
     * Requests the tool's image and receives it. Unlike the other read paths, this method never
     * calls EndOperation.
     */
    protected boolean TransferToPC() {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();
        SetMemoryRegionOptions(OpDes);


        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    //Send command asking for image and then get the image back.
                    if (Commands.sendCommand((short) 85) != -1) {
                        RetVal = recieveImage();
                    }
                } else {
                    RetVal = false;

                }

            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }

    /**
     * Reads the whole device image through SendPC2All. In compound mode it neither begins nor ends
     * the operation, and it sends no upload events.
     */
    protected boolean ReadDevice(OpDescriptor ReadOptions, boolean CompoundOperation) {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);


        try {
            if (StandardPM3Connect()) {
                //If requested check to see that we are connecting to the correct device
                if (PM3DataBase.GetDeviceIdCheck()) {
                    boolean ValidDevId = DeviceIdCheck();
                    if (!ValidDevId) {
                        RetVal = false;
                        // This empty exception only routes to the catch, which adds
                        // FAILED_2_READ_DEVICE and reports it. The finally block still runs.
                        throw new PM3Exceptions();
                    }
                }

                // In a compound operation the caller owns BeginOperation, EndOperation and the
                // upload notifications. Short-circuiting means BeginOperation is never called here
                // in that case.
                if ((CompoundOperation) || (RetVal = BeginOperation())) {
                    if (!CompoundOperation) {
                        Notify(ToolEvent.EVENTS.UPLOAD_START);
                        OutputMessage("READING", true);
                    }
                    //Send command asking for image and then get the image back.
                    Commands.SendPC2All();
                    RetVal = recieveImage();
                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            // EndOperation also runs when the connect or begin step failed.
            if (!CompoundOperation) {
                EndOperation();
            }
            if (!CompoundOperation) {
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }


    /**
     * Reads test memory for the requested address range, sending the test range first when it
     * differs from the user-entered range.
     */
    protected boolean ReceiveTestMemory(long StartAddress, long EndAddress, boolean SetMemContent) throws PM3Exceptions {
        boolean RetVal = false;
        long StartAddr = StartAddress;
        long NumBytes =
                DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress,
                        PM3DataBase.GetMemDataBytesPerAddr(PM3DataInterface.MemTypes.PM3_TEST));
        byte[] Buf;
        // NumBytes is cast to int for the array size, so the byte count must fit in an int.
        Buf = new byte[(int) NumBytes];
        long RangeStartAddr, RangeEndAddr;
        RangeStartAddr = PM3DataBase.GetUserEnteredTestStartAddr();
        RangeEndAddr = PM3DataBase.GetUserEnteredTestEndAddr();

        // If the requested addresses differ from the user entered test range then
        // the test range has to be sent before starting the upload
        if (RangeStartAddr < RangeEndAddr) {
            if ((StartAddr != RangeStartAddr) || (EndAddress != RangeEndAddr)) {
                if (PM3DataBase.IsPIC32MXPart()) {
                    Commands.PC2TestRange32();
                } else {
                    Commands.PC2TestRange();
                }
            }
        }
        RetVal = Commands.SendTestMemory2PC();
        RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
        // Byte order is adjusted before the buffer is stored, so SetMemoryContent receives
        // device-ordered data converted for the host.
        Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);

        // Memory content is written only when the read succeeded, test memory is selected and the
        // caller asked for it.
        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_TEST)) {
            if (SetMemContent) {
                SetMemoryContent(PM3DataInterface.MemTypes.PM3_TEST, StartAddr, Buf.length, Buf);
            }
        }

        return RetVal;
    }

    /**
     * Reads EE data memory in 1 MiB passes, sending each pass number to the tool before requesting
     * that pass.
     */
    protected boolean ReadBigEEData(OpDescriptor ReadOptions, boolean CompoundOperation) {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        byte[] buf = new byte[1];

        //get low and high for eeData
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_EE);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_EE);
        // Ceiling division into 1048576-byte (1 MiB) passes. For example, Start 0 and End 0x17FFFF
        // span 0x180000 bytes, which is one full pass plus a remainder, so two passes.
        int NumPasses = (int) ((End + 1 - Start) / 1048576L);

        if (((End + 1 - Start) % 1048576L) != 0) {
            NumPasses++;
        }


        try {
            if (StandardPM3Connect()) {
                if ((CompoundOperation) || (RetVal = BeginOperation())) {
                    if (!CompoundOperation) {
                        Notify(ToolEvent.EVENTS.UPLOAD_START);
                        OutputMessage("READING", true);
                    }

                    for (int m_Pass = 0; m_Pass < NumPasses; m_Pass++) {

                        if (Commands.Pc2PassNum()) {
                            // Assign the pass number as an unsigned byte to the first position in the buffer
                            buf[0] = (byte) m_Pass;
                        }
                        Commands.Send(buf, 1);

                        if (Commands.ReadData2PC()) {
                            // Pass ranges are counted from address 0, not from Start. Pass 1
                            // covers 1048576 through 2097151.
                            ReadEEMem(1048576 * m_Pass, 1048576 * (m_Pass + 1) - 1, true);
                        }
                        // Each pass ends by reading voltages and checksum before the next pass
                        // number is sent.
                        GetVoltsAndChecksum();
                    }

                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            if (!CompoundOperation) {
                EndOperation();
            }
            if (!CompoundOperation) {
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }

    /**
     * Reads program memory in 1 MiB passes. The last pass also brings back the remaining memory
     * types.
     */
    protected boolean ReadBigA(OpDescriptor ReadOptions, boolean CompoundOperation) {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "ReadDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();

        SetMemoryRegionOptions(OpDes);
        byte[] buf = new byte[1];

        //get low and high for program memory
        long Start = PM3DataBase.GetMemDataStartAddr(PM3DataInterface.MemTypes.PM3_PGM);
        long End = PM3DataBase.GetMemDataEndAddr(PM3DataInterface.MemTypes.PM3_PGM);
        // Ceiling division into 1048576-byte passes. A span of exactly 0x200000 bytes gives two
        // passes with no remainder pass added.
        int NumPasses = (int) ((End + 1 - Start) / 1048576L);

        if (((End + 1 - Start) % 1048576L) != 0) {
            NumPasses++;
        }


        try {
            if (StandardPM3Connect()) {
                if ((CompoundOperation) || (RetVal = BeginOperation())) {
                    if (!CompoundOperation) {
                        Notify(ToolEvent.EVENTS.UPLOAD_START);
                        OutputMessage("READING", true);
                    }

                    // The for-initialiser resets this to 0. After the loop it holds NumPasses - 1,
                    // or 0 when there is one pass or none, and the final pass below is sent with
                    // that number.
                    int m_Pass = 1;
                    // Every pass except the last uses PassData2PC and RecieveBigPgmMem. The last
                    // pass is handled after the loop with SendPC2All and RecieveOtherMem.
                    for (m_Pass = 0; m_Pass < NumPasses - 1; m_Pass++) {

                        if (Commands.Pc2PassNum()) {
                            // Assign the pass number as an unsigned byte to the first position in the buffer
                            buf[0] = (byte) m_Pass;
                        }
                        Commands.Send(buf, 1);
                        Commands.PassData2PC();
                        RecieveBigPgmMem(m_Pass);
                    }

                    if (Commands.Pc2PassNum()) {
                        // Assign the pass number as an unsigned byte to the first position in the buffer
                        buf[0] = (byte) m_Pass;
                    }
                    Commands.Send(buf, 1);
                    Commands.SendPC2All();
                    RecieveOtherMem(m_Pass);
                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            if (!CompoundOperation) {
                EndOperation();
            }
            if (!CompoundOperation) {
                Notify(ToolEvent.EVENTS.UPLOAD_DONE);
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }


    /**
     * The blank check is done by the tool for the region it already holds. StartAddress and
     * EndAddress are only accepted here.
     */
    protected boolean BlankCheckPgmMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "Blank checkPgmMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckPgmMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckBootMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckBootMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckBootMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckEEDataMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckEEDataMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckEEDataMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckUserIdMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckUserIdMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckUserIdMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean BlankCheckCfgMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckCfgMem(long, long)");

        // Send blank check command to tool
        RetVal = Commands.DoBlankCheckCfgMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    /**
     * Blank-checks each selected memory region. Success or failure is reported to the user in the
     * finally block.
     */
    protected boolean BlankCheckDevice() {
        BaseMessages.GetPM3Logger().fine(EnterFunc + "BlankCheckDevice()");
        boolean RetVal = true;
        OpDescriptor OpDes = new OpDescriptor();
        OpDescriptor TempOpDes;

        SetMemoryRegionOptions(OpDes);

        try {
            if (StandardPM3Connect()) {
                if ((RetVal = BeginOperation())) {
                    // Stop at the first memory region that is not blank
                    while ((TempOpDes = GetNextChunk(OpDes)) != null) {
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_PGM)) {
                            RetVal = BlankCheckPgmMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_PGM),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_PGM));
                            if (!RetVal) {
                                // Returning from inside try still runs the finally block. With
                                // RetVal false, that block calls EndOperation and outputs
                                // BLANK_CHECK_FAILED, but the exit log line below is skipped.
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_EE)) {
                            RetVal = BlankCheckEEDataMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_EE),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_EE));
                            if (!RetVal) {
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_BTCFG)) {
                            RetVal = BlankCheckBootMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_BTCFG),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_BTCFG));
                            if (!RetVal) {
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_USERID)) {
                            RetVal = BlankCheckUserIdMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_USERID),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_USERID));
                            if (!RetVal) {
                                return false;
                            }
                        }
                        if (RetVal && PM3DataBase.GetMemDataMemSel4Pgm(PM3DataInterface.MemTypes.PM3_CFG)) {
                            RetVal = BlankCheckCfgMem(
                                    PM3DataBase.GetMemDataSelPgmStartAddr(PM3DataInterface.MemTypes.PM3_CFG),
                                    PM3DataBase.GetMemDataSelPgmEndAddr(PM3DataInterface.MemTypes.PM3_CFG));
                            if (!RetVal) {
                                return false;
                            }
                        }
                    }
                } else {
                    RetVal = false;
                }
            }
        } catch (PM3Exceptions PM3Ex) {
            PM3Ex.AddMajorException(BaseMessages.GetString("FAILED_2_READ_DEVICE"));
            OutputMessage(PM3Ex);
            RetVal = false;
        } finally {
            // EndOperation runs on every path, including a failed connect or begin.
            EndOperation();
            if (!RetVal) {
                BaseMessages.OutputErrorMessage("BLANK_CHECK_FAILED", false);
            } else {
                OutputMessage("BLANK_CHECK_COMPLETE");
            }
        }

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadDevice()");

        return RetVal;
    }

    /**
     * Verification is done by the tool. The addresses are not sent with the command.
     */
    protected boolean VerifyPgmMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyPgmMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyPgmMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "VerifyPgmMem(long, long)");
        return RetVal;
    }

    protected boolean VerifyBootMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyBootMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyBootMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "VerifyPgmMem(long, long)");
        return RetVal;
    }

    protected boolean VerifyEEDataMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyEEDataMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyEEDataMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

    protected boolean VerifyUserIdMem(long StartAddress, long EndAddress) throws PM3Exceptions {
        boolean RetVal = false;
        BaseMessages.GetPM3Logger().fine(EnterFunc + "VerifyUserIdMem(long, long)");

        // Verify
        RetVal = Commands.DoVerifyUserIdMem();

        BaseMessages.GetPM3Logger().fine(ExitFunc + "ReadPgmMem(long, long)");
        return RetVal;
    }

}
