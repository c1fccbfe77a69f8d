package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DefaultControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.Arrays;
import java.util.Collection;

public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {

    // This is the RealICE command implementation class
    protected RIDbgToolCommandInterface Commands;
    // This is the resource assembler
    private RIResourceAssemblerInterface ResAssembler;

    public enum PIC32InstructionMode {

        ThirtyTwo, Sixteen, MicroMIPS, NotApplicable
    }

    protected RIDataInterface RIDataBase = null;
    protected RIFamilyBaseInterface DeviceFamily = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    protected Converters Con;
    RIEvent ToolConnected = new RIEvent(false);
    boolean TargetAttached = false;
    protected boolean ProductionProgrammer = false;
    protected EmulatorPowerSetup.MclrState HoldMCLR = EmulatorPowerSetup.MclrState.MclrHold;
    protected boolean AbortIssued = false;
    VATT Vatt = null;
    /**
     * Long.MAX_VALUE marks that no PC override is in effect.
     */
    protected long OverridPC = Long.MAX_VALUE;
    protected Collection<ControlPoint> SWBPsToBeRemoved = null;
    protected boolean FirstChunk = true;
    protected ITranslator translator = null;
    protected MemoryRangeHandler MRH = new MemoryRangeHandler();

    /**
     * Verify the contents of the target device
     *
     * @return true if the verify operation was successful
     * @throws MDBCommonToolException
     */
    public boolean VerifyDevice() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "VerifyDevice()");
        boolean RetVal = false;
        // create a new operation description
        OpDescriptor OpDes;
        // get the operation descriptor if the autocalc is true
        if (RIDataBase.GetAutoCalculateRange()) {
            OpDes = SelectEntireDeviceForOperation();
        } else {
            OpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
            // section the memory by range and type
            SetMemoryRegionOptions(OpDes, false);
        }

        boolean BracketsSent = false;

        OpDescriptor TempOpDes = null;

        RIExceptions VerifyException = null;
        String FailedStr = BaseMessages.GetString("VERIFY_FAILED");

        // Must be true before the first chunk of every verify.
        FirstChunk = true;

        int Count = 0;

        OpDescriptor LastOpDes = null;

        try {
            String MemRangeErr = MRH.Init(RIDataBase, BaseMessages);
            // An empty string from Init means the ranges are usable; anything else aborts before
            // the operation begins.
            if (!MemRangeErr.isEmpty()) {
                throw new RIExceptions(MemRangeErr, RIExceptions.Type.MAJOR);
            }
            // begin the operation and clear any PC override
            if ((RetVal = BeginOperationAndClearPCOverride())) {
                // output the verify message
                OutputMessage("VERIFYING", true);

                boolean LastTime = false;

                String Areas = null;
                if (!(Areas = GetMemoryAreasDispalyString(OpDes)).isEmpty()) {
                    BaseMessages.KeyOutputStandardMessage("AREAS_TO_VERIFY", true);
                    BaseMessages.OutputMessage(Areas, false);
                }

                if (SendPgmExecB4Program()) {
                    DownloadProgramExec();
                }
                // If the current device's configuration settings are to be verified on the PC, we need to clear the config region
                // so we do not waste time unnecessarily transferring it to the tool and back!
                if (RIDataBase.GetSendIndividualConfigWords() || DeviceFamily.VerifyCFGsOnPCAfterProgram() || DeviceFamily.IgnoreCfgBits(ProductionProgrammer, "Verify")) {
                    // Only the bits set in Mask are cleared; every other selected region stays in
                    // the verify.
                    int Mask = 8904712;
                    int Regions = OpDes.GetRegions();
                    // strip off the selected regions to clear the config region from the verfy
                    Regions &= (~Mask);

                    OpDes.SetRegions(Regions);
                }

                // output a blank line to the status window for formating
                BaseMessages.OutputStandardMessage("", false);
                boolean Verified = true;
                // attempt to send the brackets
                if ((RetVal = SendBrackets(true))) {
                    BracketsSent = true;
                    // Verify each memory range in turn, then the whole descriptor once more
                    LastOpDes = OpDes.Clone();
                    // The loop visits each range MRH hands out, then makes one last pass over
                    // LastOpDes once GetNextRanges returns null; it ends only after that pass,
                    // when MRH reports no more regions.
                    while (MRH.HasMoreRegions() || !LastTime) {
                        // initialize the OpDescriptor
                        OpDes = GetNextRanges();
                        if (OpDes == null) {
                            LastTime = true;
                            OpDes = LastOpDes;
                        }

                        // while there are no errors and more chunks
                        while (RetVal && (TempOpDes = GetNextChunk(OpDes, true)) != null) {
                            if (!TempOpDes.IgnoreOperation) {
                                // send the memory
                                RetVal = SendMemory(TempOpDes);
                                // tell the tool the current descriptor
                                if (RetVal) {
                                    // Any reply other than 1 counts as a failure.
                                    if (Commands.SetOpDescriptor(TempOpDes) != 1) {
                                        RetVal = false;
                                    } else {
                                        // FirstChunk is reset to true at the start of each verify
                                        // and cleared only after the tool accepts a descriptor.
                                        FirstChunk = false;
                                    }
                                }

                                // call the verify command
                                if (RetVal && !SendVerifyCommand()) {
                                    // A mismatch does not stop the loop: RetVal stays true,
                                    // Verified records the failure, and the failing memory type is
                                    // dropped from OpDes, which GetNextChunk keeps reading from.
                                    Verified = false;
                                    if (TempOpDes.HasBootMemory()) {
                                        OpDes.RemoveBootMemory();
                                    }

                                    if (TempOpDes.HasProgramMemory()) {
                                        OpDes.RemoveProgramMemory();
                                    }
                                }
                            }
                        }
                    }
                    // the config words are verified on the PC instead of in the tool
                    if (RetVal && RIDataBase.GetMemDataMemSel4Pgm(RIDataInterface.MemTypes.RI_CFG)
                            && (RIDataBase.GetSendIndividualConfigWords() || DeviceFamily.VerifyCFGsOnPCAfterProgram())
                            && !DeviceFamily.IgnoreCfgBits(ProductionProgrammer, "Verify")) {
                        RetVal = BlankCheckVerifyConfigsOnPC(false);
                    }
                }
                // Any mismatch turns an otherwise successful run into a failure.
                if (!Verified) {
                    RetVal = false;
                }

            }
        } catch (RIExceptions RIEx) {
            // add the failure message to the exception
            RIEx.AddMajorException(FailedStr);
            VerifyException = RIEx;
            RetVal = false;
        } catch (Exception Ex) {
            Ex.printStackTrace();
            RetVal = false;
        } finally {
            // Brackets are closed only if they were opened; a failure while closing makes the
            // whole verify fail.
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

            // Runs even when BeginOperationAndClearPCOverride returned false or MRH.Init threw.
            EndOperation();

            // The cleanup above always runs first. An RIExceptions carrying an MDB exception is
            // rethrown here, so the exit log and return are skipped; other exceptions only end
            // with false.
            if (VerifyException != null) {
                OutputMessage(VerifyException);

                if (VerifyException.HasMDBException()) {
                    throw VerifyException.GetMDBException();
                }
            } else if (!RetVal) {
                BaseMessages.OutputErrorMessage(FailedStr, false);
                // decipher what type of error message might be in the stack to give the user more information
                DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
            } else {
                OutputMessage("VERIFY_COMPLETE");
            }
        }
        BaseMessages.GetRILogger().fine(ExitFunc + "VerifyDevice()");
        return RetVal;
    }

    /**
     * Does nothing and returns false once an abort has been issued. The MCLR state is stored
     * before SetEmulatorPower is called; ReleaseMCLR differs only in that state.
     */
    protected boolean HoldMCLR() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "HoldMCLR()");
        boolean RetVal = false;
        try {
            if (!AbortIssued) {
                if (BeginOperation()) {
                    HoldMCLR = EmulatorPowerSetup.MclrState.MclrHold;

                    BaseMessages.GetRILogger().fine("MCLR_STATE = " + HoldMCLR.toString());

                    RetVal = SetEmulatorPower(false);
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);

            // An RIExceptions without an MDB exception is only reported, and the method returns
            // false.
            if (RIEx.GetMDBException() != null) {
                throw RIEx.GetMDBException();
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "HoldMCLR()");
        return RetVal;
    }

    protected boolean ReleaseMCLR() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine(EnterFunc + "ReleaseMCLR()");
        boolean RetVal = false;
        try {
            if (!AbortIssued) {
                if (BeginOperation()) {
                    HoldMCLR = EmulatorPowerSetup.MclrState.MclrRelease;

                    BaseMessages.GetRILogger().fine("MCLR_STATE = " + HoldMCLR.toString());

                    RetVal = SetEmulatorPower(false);
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);

            if (RIEx.GetMDBException() != null) {
                throw RIEx.GetMDBException();
            }
        }

        BaseMessages.GetRILogger().fine(ExitFunc + "ReleaseMCLR()");
        return RetVal;
    }

    /**
     * Abort the current operation if a tool has been started and output the
     * appropriate error messages
     *
     * @throws MDBCommonToolException
     */
    public void AbortOperation() throws MDBCommonToolException {
        // keep new operations from starting
        AbortIssued = true;

        // check to see if the tool has been started
        if (ToolConnected.IsSet()) {
            // AbortIssued is set before this check, so new operations are blocked even when no
            // tool is connected. Only a reply of 2 is reported as an abort; other replies are
            // silent.
            try {
                // call abort command
                if (Commands.Abort() == 2) {
                    // report the abort
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("OPERATION_ABORTED"), false);
                }
            } catch (RIExceptions ex) {
                OutputMessage(ex);

                // check to see if the exception thrown has an MDBException to be thrown
                if (ex.HasMDBException()) {
                    throw ex.GetMDBException();
                }
            }
        }
    }

    protected boolean SetSWBreakpoints() {
        boolean RetVal = true;
        boolean FirstTime = true;
        Collection<WritableControlPoint> Points = null;
        // A production programmer never places software breakpoints and reports success.
        if (ProductionProgrammer) {
            RetVal = true;
        } else if (RIDataBase.GetAreSoftwareBPsSelected()) {
            if ((Points = ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE)) != null) {
                for (WritableControlPoint CP : Points) {
                    // Every point is observed, including ones that are already set or disabled.
                    CP.addObserver(this);
                    // Status 1 means already written to the target; only enabled points not yet
                    // written are programmed.
                    if (CP.getSoftwareBreakpointStatus() != 1 && CP.getEnabled()) {
                        if (FirstTime) {
                            OutputMessage("SETTING_SWBPS");
                            FirstTime = false;
                        }
                        RetVal = SetSWBreakpoint(CP, true, false, false);
                    }
                    if (!RetVal) {
                        break;
                    }
                }
                // Runs even after a failure has stopped the loop.
                ResAssembler.SetBPs();
            }
        }

        // Completion is reported only when at least one breakpoint was written and none failed.
        if (RetVal && !FirstTime) {
            OutputMessage("SETTING_SWBPS_COMPLETE");
        }
        return RetVal;
    }

    protected boolean SetSWBreakpoint(WritableControlPoint CP, boolean Set, boolean SingleStep, boolean Run) {
        // Call the method that deals with double instruction breakpoints
        // when setting or single stepping
        if (DeviceFamily.UseTwoInstructionsForSoftwareBreakpoints() && (Set || SingleStep)) {
            return SetSWBreakpointDoubleInstruction(CP, Set, SingleStep);
        }

        boolean RetVal = true;
        int Instruction = 0;
        int Address = 0;
        byte[] Buf = new byte[4];
        short Flags = 0;

        // Single step takes priority when both SingleStep and Run are true.
        if (SingleStep) {
            Flags |= 1;
        } else if (Run) {
            Flags |= 8;
        }

        RIVer FWVer = RIDataBase.GetCurrentFirmwareVersions().JamVer;
        RIVer SWBPVer = RIDataBase.GetSoftwareBPVersion();

        String NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_SWBP");
        // Masking with 0xFF prints each version byte as unsigned.
        NotSupported = String.format(NotSupported, SWBPVer.Major & 0xFF, SWBPVer.Minor & 0xFF, SWBPVer.Rev & 0xFF);

        // RetVal stays true if no target is attached or it is not in debug mode, so callers see
        // success without any write.
        try {
            // Firmware older than the required breakpoint version is refused before the target is
            // touched.
            if (SWBPVer.IsNewer(FWVer)) {
                throw new RIExceptions(NotSupported, RIExceptions.Type.MAJOR);
            } else if (TargetAttached) {
                if (IsTargetInDebugMode(true)) {
                    Address = (int) CP.getBreakAddress();

                    if (Set) {
                        Instruction = DeviceFamily.GetSoftwareBPInstruction(translator, Address, Vatt);
                    } else {
                        Instruction = (int) CP.getSoftwareBreakpointOpCode();
                    }

                    try {
                        if (Instruction == 0 && DeviceFamily.SetPCToStepOverNOOPSWBP(RIDataBase.GetDeviceName())) {
                            RetVal = true;
                            long Offset;
                            long PC = GetPC(true);
                            try {
                                Offset = RIDataBase.GetMemDataBytesPerWord(RIDataInterface.MemTypes.RI_PGM);
                                // When the breakpoint opcode is 0 nothing is programmed and the PC
                                // is moved past the instruction instead. With 4 bytes per word the
                                // step is 4, or 2 in 16-bit or microMIPS mode.
                                if ((GetPIC32InstMode(PC)).equals(PIC32InstructionMode.Sixteen)
                                        || (GetPIC32InstMode(PC)).equals(PIC32InstructionMode.MicroMIPS)) {
                                    Offset = (long) (Offset / 2);
                                }
                                SetTargetPC(PC + Offset);
                            } catch (MDBCommonToolException ex) {
                                RetVal = false;
                            }
                        } else if ((Commands.ProgramSingleInstruction(Instruction, Address, Flags, Buf)) > 0) {
                            RetVal = true;
                            if (Set) {
                                Instruction = Con.IntFlipEndian(Con.BufToInt(Buf));
                                CP.setSoftwareBreakpointOpCode((long) Instruction);
                                CP.setSoftwareBreakpointStatus(1);
                            } else if (!SingleStep && !Run) {
                                CP.setSoftwareBreakpointStatus(0);
                            } else if (SingleStep || Run) {
                                // After a single step or run over the breakpoint the PC override
                                // is dropped.
                                OverridPC = Long.MAX_VALUE;
                            }
                        } else {
                            RetVal = false;
                        }
                    } catch (RIExceptions ex) {
                        RetVal = false;
                    } finally {
                        if (!RetVal) {
                            BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), false);
                        }
                    }
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);
        }
        return RetVal;
    }

    protected boolean SetSWBreakpointDoubleInstruction(WritableControlPoint CP, boolean Set, boolean SingleStep) {
        boolean RetVal = true;
        long Address = 0;
        int Instruction = 0;
        int Instruction2 = 0;
        long TotalInstruction = 0;
        short Flags = 0;
        byte[] Buf = new byte[8];
        // Address step from one program word to the next, used to find the breakpoint at the
        // following word.
        int Increment = RIDataBase.GetMemDataAddrInc(RIDataInterface.MemTypes.RI_PGM);
        try {
            if (TargetAttached) {
                if (IsTargetInDebugMode(true)) {
                    Address = CP.getBreakAddress();

                    if (Set) {
                        // Flag 4 sets a two-word breakpoint; flag 3 restores one.
                        Flags = 4;
                        // Masked so a negative int does not sign-extend into the upper word.
                        TotalInstruction = DeviceFamily.GetSoftwareBPInstruction(translator, Address, Vatt) & 0xFFFFFFFFl;
                    } else {
                        Flags = 3;
                        TotalInstruction = CP.getSoftwareBreakpointOpCode();

                        Instruction2 = (int) (TotalInstruction >> 32 & 0xFFFFFFFFl);
                        // if the second word is itself a breakpoint, take the original opcode from the breakpoint at the next address
                        if (Instruction2 == DeviceFamily.GetSoftwareBPInstruction(translator, Address, Vatt)) {
                            Collection<ControlPoint> CPCol = ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWAll, Address + Increment, null);

                            if ((CPCol != null) && CPCol.iterator().hasNext()) {
                                Instruction2 = (int) (CPCol.iterator().next()).getSoftwareBreakpointOpCode();
                            }
                        }
                    }

                    try {
                        if ((Commands.ProgramSingleInstruction(TotalInstruction, (int) Address, Flags, Buf)) > 0) {
                            // Buf holds both replaced words: bytes 0-3 become the low 32 bits and
                            // bytes 4-7 the high 32 bits. For example, 0x1234 and 0x5678 give
                            // 0x0000567800001234.
                            if (Set) {
                                Instruction = Con.IntFlipEndian(Con.BufToInt(Buf));
                                Instruction2 = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, 4, 8)));
                                TotalInstruction = (long) Instruction2;
                                TotalInstruction = TotalInstruction << 32 & 0xFFFFFFFF00000000l;
                                TotalInstruction |= (long) Instruction;
                                CP.setSoftwareBreakpointOpCode(TotalInstruction);
                                CP.setSoftwareBreakpointStatus(1);
                            }
                        } else {
                            RetVal = false;
                        }
                    } catch (RIExceptions ex) {
                        RetVal = false;
                    } finally {
                        if (!RetVal) {
                            BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), false);
                        }
                    }
                }
            }
        } catch (RIExceptions RIEx) {
            OutputMessage(RIEx);
        }
        return RetVal;
    }

    protected void UpdateOldSoftwareBreakpoints(ControlPoint CP) {
        for (ControlPoint cp : SWBPsToBeRemoved) {
            if (cp.getBreakAddress() == CP.getBreakAddress()) {
                SWBPsToBeRemoved.remove(cp);
                // Leaving right after the removal avoids continuing an iteration over a collection
                // that was just modified, which would typically raise
                // ConcurrentModificationException. Only the first entry at that address is
                // removed.
                break;
            }
        }
    }

    /**
     * Reverts breakpoints on the target only when software breakpoints are no longer selected, and
     * only those still marked as set (status 1).
     */
    protected void RemoveOldSoftwareBreakpoints() {
        boolean OperationBegun = false;
        if (!RIDataBase.GetAreSoftwareBPsSelected()) {
            if (SWBPsToBeRemoved != null && !SWBPsToBeRemoved.isEmpty()) {
                try {
                    if (BeginOperation()) {
                        OperationBegun = true;
                        BaseMessages.KeyOutputStandardMessage("REMOVING_SWBPS", true);
                        for (ControlPoint BP : SWBPsToBeRemoved) {
                            if (BP.getSoftwareBreakpointStatus() == 1) {
                                SetSWBreakpoint((WritableControlPoint) BP, false, false, false);
                            }
                        }
                        BaseMessages.KeyOutputStandardMessage("REMOVING_SWBPS_COMPLETE", false);
                    }
                } catch (Exception Ex) {
                    BaseMessages.OutputErrorMessage(BaseMessages.GetString("FAILED_SETTING_SWBP"), false);
                } finally {
                    // The pending list is dropped even after a failure, so removal is not retried.
                    SWBPsToBeRemoved = null;
                    // EndOperation pairs only with a successful BeginOperation.
                    if (OperationBegun) {
                        EndOperation();
                    }
                }
            }
        }
    }

    /**
     * Marks every software breakpoint as not set without touching the target, so the next
     * SetSWBreakpoints writes all enabled ones again.
     */
    protected void InvalidateSWBPs() {
        Collection<WritableControlPoint> Points = null;
        if ((Points = ResAssembler.GetBPs(RIResourceAssemblerInterface.BPType.SWAll, Long.MAX_VALUE)) != null) {
            for (WritableControlPoint CP : Points) {
                CP.addObserver(this);
                CP.setSoftwareBreakpointStatus(0);
            }
            ResAssembler.SetBPs();
        }
    }

    /**
     * Setters assign the fields directly instead of going through the DefaultControlPoint
     * implementations.
     */
    class FakeSoftwareBP extends DefaultControlPoint {

        public FakeSoftwareBP(ControlPointMediatorDataStore DS) {
            super(DS);
        }

        @Override
        public void setBreakAddress(long BA) {
            breakAddress = BA;
        }

        @Override
        public void setSoftwareBreakpointStatus(int Status) {
            softwareBreakpointStatus = Status;
        }

        @Override
        public void setSoftwareBreakpointOpCode(long OpCode) {
            softwareBreakpointOpCode = OpCode;
        }
    }
}
