/*
 * Keeps the debugger's breakpoint model and the target device in step. It observes the control
 * point store and each point, installs and removes software breakpoints by patching program
 * memory, and handles breakpoints that change while the target runs. Software breakpoint writes
 * either go straight to the debug interface or are staged per memory block in SWBPWrites and later
 * flushed by writeCachedSoftwareBreakpoints. Runtime changes are collected in
 * CPsThatHaveChangedWhileRunning, turned into emulation memory writes by diffing against
 * SavedEmulVals, and handed to the run loop through DynamicBPsQueue and run commands. The expected
 * order is PreRun before a run and PostBreak after a halt, and every GetBPs call must be followed
 * by SetBPs, which commits and releases the writable store that GetBPs acquires.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DefaultControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.DefaultControlPointMediatorDataStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.MemoryReader;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.SwbpInfo;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIRunCommand;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is a class for coordinating control points with the RI dll and the
 * Simulator executables.
 */
public class ControlPointHandler implements ControlPointObserver, ControlPointStoreObserver
{

    /**
     * Constructor Initializes the necessary data.
     */
    public ControlPointHandler(RI4DataInterface RData, MemoryHandler MH, RI4DebugInterface RDebugInt)
    {
        // Each collaborator is looked up from the assembly. When no ControlPointMediator is found,
        // CPM stays null and no store observer is registered. Unload and GetRuntimeToolSettings
        // use the store and mediator directly, so they rely on the mediator having been found
        // here.
        CPM = RData.GetAssembly().getLookup().lookup(ControlPointMediator.class);

        if (CPM != null)
        {
            CtrlPntStore = CPM.getControlPointStore();
            CtrlPntStore.addObserver(this);
        }
        Msgs = RData.GetRIMessages();
        MemHndlr = MH;
        Data = RData;
        DbgrModule = RData.GetDebuggerModule();
        Family = RData.GetFamily();
        this.translator = RData.GetAssembly().getLookup().lookup(ITranslator.class);
        Vatt = RData.GetAssembly().getLookup().lookup(VATT.class);
        DebugInt = RDebugInt;
        // getTEXData reads the Data field, so it must run after Data is assigned above. Moving it
        // earlier in the constructor would dereference a null field.
        getTEXData();
    }

    /**
     * Sets the pointer to the CPHandlerCallback
     */
    public void SetCallback(ControlPointHandlerCallbackInterface CPHCI)
    {
        // The callback is used without a null check by update(ControlPoint, ...),
        // SingleStepOverHWBP, SingleStepOverSWBP and RemoveOldSoftwareBreakpoints. It must
        // therefore be set before any of those can run.
        this.CPHandlerCallback = CPHCI;
    }

    /**
     * Sets the reference to the ProgramHandler.
     */
    public void SetProgramHandler(ProgramHandler Handler)
    {
        // ProgramSoftwareBreakpointOnTarget throws an RIExceptions built from NO_PGM_HANDLER until
        // a handler has been set here.
        this.PgmHndlr = Handler;
    }

    /**
     * implements the ControlPointObserver.update(ControlPoint, ControlPointEvent)
     * method.
     */
    @Override
    public void update(ControlPoint generatingCP, ControlPointObserver.ControlPointEvent event)
    {
        MPLABLogger.mplog.fine(EnterFunc + "update(ControlPoint, ControlPointEvent)");
        try
        {
            // While the target runs, changes are only recorded, not programmed. Points that are
            // neither software breakpoints nor combiners are added once each, and
            // ProgramDynamicBPInfo later turns them into emulation memory writes. Software
            // breakpoint changes during a run are not recorded by this branch.
            if (this.ToolRunning)
            {
                if ((generatingCP.getIsSoftwareBreakpoint() == false) && (generatingCP.getBreakType() != ControlPoint.BreakType.COMBINER)
                        && (!this.CPsThatHaveChangedWhileRunning.contains(generatingCP)))
                {
                    this.CPsThatHaveChangedWhileRunning.add(generatingCP);
                }
            }
            else
            {

                // not running
                if (this.CPHandlerCallback.IsOkToProgramSoftwareBreakpoints() == true)
                {
                    if (event.equals(ControlPointObserver.ControlPointEvent.CP_REMOVED) == true)
                    {
                        // A removed point is handled only if it is a software breakpoint currently
                        // marked programmed. UpdateOldSoftwareBreakpoints first drops its entry
                        // from SWBPsToBeRemoved, so a later RemoveOldSoftwareBreakpoints does not
                        // restore the same address a second time. ProgramSoftwareBreakpoints with
                        // Set false then writes the saved original opcode back.
                        if ((generatingCP.getIsSoftwareBreakpoint() == true) && (generatingCP.getSoftwareBreakpointStatus() == ControlPointHandler.SWBPProgrammed))
                        {
                            ArrayList<ControlPointHandler.SoftwareBPInfo> BPIs;

                            BPIs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();
                            ControlPointHandler.SoftwareBPInfo BPI;
                            BPI = new SoftwareBPInfo((WritableControlPoint) generatingCP, false);
                            BPIs.add(BPI);
                            this.UpdateOldSoftwareBreakpoints(generatingCP);
                            this.ProgramSoftwareBreakpoints(BPIs);
                            try
                            {
                                // If the target is halted exactly on the removed breakpoint, and
                                // the debugger module decrements the PC locally on a SWBP halt,
                                // the break address is written to the device PC.
                                if ((this.DebugInt.GetPC() == BPI.ControlPoint.getBreakAddress()) && (DbgrModule.DecrementLocalPCOnSWBPHalt() == true))
                                {
                                    this.DebugInt.SetPC(BPI.ControlPoint.getBreakAddress());
                                }
                            }
                            catch (RI4ControllerException RICEx)
                            {
								Data.GetRI4ExHandler().HandleControllerException(RICEx);
                            }
                        }
                    }
                    else if (event.equals(ControlPointObserver.ControlPointEvent.CP_CHANGED) == true)
                    {
                        // A programmed SWBP that got disabled or is no longer a SWBP has to be removed
                        if ((generatingCP.getSoftwareBreakpointStatus() == ControlPointHandler.SWBPProgrammed)
                                && (((generatingCP.getIsSoftwareBreakpoint() == true) && (generatingCP.getEnabled() == false))
                                || (generatingCP.getIsSoftwareBreakpoint() == false)))
                        {
                            // Example: a programmed SWBP that was disabled passes this test, and
                            // so does one that was turned into a hardware breakpoint. An enabled
                            // programmed SWBP does not pass, and an unprogrammed point is ignored
                            // because nothing of it is on the device.
                            ArrayList<ControlPointHandler.SoftwareBPInfo> BPIs;
                            BPIs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();
                            ControlPointHandler.SoftwareBPInfo BPI;
                            BPI = new SoftwareBPInfo((WritableControlPoint) generatingCP, false);
                            BPIs.add(BPI);
                            this.UpdateOldSoftwareBreakpoints(generatingCP);
                            this.ProgramSoftwareBreakpoints(BPIs);
                        }
                    }
                }
            }
        }
        catch (RIExceptions RIEx)
        {
            // Programming failures are reported through Msgs, so they do not propagate back to the
            // point that raised the event.
            this.Msgs.OutputErrorMessage(RIEx.GetMajorException(), false);
        }
        MPLABLogger.mplog.fine(ExitFunc + "update(ControlPoint, ControlPointEvent)");
    }

    /**
     * implements the ControlPointStoreObserver update(ControlPointStore,
     * ControlPointStoreEvent) method. This method will be called when either the
     * SWBP's enabled states are changed or when a breakpoint has been added if
     * it has not been added yet, it will get added when it does.
     */
    @Override
    public void update(ControlPointStore eventGenerator, ControlPointStoreObserver.ControlPointStoreEvent event)
    {
        MPLABLogger.mplog.fine(EnterFunc + "update(ControlPointStore, ControlPointStoreEvent)");
        // Points added while the target runs are runtime breakpoints. They need both tool support
        // and firmware that is not older than Data.GetDynamicBPVersion().
        if (this.ToolRunning == true)
        {
            if (Data.GetAreDynBPsSupported() == true)
            {
                RIVer DynBPVer;
                DynBPVer = Data.GetDynamicBPVersion();
                String NotSupported;
                NotSupported = Msgs.GetString("FW_DOESNT_SUPPORT_DYNBP");
                // The version parts are masked with 0xFF so that byte values print as 0 to 255.
                // For example, a byte holding -1 prints as 255.
                NotSupported = String.format(NotSupported, DynBPVer.Major & 0xFF, DynBPVer.Minor & 0xFF, DynBPVer.Rev & 0xFF);

                // IsNewer returning true means the required version is newer than the running
                // firmware. The error is then shown and nothing is recorded or queued.
                if (DynBPVer.IsNewer(Data.GetCurrentFirmwareVersion()) == true)
                {
                    Msgs.OutputErrorMessage(NotSupported, false);
                }
                else
                {
                    /**
                     * The new Control Points need to be added to our past list
                     * of control points that have changed while running.
                     */
                    for (ControlPoint CP : eventGenerator.GetNewControlPoints())
                    {
                        // The contains test keeps each point in the list at most once, the same
                        // rule that update(ControlPoint, ...) applies.
                        if (CPsThatHaveChangedWhileRunning.contains(CP) == false)
                        {
                            CPsThatHaveChangedWhileRunning.add(CP);
                        }
                    }
                    // Without monitor-mode debug, the run loop is paused so PauseRunLoop can
                    // collect the emulation changes. In monitor mode the writes are made from a
                    // new thread that calls ProgramDynamicBPInfoOnPC, and this callback returns at
                    // once.
                    if (Data.GetControllerBasicInfo().isMonitorModeDebug() == false)
                    {
                        this.PauseRunLoop(RunLoopHandler.PauseReasons.SetRuntimeBP);
                    }
                    else
                    {
                        DynamicBPThread BPThread = new DynamicBPThread();
                        Thread T = new Thread(BPThread);
                        T.start();
                    }
                }
            }
            else
            {
                Msgs.OutputErrorMessage(Msgs.GetString("NO_DYNAMIC_BP_SUPPORT_AT_ALL"), false);
            }
        }
        else
        {
            // Tool isn't running
            if (event.equals(ControlPointStoreObserver.ControlPointStoreEvent.SW_BP_ENABLED_CHANGED))
            {
                // Only SW_BP_ENABLED_CHANGED is handled while halted; other store events are
                // ignored here. The new setting is copied into Data, which the programming paths
                // read through GetAreSoftwareBPsSelected.
                if (eventGenerator.getSoftwareBreakpointsEnabled() == true)
                {
                    Data.SetSoftwareBPsSelected(true);
                }
                else
                {
                    Data.SetSoftwareBPsSelected(false);
                    // When SWBPs are switched off, the removal covers the SWBPsToBeRemoved
                    // snapshot taken by PreRun. It is skipped entirely when the ToolExecMediator
                    // reported that a separate SWBP debug exec is required.
                    if (needsSeperateSWBPDebugExec == false)
                    {
                        // SWBP removal runs on a background thread so the GUI stays responsive.
                        SWBPRemoveThread SWThread = new SWBPRemoveThread();
                        Thread S = new Thread(SWThread);
                        S.start();
                    }
                }
            }
        }
        MPLABLogger.mplog.fine(ExitFunc + "update(ControlPointStore, ControlPointStoreEvent)");
    }

    /**
     * Tells this object that the tool is running now
     */
    public void SetToolRunning(boolean Running)
    {
        // The observer callbacks read this flag to choose between recording runtime changes and
        // programming SWBPs directly. PostBreak clears it as well.
        this.ToolRunning = Running;
    }

    /**
     * Saves the emulation memory values in the data members
     */
    public void SaveEmulVals(RI4MemoryWriteInfo[] MWI)
    {
        // A null or empty array leaves the previous snapshot in place. Otherwise a new array is
        // built from each entry's ShallowClone, and this becomes the baseline that
        // GetDebugInfoDataChangeOnly compares against.
        int i = 0;
        if ((MWI != null) && (MWI.length > 0))
        {
            this.SavedEmulVals = new RI4MemoryWriteInfo[MWI.length];
            for (RI4MemoryWriteInfo mwi : MWI)
            {
                this.SavedEmulVals[i++] = mwi.ShallowClone();
            }
        }
    }

    /**
     * Action that should be taken before running the tool
     */
    public void PreRun() throws RIExceptions
    {
        MPLABLogger.mplog.fine(EnterFunc + "PreRun()");
        // Settings are refreshed first, so Data reflects whether SWBPs are selected before the run
        // starts.
        this.GetRuntimeToolSettings();

        // Clear out old dynamic BP entries
        this.CPsThatHaveChangedWhileRunning.clear();
        this.DynamicBPsQueue.clear();
        // SWBPsToBeRemoved is a snapshot of every software breakpoint, enabled or not, taken from
        // the read-only store. RemoveOldSoftwareBreakpoints later restores only those still marked
        // programmed.
        this.SWBPsToBeRemoved = this.GetBPsInfo(ControlPointHandler.RI4BPType.SWAll, Long.MAX_VALUE, null);

        // Starting from an empty list means PostBreak only disables points that were queued during
        // this run.
        this.CPsThatCantBRemovedWhenRunning.clear();
        MPLABLogger.mplog.fine(ExitFunc + "PreRun()");
    }

    /**
     * Clear cached SWBP writes..
     */
    public void postStep()
    {
        // Staged block writes belong to one halt. Dropping them after a step makes the next
        // QueueUpSoftwareBreakpoint read fresh data from the device rather than reuse an old
        // buffer.
        this.SWBPWrites.clear();
    }

    /**
     * Action that should be taken after the tool has halted
     */
    public void PostBreak() throws RIExceptions
    {
        MPLABLogger.mplog.fine(EnterFunc + "PostBreak()");
        try
        {

            RI4DataInterface.RI4MemTypes MType;
            long SWAddr;
            MType = RI4DataInterface.RI4MemTypes.RI_EMUL;

            /*
             * ToolRunning is checked in the update functions.
             */
            this.SWBPWrites.clear();
            // ToolRunning is cleared only after the staged writes are dropped, so observer events
            // from here on are handled as halted-state changes.
            this.ToolRunning = false;
            // On families whose PC advances before the instruction executes, a SWBP halt leaves
            // the PC one instruction past the breakpoint. It is moved back before the later steps
            // read it.
            if (this.Family.PCIncrementsB4Instruction() == true)
            {
                if (this.HaltDueToSWBP() == true)
                {
                    this.DecrementPCforSoftwareBreakpoint();
                }
            }
            // Long.MAX_VALUE from GetStopwatchStartAddr means there is no stopwatch to read.
            if ((SWAddr = DbgrModule.GetStopwatchStartAddr()) != Long.MAX_VALUE)
            {
                if (DbgrModule.IsEmulMemInFileRegisterSpace() == true)
                {
                    MType = RI4DataInterface.RI4MemTypes.RI_FILE;
                }
                byte[] Buf;
                Buf = new byte[DbgrModule.GetStopwatchNumBytes()];
                long EndAddr;
                // Example: 8 stopwatch bytes at 1 byte per address give EndAddr = SWAddr + 7, and
                // at 2 bytes per address SWAddr + 3. MType only changes this divisor; the read
                // itself always targets emulation memory.
                EndAddr = SWAddr + (((DbgrModule.GetStopwatchNumBytes() / Data.GetMemDataBytesPerAddr(MType)) - 1));
                this.DebugInt.DebugReadTargetMemory(MemoryHandler.RI4Mem2ControllerMem(RI4DataInterface.RI4MemTypes.RI_EMUL),
						SWAddr, EndAddr, Buf);
                // StopwatchValueBuf holds 10 bytes, so this copy requires GetStopwatchNumBytes to
                // be at most 10. Otherwise System.arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(Buf, 0, this.StopwatchValueBuf, 0, Buf.length);
                this.StopwatchValue = DbgrModule.GetStopwatchValue(Buf);
            }
            // This runs last, after the PC fix-up, because ProgramSoftwareBreakpoints reads the PC
            // to decide whether a removed breakpoint caused the break.
            this.RemoveOutOfDateAndRestoreOverwrittenSWBPs();
        }
        catch (RI4ControllerException RICEx)
        {
			Data.GetRI4ExHandler().HandleControllerException(RICEx);
        }
        MPLABLogger.mplog.fine(ExitFunc + "PostBreak()");
    }

    /**
     * obtains reference to TEX object if it is found.
     */
    private void getTEXData()
    {
        // When no ToolExecMediator is registered, the flag keeps its default false, so
        // update(ControlPointStore, ...) still starts SWBP removal when SWBPs are disabled.
        ToolExecMediator tex = Data.GetAssembly().getLookup().lookup(ToolExecMediator.class);

        if (tex != null)
        {
            needsSeperateSWBPDebugExec = tex.RequiresSeparateSWBPDebugExec();
        }
    }

    /**
     * returns true when the instruction at Addr matches the instruction passed
     * in.
     */
    protected boolean isInstrAt(long Addr, long Instruction, int wordLen)
    {
        // Length and mask are both supplied by the family for this address and word length. The
        // final comparison is also left to the family through IsSoftwareBPInstruction.
        int len = this.Family.GetSoftwareBPInstructionLength(translator, Addr, wordLen);
        long mask = this.Family.GetSoftwareBPInstructionMask(translator, Addr, wordLen);
        byte[] buf = new byte[len];
        MemoryTypes.Type physicalMemoryType = null;
        try
        {
            physicalMemoryType = MemoryHandler.RI4Mem2ControllerMem(Data.getInstructionMemPhysicalType(Addr));

            // The end address converts bytes to addresses. Example: with len 4, a 4-byte word and
            // an address increment of 2, len / (4 / 2) = 2, so the range read is Addr to Addr + 1.
            if (this.DebugInt.DebugReadTargetMemory(physicalMemoryType, Addr,
                    Addr + ((len / (wordLen / Data.GetMemDataAddrInc(RI4DataInterface.RI4MemTypes.RI_PGM))) - 1), buf) == true)
            {
                long instrFromDevice = 0;
                for (int i = 0; i < len; i++)
                {
                    // Bytes are assembled least significant first. Example: buf {0x01, 0x02, 0x03,
                    // 0x04} yields 0x04030201.
                    instrFromDevice = instrFromDevice * 256 + (buf[(len - i) - 1] & 0xFF);
                }
                return this.Family.IsSoftwareBPInstruction(instrFromDevice, mask, Instruction);
            }
            else
            {
                // A refused read is treated as no match, so callers act as if the breakpoint
                // instruction is not there.
                return false;
            }
        }
        catch (RI4ControllerException e)
        {
            // A controller exception is also reported as no match rather than passed to the
            // exception handler.
            return false;
        }
    }

    /**
     * Remove software breakpoints when the breakpoint locations become out of
     * date due to page erase operations.
     */
    protected void RemoveOutOfDateAndRestoreOverwrittenSWBPs()
    {
        Collection<ControlPoint> CPs;
        CPs = this.CPsThatCantBRemovedWhenRunning;
        ArrayList<ControlPointHandler.SoftwareBPInfo> BPIs;
        BPIs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();
        try
        {
            // Points that could not be removed during the run are disabled now. Software
            // breakpoints among them are also queued with Set false, so their original opcode is
            // restored.
            if ((CPs != null) && (!CPs.isEmpty()))
            {

                for (ControlPoint CP : CPs)
                {

                    // First disable BP's
                    WritableControlPoint wcp = (WritableControlPoint) CP;
                    wcp.setEnabled(false);
                    if (wcp.getIsSoftwareBreakpoint())
                    {
                        BPIs.add(new ControlPointHandler.SoftwareBPInfo((WritableControlPoint) CP, false));
                    }
                }
            }
            // get all breakpoints and see if the SWBP's are still written to the device...
            // disabled breakpoints should have been handled above.
            Collection<ControlPoint> bps = this.GetBPsInfo(ControlPointHandler.RI4BPType.SWAll, Long.MAX_VALUE, null);
            // A SWBP that is enabled and marked programmed, but whose opcode is no longer at its
            // write address (for example after a page erase), is marked unprogrammed. It is then
            // queued with Set true, so ProgramSoftwareBreakpoints writes it again.
            int BytesPerWord = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_PGM);

            for (ControlPoint swbp : bps)
            {
                long swbpOpcode = this.Family.GetSoftwareBPInstruction(translator, swbp.getBreakAddress(), Vatt,
                        this.createSwbpInfo(swbp));
                if (swbp.getEnabled() && swbp.getIsSoftwareBreakpoint() && swbp.getSoftwareBreakpointStatus() == ControlPointHandler.SWBPProgrammed
                        && !this.isInstrAt(swbp.getSWBPWriteAddress(), swbpOpcode, BytesPerWord))
                {
                    swbp.setSoftwareBreakpointStatus(ControlPointHandler.SWPBPUnprogrammed);
                    BPIs.add(new ControlPointHandler.SoftwareBPInfo((WritableControlPoint) swbp));
                }
            }

            // Removals and re-writes go out in a single ProgramSoftwareBreakpoints call. The
            // pending list is cleared afterwards, but not when programming throws, because the
            // clear is skipped then.
            if (BPIs.isEmpty() == false)
            {
                this.ProgramSoftwareBreakpoints(BPIs);
            }
            this.CPsThatCantBRemovedWhenRunning.clear();
        }
        catch (RIExceptions riEx)
        {
            // Any failure is shown as one generic message; the individual exception is not
            // reported.
            Msgs.OutputErrorMessage(Msgs.GetString("FAILED_SETTING_SWBP"), true);
        }
    }

    protected SwbpInfo createSwbpInfo(ControlPoint cp)
    {
        // Each call builds a fresh MemoryReader over MemHndlr. cp may be null, as it is when
        // SingleStepOverSWBP probes for a compiler breakpoint.
        MemoryReader mReader = new MemoryReader(this.MemHndlr, false);
        return new SwbpInfo(mReader, (WritableControlPoint) cp);
    }

    /**
     * Gets the next queued BP entry
     */
    public RI4MemoryWriteInfo[] GetNextRunTimeBPEntry()
    {
        // ConcurrentLinkedQueue.remove throws NoSuchElementException when the queue is empty, so
        // callers check HasNextRunTimeBPEntry first. For each update, ProgramDynamicBPInfo adds
        // the diff entry before EnableChangedRunTimeBPs adds the re-enable entry.
        return this.DynamicBPsQueue.remove();
    }

    /**
     * Cancels out of run time BP's
     */
    public void CancelRunTimeBPs()
    {
        // Only the queue is dropped. SavedEmulVals is left as it was when the entries were built,
        // so the next diff is taken against that snapshot.
        this.DynamicBPsQueue.clear();
    }

    /**
     * Returns true if there is another run time BP entry that can be read
     */
    public boolean HasNextRunTimeBPEntry()
    {
        return (!this.DynamicBPsQueue.isEmpty());
    }

    /**
     * Gets the stopwatch value
     */
    public long GetStopwatchValue()
    {
        return this.StopwatchValue;
    }

    /**
     * Pauses the run loop and adds a run command. For runtime BP's the changed
     * emulation values are collected first.
     */
    protected synchronized void PauseRunLoop(RunLoopHandler.PauseReasons Reason)
    {
        // This method and the other runtime-breakpoint helpers are synchronized on the handler, so
        // a DynamicBPThread and the run loop cannot interleave their steps.
        MPLABLogger.mplog.finer(EnterFunc + "PauseRunLoop()");
        try
        {
            // For a runtime breakpoint pause, the diff against SavedEmulVals is taken before the
            // snapshot is refreshed. DynamicBPEmulWrites therefore holds what changed since the
            // last snapshot, and the next pause starts from the current values.
            if (Reason.equals(RunLoopHandler.PauseReasons.SetRuntimeBP))
            {
                CPM.toTarget();
                this.DynamicBPEmulWrites = DbgrModule.GetDebugInfoDataChangeOnly(this.SavedEmulVals);
                this.SaveEmulVals(DbgrModule.GetDebugInfoData(true));
            }
            RunLoopHandler RH = Data.GetRunLoopHandler();
            // The run command is added after pausing. Its last argument is 1, while
            // ProgramDynamicBPInfo uses 2 and checks for an existing command with that value
            // before adding one.
            RH.PauseRunning(Reason);
            RH.AddCommand(new RIRunCommand(0, true, 5000, true, false, (short) 1));
        }
        catch (RIExceptions exceptions)
        {
            this.Msgs.OutputErrorMessage(exceptions.GetMajorException(), false);
        }
        MPLABLogger.mplog.finer(ExitFunc + "PauseRunLoop()");
    }

    /**
     * Programs the run time breakpoints (SWBP's if selected, otherwise the
     * contents of this.DynamicBPEmulWrites) and resumes running the target when
     * not in monitor mode debugging.
     */
    protected synchronized void ProgramDynamicBPInfoOnPC()
    {
        try
        {
            // SWBP's take a long time to write so they have their own method.
            if (Data.GetAreSoftwareBPsSelected() == true)
            {
                // When SWBPs are selected, runtime additions are handled by SetSWBreakpoints, and
                // the emulation writes collected by PauseRunLoop are not sent.
                this.SetSWBreakpoints();
            }
            else
            {
                Data.GetDebugHandler().ProgramDebugInfoCustom(this.DynamicBPEmulWrites);
            }
        }
        catch (RIExceptions exceptions)
        {
            this.Msgs.OutputErrorMessage(exceptions.GetMajorException(), false);
        }
		finally
		{
			try
			{
				// The target is resumed in finally, so a programming failure still lets it run on.
				// In monitor mode update did not pause the run loop, so nothing is resumed here.
				if (Data.GetControllerBasicInfo().isMonitorModeDebug() == false)
				{	
					this.DebugInt.RunTarget(Data.GetDebugHandler());
					Data.GetRunLoopHandler().ResumeRunning();
				}
			}
			catch(RI4ControllerException RICEx)
			{
				this.Msgs.OutputErrorMessage(RICEx.getMessage(), false);
			}
		}
    }

    /**
     * Adds the changed emulation writes to the DynamicBPsQueue and then sets the
     * add breakpoints run command.
     */
    protected synchronized boolean ProgramDynamicBPInfo()
    {
        MPLABLogger.mplog.finer(EnterFunc + "ProgramDynamicBPInfo()");

        boolean RetVal = false;
        RI4MemoryWriteInfo[] MWIs;
        RunLoopHandler RH = Data.GetRunLoopHandler();
        try
        {
            // The order matters here. Changed points are first disabled in emulation memory, so
            // the diff captures those disables along with other changes. Post-update writes are
            // then applied and the snapshot refreshed. Finally EnableChangedRunTimeBPs queues the
            // re-enable writes after the diff entry, so the run loop applies the disables before
            // the enables.
            CPM.toTarget();
            /**
             * Disable Runtime BP's that have been changed
             */
            this.DisableChangedRuntimeBPs();

            // Write out changed values
            MWIs = DbgrModule.GetDebugInfoDataChangeOnly(this.SavedEmulVals);

            RI4MemoryWriteInfo[] ForQueue;
            int i = 0;
            // If nothing differs from the snapshot, nothing is queued and
            // CPsThatHaveChangedWhileRunning is kept for the next call.
            if ((MWIs != null) && (MWIs.length > 0))
            {
                ForQueue = new RI4MemoryWriteInfo[MWIs.length];
                for (RI4MemoryWriteInfo MWI : MWIs)
                {
                    ForQueue[i++] = MWI.ShallowClone();
                }
                this.DoPostDynamicEmulMemWrites();
                this.SaveEmulVals(DbgrModule.GetDebugInfoData(true));
                this.DynamicBPsQueue.add(ForQueue);
                this.EnableChangedRunTimeBPs();
                // At most one run command with last argument 2 is pending at a time. Further
                // updates only add queue entries for it to drain.
                if (RH.ContainsCommand((short) 2) == false)
                {
                    RH.AddCommand(new RIRunCommand(0, true, 5000, true, false, (short) 2));
                }
                // The changed list is cleared only after its writes are queued, so points added by
                // update during this method may be dropped with it unless they were already
                // processed.
                this.CPsThatHaveChangedWhileRunning.clear();
            }
        }
        catch (RIExceptions exceptions)
        {
            this.Msgs.OutputErrorMessage(exceptions.GetMajorException(), false);
        }
        MPLABLogger.mplog.finer(ExitFunc + "ProgramDynamicBPInfo()");
        return RetVal;
    }

    /**
     * Reads the runtime tool settings.
     */
    public void GetRuntimeToolSettings() throws RIExceptions
    {
        // This reads the software-breakpoint enabled state from the mediator's read-only store, so
        // it requires a mediator to exist.
        Data.SetSoftwareBPsSelected(this.CPM.getControlPointStore().getSoftwareBreakpointsEnabled());
    }

    /**
     * Unload the BP handler.
     */
    public void Unload() throws RIExceptions
    {
        MPLABLogger.mplog.fine(EnterFunc + "Unload()");
        // The store observer is removed first, so no new store events arrive while
        // RemoveSWBPObservers detaches from and resets each SWBP.
        this.CtrlPntStore.removeObserver(this);
        this.RemoveSWBPObservers();
        MPLABLogger.mplog.fine(ExitFunc + "Unload()");
    }

    /**
     * Disables all the breakpoints that are in the
     * CPsThatHaveChangedWhileRunning collection in the current emulation values if
     * they are enabled
     */
    protected synchronized void DisableChangedRuntimeBPs()
    {
        MPLABLogger.mplog.finer(EnterFunc + "DisableChangedRuntimeBPs()");

        /**
         * We must use the GUID to relate our stored CPS with the current BPStore
         * values. The objects will not be the same objects that are in the
         * CPsThatHaveChangedWhileRunning collection.
         */
        for (ControlPoint cp : this.CPsThatHaveChangedWhileRunning)
        {
            // The stored points may be stale objects, so each one is looked up by UUID in the
            // current store. A point deleted since then returns null and is skipped.
            ControlPoint Updatedcp = CPM.getControlPointStore().getControlPoint(cp.getUUID());
            if (Updatedcp != null)
            {
                if (Updatedcp.getEnabled() == true)
                {
                    Collection<FieldPosition> FPs = Updatedcp.getEnableValues();
                    if ((FPs != null) && (!FPs.isEmpty()))
                    {
                        for (FieldPosition FP : FPs)
                        {
                            try
                            {
                                long Val;
                                Val = this.MemHndlr.ReadWord(RI4DataInterface.RI4MemTypes.RI_EMUL, FP.addr);
                                // Each enable field is forced to the inverse of its enable value
                                // within the mask. Example: Val 0xFF, mask 0x0C and setVal 0x04
                                // give 0xFF & ~0x0C = 0xF3; then ~0x04 & 0x0C = 0x08 is ORed in,
                                // giving 0xFB.
                                Val &= ~FP.mask;
                                Val |= ~FP.setVal & FP.mask;
                                this.MemHndlr.WriteWord(RI4DataInterface.RI4MemTypes.RI_EMUL, FP.addr, Val);
                            }
                            catch (RIExceptions RIEx)
                            {
                                // A failed field write is reported with the point's file and
                                // address, and the loop carries on with the next field.
                                this.Msgs.OutputErrorMessage(String.format(this.Msgs.GetString("FAILED_UPDATING_BP"),
                                        cp.getFileName(), cp.getBreakAddress()), true);
                            }
                        }
                    }
                }
            }
        }

        MPLABLogger.mplog.finer(ExitFunc + "DisableChangedRuntimeBPs()");
    }

    /**
     * Enables all the breakpoints that are in the
     * CPsThatHaveChangedWhileRunning collection if they were enabled in the
     * DE
     */
    protected synchronized void EnableChangedRunTimeBPs()
    {
        MPLABLogger.mplog.finer(EnterFunc + "EnableChangedRunTimeBPs()");
        ArrayList<RI4MemoryWriteInfo> Writes = new ArrayList<RI4MemoryWriteInfo>();
        {
            /**
             * We must use the GUID to relate our stored CPS with the current BPStore
             * values. The objects will not be the same objects that are in the
             * CPsThatHaveChangedWhileRunning collection.
             */
            for (ControlPoint cp : this.CPsThatHaveChangedWhileRunning)
            {
                ControlPoint Updatedcp = CPM.getControlPointStore().getControlPoint(cp.getUUID());
                if (Updatedcp != null)
                {
                    if (Updatedcp.getEnabled() == true)
                    {
                        // Enable this BP
                        Collection<FieldPosition> FPs = Updatedcp.getEnableValues();
                        if ((FPs != null) && (!FPs.isEmpty()))
                        {
                            byte[] TempBuf = new byte[1];
                            for (FieldPosition FP : FPs)
                            {
                                try
                                {
                                    long Val;
                                    Val = this.MemHndlr.ReadWord(RI4DataInterface.RI4MemTypes.RI_EMUL, FP.addr);
                                    // This is the opposite of the disable step: the masked bits
                                    // are cleared and setVal is ORed in without masking. Example:
                                    // Val 0xFF, mask 0x0C and setVal 0x04 give 0xF3 | 0x04 = 0xF7.
                                    Val &= ~FP.mask;
                                    Val |= FP.setVal;
                                    TempBuf[0] = (byte) Val;
                                    this.MemHndlr.WriteWord(RI4DataInterface.RI4MemTypes.RI_EMUL, FP.addr, Val);
                                    // Each write is recorded as a one-byte RI4MemoryWriteInfo at
                                    // FP.addr, built from TempBuf.
                                    Writes.add(new RI4MemoryWriteInfo(TempBuf, RI4DataInterface.RI4MemTypes.RI_EMUL, FP.addr));
                                }
                                catch (RIExceptions RIEx)
                                {
                                    this.Msgs.OutputErrorMessage(String.format(this.Msgs.GetString("FAILED_UPDATING_BP"),
                                            cp.getFileName(), cp.getBreakAddress()), true);
                                }
                            }
                        }
                    }
                }
            }

            // All enable writes from this call go into one queue entry, placed after the diff
            // entry added by ProgramDynamicBPInfo.
            if (!Writes.isEmpty())
            {
                RI4MemoryWriteInfo[] WriteArray = new RI4MemoryWriteInfo[Writes.size()];
                Writes.toArray(WriteArray);
                this.DynamicBPsQueue.add(WriteArray);
            }

            MPLABLogger.mplog.finer(ExitFunc + "EnableChangedRunTimeBPs()");
        }
    }

    /**
     * After a dynamic BP update, it might be necessary to write emulation memory
     * for any type of setup, therefore this is implemented here.
     */
    protected synchronized void DoPostDynamicEmulMemWrites()
    {
        MPLABLogger.mplog.finer(EnterFunc + "DoPostDynamicEmulMemWrites()");
        // The debugger module decides which fields need rewriting after a dynamic update. Each
        // field is merged into its word with the same clear-then-OR rule as
        // EnableChangedRunTimeBPs, and a failing address is reported by its number.
        Collection<FieldPosition> FPs = this.DbgrModule.GetPostDynamicEmulMemWrites();
        if ((FPs != null) && (!FPs.isEmpty()))
        {
            byte[] TempBuf = new byte[1];
            for (FieldPosition FP : FPs)
            {
                try
                {
                    long Val;
                    Val = this.MemHndlr.ReadWord(RI4DataInterface.RI4MemTypes.RI_EMUL, FP.addr);
                    Val &= ~FP.mask;
                    Val |= FP.setVal;
                    TempBuf[0] = (byte) Val;
                    this.MemHndlr.WriteWord(RI4DataInterface.RI4MemTypes.RI_EMUL, FP.addr, Val);
                }
                catch (RIExceptions RIEx)
                {
                    String Err;
                    Err = this.Msgs.GetString("EMULATION_MEMORY_READ_WRITE_ERROR");
                    this.Msgs.OutputErrorMessage(String.format(Err, FP.addr), false);
                }
            }
        }
        MPLABLogger.mplog.finer(ExitFunc + "DoPostDynamicEmulMemWrites()");
    }

    /**
     * Removes this object as an observer of all software breakpoints.
     */
    protected void RemoveSWBPObservers() throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "RemoveSWBPObservers()");
        Collection<WritableControlPoint> Points;

        // GetBPs acquires the writable store, so SetBPs follows the loop; a null result means
        // nothing was acquired. Status 0 equals SWPBPUnprogrammed, so every SWBP counts as not on
        // the device afterwards.
        if ((Points = this.GetBPs(ControlPointHandler.RI4BPType.SWAll, Long.MAX_VALUE)) != null)
        {
            for (WritableControlPoint CP : Points)
            {
                CP.removeObserver(this);
                CP.setSoftwareBreakpointStatus(0);
            }
            this.SetBPs();
        }
        MPLABLogger.mplog.finer(ExitFunc + "RemoveSWBPObservers()");
    }

    /**
     * Sets the software breakpoints As observers of enabled SWBPs.
     */
    protected void SetSWBreakpoints() throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "SetSWBreakpoints()");
        Collection<WritableControlPoint> Points = null;
        ArrayList<ControlPointHandler.SoftwareBPInfo> BPIs;
        BPIs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();
        ArrayList<ControlPointHandler.SoftwareBPInfo> NewCPs;
        NewCPs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();
        long Start, End;
        // Only breakpoints whose physical write address lies within program memory, Start to End
        // inclusive, are programmed. Others are skipped without a message.
        Start = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        try
        {
            if ((Points = this.GetBPs(ControlPointHandler.RI4BPType.SWEnabled, Long.MAX_VALUE)) != null)
            {
                for (WritableControlPoint CP : Points)
                {
                    long cpAddr;
                    // The handler observes every enabled SWBP, including ones already programmed,
                    // so later CP_CHANGED and CP_REMOVED events reach update.
                    CP.addObserver(this);
                    if (CP.getSoftwareBreakpointStatus() != ControlPointHandler.SWBPProgrammed)
                    {
                        cpAddr = this.Vatt.GetPhysicalAddress(CP.getSWBPWriteAddress());
                        if ((cpAddr >= Start) && (cpAddr <= End))
                        {
                            BPIs.add(new ControlPointHandler.SoftwareBPInfo(CP));
                        }
                    }
                }

            }
            if (BPIs.isEmpty() == false)
            {
                Msgs.OutputMessage(Msgs.GetString("SETTING_SWBPS"), false);
                try
                {
                    for (ControlPointHandler.SoftwareBPInfo BPI : BPIs)
                    {
                        int Address;
                        long Instruction;
                        Address = (int) BPI.ControlPoint.getBreakAddress();
                        // SoftwareBPInfo(CP) leaves Set true, so every entry built above takes the
                        // first branch. Either way the opcode is truncated to int.
                        if (BPI.Set == true)
                        {
                            Instruction = (int) this.Family.GetSoftwareBPInstruction(this.translator, Address, this.Vatt,
                                    this.createSwbpInfo(BPI.ControlPoint));
                        }
                        else
                        {
                            Instruction = (int) BPI.ControlPoint.getSoftwareBreakpointOpCode();
                        }
                        // When the breakpoint instruction equals NOOP (0) and the family asks for
                        // it, no memory write is made. Instead the PC is moved one instruction
                        // forward, using the increment for the current mode.
                        if ((Instruction == ControlPointHandler.NOOP) && (this.Family.SetPCToStepOverNOOPSWBP(Data.GetDeviceName())))
                        {
                            long PC = this.DebugInt.GetPC();
                            PC = this.Family.AdjustPCForMode(PC, this.translator, this.Vatt);
                            int Inc = this.Family.GetPCIncrementForMode(PC,
                                    Data.GetMemDataAddrInc(RI4DataInterface.RI4MemTypes.RI_PGM), this.translator, this.Vatt);
                            this.DebugInt.SetPC(PC + Inc);
                        }
                        else
                        {
                            NewCPs.add(BPI);
                        }
                    }
                    // The remaining entries are programmed together. NewCPs may be empty when
                    // every entry took the NOOP path.
                    this.ProgramSoftwareBreakpoints(NewCPs);
                }
                catch (RI4ControllerException RICEx)
                {
					Data.GetRI4ExHandler().HandleControllerException(RICEx);
                }
            }
        }
        finally
        {
            // SetBPs runs even when an exception is thrown, so the writable store acquired by
            // GetBPs is always committed and released.
            if (Points != null)
            {
                this.SetBPs();
            }
        }
        MPLABLogger.mplog.finer(ExitFunc + "SetSWBreakpoints()");
    }

    /**
     * This method allows us to program the breakpoints past the flash protection
     * boundary.
     */
    protected long ProgramSoftwareBreakpointOnTarget(long Address, long Value, int Flags) throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "ProgramSoftwareBreakpointOnTarget(long, long, int)");

        long RetVal;
        int Boundary, BytesPerAddr, BytesPerInstr, NumBytes;
        long BoundaryStart, BoundaryEnd;
        // Boundary is the block size in addresses, and the whole block containing Address is
        // rewritten. Example: Boundary 64 and Address 0x1234 give 0x1234 % 64 = 0x34, so
        // BoundaryStart is 0x1200 and BoundaryEnd 0x123F. At 2 bytes per address the buffer holds
        // 128 bytes.
        Boundary = Data.GetMemDataBoundary(RI4DataInterface.RI4MemTypes.RI_PGM);
        BytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        BytesPerInstr = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_PGM);
        // The breakpoint instruction can be shorter or longer than a program word, so the family
        // adjusts BytesPerInstr for this address.
        BytesPerInstr = this.Family.GetSoftwareBPInstructionLength(this.translator, Address, BytesPerInstr);
        NumBytes = Boundary * BytesPerAddr;
        byte[] Buf;
        Buf = new byte[NumBytes];
        BoundaryStart = Address - (Address % Boundary);
        BoundaryEnd = BoundaryStart + Boundary - 1;
        if (this.PgmHndlr == null)
        {
            throw new RIExceptions(Msgs.GetString("NO_PGM_HANDLER"), RIExceptions.Type.MAJOR);
        }
        // The current block is read into Buf and the value is placed at Address within it. The
        // value SetWordValueInBuffer returns is what ProgramSoftwareBreakpoints keeps as the
        // replaced opcode.
        this.PgmHndlr.ReadCustomRangeWithBoundaryAdjust(RI4DataInterface.RI4MemTypes.RI_PGM, Address, BytesPerInstr, Buf);
        RetVal = HM.SetWordValueInBuffer(Buf, BoundaryStart, Address, Value, BytesPerAddr, BytesPerInstr);
        TransferInfo TI;
        TI = new TransferInfo(BoundaryStart, BoundaryEnd, MemoryTypes.Type.Pgm, Buf);
        ArrayList<TransferInfo> TIs;
        TIs = new ArrayList<TransferInfo>();
        TIs.add(TI);
        try
        {
            OperationInfo OI;
            OI = new OperationInfo(TIs, OperationInfo.Operation.write);
            // The block is erased before it is written. Production-mode programming is used when
            // the program handler is not in debug mode.
            OI.SetProductionProgramMode(!this.PgmHndlr.DebugMode);
            OI.SetEraseBeforeProgram(true);
            this.PgmHndlr.SendOperation(OI);
        }
        catch (RI4ControllerException ex)
        {
            Data.GetRI4ExHandler().HandleControllerException(ex);
        }

        MPLABLogger.mplog.finer(ExitFunc + "ProgramSoftwareBreakpointOnTarget(long, long, int)");
        return RetVal;
    }

    /**
     * Queues up the software breakpoint so an efficient memory transfer can take
     * place later.
     */
    protected long QueueUpSoftwareBreakpoint(long Address, long Value, int Flags, boolean programNow) throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "QueueUpSoftwareBreakpoint(long, long, int)");
        long RetVal = 0;
        byte[] Buf;
        int Boundary, BytesPerAddr, BytesPerInstr, NumBytes;
        long BoundaryStart, BoundaryEnd;
        Boundary = Data.GetMemDataBoundary(RI4DataInterface.RI4MemTypes.RI_PGM);
        BytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_PGM);
        BytesPerInstr = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_PGM);
        BytesPerInstr = this.Family.GetSoftwareBPInstructionLength(this.translator, Address, BytesPerInstr);
        NumBytes = Boundary * BytesPerAddr;
        BoundaryStart = Address - (Address % Boundary);
        BoundaryEnd = BoundaryStart + Boundary - 1;

        // The read-in-debug flag is forced on for the device read and restored in finally,
        // whatever happens.
        boolean readInDebug = Data.GetReadInDebugMode();
        MemoryTypes.Type physicalMemoryType = MemoryHandler.RI4Mem2ControllerMem(Data.getInstructionMemPhysicalType(Address));
        try
        {
            // SWBPWrites is keyed by block start, so several breakpoints in one block share one
            // buffer. A cached buffer is the array stored in the map, so SetWordValueInBuffer
            // patches the cached data in place and it need not be put back.
            if (this.SWBPWrites.containsKey(BoundaryStart) == true)
            {
                Buf = this.SWBPWrites.get(BoundaryStart).Data;
            }
            else
            {
                Buf = new byte[NumBytes];

                Data.SetReadInDebugMode(true);
                this.DebugInt.DebugReadTargetMemory(physicalMemoryType, BoundaryStart, BoundaryEnd, Buf);
                // Device data is converted to local byte order before patching, and PackData
                // converts it back before any write.
                Buf = this.UnPackData(BoundaryStart, BoundaryEnd, Buf, RI4DataInterface.RI4MemTypes.RI_PGM);
            }
            RetVal = HM.SetWordValueInBuffer(Buf, BoundaryStart, Address, Value, BytesPerAddr, BytesPerInstr);
            // With programNow the block is written at once. Otherwise a new block is staged under
            // its start address, tagged as file registers or program memory, for
            // writeCachedSoftwareBreakpoints and combineContiguousSWBPwrites to use later.
            if (programNow == true)
            {
                this.PackData(Buf, RI4DataInterface.RI4MemTypes.RI_PGM);
                this.DebugInt.DebugWriteTargetMemory(physicalMemoryType, BoundaryStart, BoundaryEnd, Buf);
            }
            else if (this.SWBPWrites.containsKey(BoundaryStart) == false)
            {
                if (physicalMemoryType.equals(MemoryTypes.Type.FileRegs))
                {
                    this.SWBPWrites.put(BoundaryStart, new MemPlusData(FileRegisters.class,
                            BoundaryStart, BoundaryEnd, false, Buf));
                }
                else
                {
                    this.SWBPWrites.put(BoundaryStart, new MemPlusData(ProgramMemory.class,
                            BoundaryStart, BoundaryEnd, false, Buf));
                }
            }
        }
        catch (RI4ControllerException RIEx)
        {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
		finally
		{
			Data.SetReadInDebugMode(readInDebug);
		}
        MPLABLogger.mplog.finer(ExitFunc + "QueueUpSoftwareBreakpoint(long, long, int)");
        return RetVal;
    }

    /**
     * Returns true if the BP specified is the one that caused the break
     */
    protected boolean BPCausedBreak(ControlPointHandler.SoftwareBPInfo BP) throws RIExceptions, RI4ControllerException
    {
        boolean RetVal = false;
        long PC;
        PC = this.DebugInt.GetPC();
        int Inc;
        Inc = this.Family.GetPCIncrementForMode(PC, Data.GetMemDataAddrInc(RI4DataInterface.RI4MemTypes.RI_PGM),
                this.translator, this.Vatt);
        // With a local PC decrement, the device PC still points one instruction past the
        // breakpoint. Example: PC 0x102 with increment 2 is compared as 0x100.
        if (DbgrModule.DecrementLocalPCOnSWBPHalt() == true)
        {
            PC -= Inc;
        }
        if (this.HaltDueToSWBP() == true)
        {
            // The comparison uses the real break address, and it only counts when HaltDueToSWBP
            // confirms a software-breakpoint halt.
            if (PC == BP.ControlPoint.getRealBreakAddress())
            {
                RetVal = true;
            }
        }
        return RetVal;

    }

    /**
     * Programs (Set) or removes (not Set) multiple software breakpoints.
     */
    public void ProgramSoftwareBreakpoints(ArrayList<ControlPointHandler.SoftwareBPInfo> BPIs) throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "ProgramSoftwareBreakpoints(ArrayList<SoftwareBPInfo>)");
        long OldInstruction = 0;
        boolean UseTwoInstructions;
        UseTwoInstructions = this.Family.UseTwoInstructionsForSoftwareBreakpoints();
        ArrayList<ControlPointHandler.SoftwareBPInfo> NOOPBPIs;
        NOOPBPIs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();
        ArrayList<Long> ExtraHalts;
        ExtraHalts = new ArrayList<Long>();
        try
        {
            // The PC and its increment are read once before the loop. Later SetPC calls in this
            // loop use this value, not a fresh read.
            long PC = this.DebugInt.GetPC();
            int Inc = this.Family.GetPCIncrementForMode(PC, Data.GetMemDataAddrInc(RI4DataInterface.RI4MemTypes.RI_PGM),
                    this.translator, this.Vatt);
            int wordLen = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_PGM);
            for (ControlPointHandler.SoftwareBPInfo BPI : BPIs)
            {
                int Flags = 0;
                long Instruction = Long.MAX_VALUE;
                long Addr = BPI.ControlPoint.getBreakAddress();
                Instruction = this.Family.GetSoftwareBPInstruction(this.translator, Addr, this.Vatt,
                        this.createSwbpInfo(BPI.ControlPoint));
                if (BPI.Set == false)
                {
                    // For removal, the saved original opcode is written only if the breakpoint
                    // opcode is still at the write address. Otherwise the entry is skipped and its
                    // status is left unchanged.
                    boolean swbpInPlace = isInstrAt(BPI.ControlPoint.getSWBPWriteAddress(), Instruction, wordLen);
                    if (swbpInPlace)
                    {
                        Instruction = BPI.ControlPoint.getSoftwareBreakpointOpCode();
                    }
                    else
                    {
                        continue;
                    }
                }
                if (UseTwoInstructions == true)
                {
                    // breakpoint uses two instructions
                    Flags |= 1;
                }
                if (Data.isAddressInRAM(Addr))
                {
                    // breakpoint lives in data RAM
                    Flags |= 4;
                }
                if ((Instruction == ControlPointHandler.NOOP) && (this.Family.SetPCToStepOverNOOPSWBP(Data.GetDeviceName())))
                {
                    // A NOOP breakpoint on such families is never written; the PC is advanced past
                    // it instead. The local PC keeps the mode-adjusted value for later entries.
                    PC = this.Family.AdjustPCForMode(PC, this.translator, this.Vatt);
                    this.DebugInt.SetPC(PC + Inc);
                    continue;
                }
                // we branch around if we are exit debug mode and are replacing a reprogrammed SWBP...
                if ((this.DbgrModule.ExitingDbgModeExecutesInstructionReg() == true) &&
                    (BPI.ControlPoint.getSoftwareBreakpointStatus() == ControlPointHandler.SWBPProgrammed) &&
                    (BPI.StepAndReprogram == true))
                {
                    this.HandleForceOpCodeForSWBP(Instruction);
                }
                else
                {
                    // Writes go straight to the debug interface when it cannot write flash or when
                    // the breakpoint is in RAM. Flash breakpoints go through
                    // QueueUpSoftwareBreakpoint, written at once while running or when stepping
                    // and reprogramming, and otherwise staged in SWBPWrites.
                    if ((Data.GetControllerBasicInfo().getDebugWriteSupportsFlash() == false)
                            || ((Flags & 4) == 4))
                    {
                        OldInstruction = this.DebugInt.SetSoftwareBreakpoint(Addr, Instruction, Flags);
                    }
                    else
                    {
                        OldInstruction = this.QueueUpSoftwareBreakpoint(Addr, Instruction, Flags,
                                (this.ToolRunning)?(true):(BPI.StepAndReprogram));
                    }

                    // When removing the breakpoint that caused the halt, on a module that
                    // decrements the PC locally, the device PC is set back one instruction so
                    // execution resumes at the restored instruction.
                    if ((this.BPCausedBreak(BPI) == true) && (this.DbgrModule.DecrementLocalPCOnSWBPHalt() == true)
                            && (BPI.Set == false))
                    {
                        this.DebugInt.SetPC(PC - Inc);
                    }
                }
                if ((BPI.StepAndReprogram == true) && (!this.DbgrModule.DEHandlesSWBPReprogram()))
                {
                    // For step-and-reprogram, the original instruction was just restored, so one
                    // step executes it and the breakpoint opcode is then written back, unless the
                    // debug executive does this itself. OverridePC is cleared because the step
                    // moved the PC.
                    this.DebugInt.StepTarget(this.DbgrModule.GetStepOverSWBPFlags());
                    this.OverridePC = Long.MAX_VALUE;
                    if (this.DbgrModule.ExitingDbgModeExecutesInstructionReg() == false)
                    {
                        Instruction = this.Family.GetSoftwareBPInstruction(this.translator, Addr,
                                this.Vatt, this.createSwbpInfo(BPI.ControlPoint));
                        this.DebugInt.SetSoftwareBreakpoint(Addr, Instruction, Flags);
                    }
                    else if ((this.DbgrModule.ExitingDbgModeExecutesInstructionReg() == true) &&
                             (this.DbgrModule.PCDoesIncrementWhenForcingSWBPs() == false))
                    {
                        /*
                        The PC is forced to execute the instruction at the breakpoint address
                        but does not increment, so step it past the breakpoint here.
                        */
                        if (PC == BPI.ControlPoint.getRealBreakAddress())
                        {
                            this.DebugInt.SetPC(PC + Inc);
                        }
                    }
                }
                if (BPI.Set == true)
                {
                    // When setting, the replaced word is kept as the original opcode unless the
                    // family derives it internally. If the word read back is already the
                    // breakpoint opcode, the previously saved opcode is kept, so setting twice
                    // does not lose the original.
                    if (this.Family.swbpOpCodeInternallyDerived() == false)
                    {
                        if (OldInstruction != this.Family.GetSoftwareBPInstruction(this.translator, BPI.ControlPoint.getBreakAddress(),
                                this.Vatt, this.createSwbpInfo(BPI.ControlPoint)))
                        {
                            BPI.ControlPoint.setSoftwareBreakpointOpCode(OldInstruction);
                        }
                    }
                    BPI.ControlPoint.setSoftwareBreakpointStatus(ControlPointHandler.SWBPProgrammed);
                }
                else if (BPI.StepAndReprogram == false)
                {
                    // A step-and-reprogram entry keeps its programmed status, because the
                    // breakpoint is back in place after the step.
                    BPI.ControlPoint.setSoftwareBreakpointStatus(ControlPointHandler.SWPBPUnprogrammed);
                }
            }
        }
        catch (RI4ControllerException RIEx)
        {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
        MPLABLogger.mplog.finer(ExitFunc + "ProgramSoftwareBreakpoints(ArrayList<SoftwareBPInfo>)");
    }

    /**
     * Writes to the device the software breakpoint writes in the SWBPWrites
     */
    protected void writeCachedSoftwareBreakpoints() throws RIExceptions
    {
        try
        {
            // Each staged block is converted to device byte order and written. The map is cleared
            // only after every block is written, so an exception leaves all blocks staged.
            for (Map.Entry<Long, MemPlusData> entry : this.SWBPWrites.entrySet())
            {
                MemPlusData MPD = entry.getValue();
                // The memory class stored with each block selects the controller memory type;
                // whether the device has user OTP memory also affects the mapping.
                MemoryTypes.Type type = MemoryHandler.MPLABMemClass2ControllerMem(MPD.getMemoryClass(),
                        Data.HasMemType(RI4DataInterface.RI4MemTypes.RI_USEROTP));
                this.PackData(MPD.Data, RI4DataInterface.RI4MemTypes.RI_PGM);
                this.DebugInt.DebugWriteTargetMemory(type, MPD.getAddressStart(), MPD.getAddressEnd(), MPD.Data);
            }
            this.SWBPWrites.clear();
        }
        catch (RI4ControllerException RIEx)
        {
			Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * Formats an array of bytes to fit the layout requirements for the
     * debug interface.
     *
     * @param data the data to translate.
     *
     * @param type the type of the memory that is being written to with the data.
     *
     * To be clear, this formatting has only to do with which byte is the most
     * significant byte in given used memory region when there is more then one
     * byte per address.
     */
    protected int PackData(byte[] data, RI4DataInterface.RI4MemTypes type)
    {
        int retVal = 0;

        MemoryTypes.Type ControllerType = MemoryHandler.RI4Mem2ControllerMem(type);
        // Callers write the same array they passed in after this call; the family's int result is
        // returned unchanged.
        retVal = this.Family.AdjPgmMemByteOrderForSend(data, data.length, ControllerType, Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_USERID));

        return retVal;

    }

    /**
     * Formats an array of bytes read from the device back into the local byte
     * order.
     *
     * @param data the data to translate.
     *
     * @param type the type of memory that the data is in.
     */
    protected byte[] UnPackData(long start, long end, byte[] data, RI4DataInterface.RI4MemTypes type)
    {
        MemoryTypes.Type MType;
        MType = MemoryHandler.RI4Mem2ControllerMem(type);
        int NumBytes;
        // The family computes NumBytes from the address range and the bytes per address of the
        // type. The returned array replaces the caller's buffer, as QueueUpSoftwareBreakpoint
        // does.
        NumBytes = (int) this.Family.GetNumBytesForPgmMemReceive(start, end, Data.GetMemDataBytesPerAddr(type));
        return this.Family.AdjPgmMemByteOrderAfterReceive(start, data, NumBytes, MType, Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_USERID));
    }

    /**
     * Handles reprogramming SWBP instructions when exiting debug mode executes
     * the instruction register. The memory writes given by the debugger module
     * are done, or the instruction is executed directly if there are none.
     *
     * @param Instruction the instruction to write to the device and for that
     * matter this is also the instruction that will need to be executed if the
     * case occurs that no memory needs to be written to the device.
     */
    protected void HandleForceOpCodeForSWBP(long Instruction) throws RIExceptions
    {
        try
        {
            ArrayList<RI4MemoryWriteInfo> MWIs = this.DbgrModule.GetForceSWBPInstructionWrites(Instruction, this.DebugInt);
            // If the module supplies no writes, the instruction is executed directly on the target
            // with StepTargetWithUFEX. Otherwise each write's end address is derived from its byte
            // count through ConvertBytes2EndAddr.
            if ((MWIs == null) || (MWIs.isEmpty()))
            {
                // I need to execute the instruction unconditionally...
                this.DebugInt.StepTargetWithUFEX(Instruction);
            }
            else
            {
                long Start, End;
                MemoryTypes.Type T;
                for (RI4MemoryWriteInfo MWI : MWIs)
                {
                    Start = MWI.StartAddress;
                    End = Data.ConvertBytes2EndAddr(MWI);
                    T = MemoryHandler.RI4Mem2ControllerMem(MWI.Type);
                    this.DebugInt.DebugWriteTargetMemory(T, Start, End, MWI.DataBuf);
                }
            }
        }
        catch (RI4ControllerException RIEx)
        {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    /**
     * Single steps over a hardware BP. This needs to do the following.
     *
     * 1) Disable the HW Breakpoint (if it is enabled)
     *
     * 2) Do the single step over the breakpoint
     *
     * 3) enable it
     */
    protected boolean SingleStepOverHWBP(boolean fastStep) throws RIExceptions
    {
        boolean RetVal = false;

        // Only modules that require manual disabling take this path; otherwise nothing happens and
        // false is returned.
        if (DbgrModule.MustManuallyDisableHardwareBPs() == true)
        {
			try
            {
                Collection<WritableControlPoint> CPs;
                long PC;
                // When DecrementPCforSoftwareBreakpoint stored an override, that value replaces
                // the device PC.
                if (this.OverridePC != Long.MAX_VALUE)
                {
                    PC = this.OverridePC;
                }
                else
                {
                    PC = this.DebugInt.GetPC();
                }
        CPs = this.GetBPs(ControlPointHandler.RI4BPType.Program, PC);
                if (CPs != null)
                {
                    // Only the first program breakpoint at the PC is considered, and only if it is
                    // enabled.
                    if (CPs.isEmpty() == false)
                    {
                        WritableControlPoint CP;
                        CP = CPs.iterator().next();
                        if (CP.getEnabled())
                        {
                            CP.setEnabled(false);
                            // The disabled state is committed and sent to the target before the
                            // step. BeforeStep is told to reprogram emulation memory unless
                            // fastStep is set, while AfterStep is always told to.
                            this.SetBPs();
                            this.CPM.toTarget();
                            this.CPHandlerCallback.BeforeStep(this.new CPHandlerStepInfo(!fastStep));
                            this.DebugInt.StepTarget(0);
                            RetVal = true;
                            // SetBPs released the store, so the point is queried again through a
                            // freshly acquired store before it is re-enabled.
                            CPs = this.GetBPs(ControlPointHandler.RI4BPType.Program, PC);
                            CP = CPs.iterator().next();
                            CP.setEnabled(true);
                            this.SetBPs();
                            this.CPHandlerCallback.AfterStep(this.new CPHandlerStepInfo(true));
                        }
                    }
                }
            }
            catch (RI4ControllerException RICEx)
            {
                Data.GetRI4ExHandler().HandleControllerException(RICEx);
            }
			finally
			{
				// This SetBPs releases the store on paths that did not commit, such as no
				// breakpoint at the PC or a disabled one. After a commit it does nothing, because
				// CurrentBPStore is null.
				this.SetBPs();
			}
        }
        return RetVal;
    }

    /**
     * Single steps over the software breakpoint at the current PC. If a
     * compiler breakpoint instruction sits at the PC, a FakeSoftwareBP is used
     * in place of a real control point.
     */
    protected boolean SingleStepOverSWBP(boolean PreAndPost) throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "SingleStepOverSWBP(boolean)");

        Collection<WritableControlPoint> CPs = null;
        boolean FakeSWBPUsed = false;

        boolean RetVal = false;

        try
        {
            long PC;

            if (this.OverridePC != Long.MAX_VALUE)
            {
                PC = this.OverridePC;
            }
            else
            {
                PC = this.DebugInt.GetPC();
            }
            // The PC is cut to its low 32 bits, and break addresses are cut the same way below.
            // Example: 0x100000100 becomes 0x100.
            PC &= 0xFFFFFFFFL;
            long PhysicalPC = this.Vatt.GetPhysicalAddress(PC);

            DefaultControlPointMediatorDataStore DataStore;
            DataStore = new DefaultControlPointMediatorDataStore();

            ArrayList<ControlPointHandler.SoftwareBPInfo> SWBPIs;
            SWBPIs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();

            RI4DataInterface.RI4MemTypes MType;

            MType = Data.getEncompassingInstructionMemType(PhysicalPC);

            if (MType == null)
            {
                MPLABLogger.mplog.finer(String.format("SingleStepOverSWBP failed because address %x does not correspond to any known memory type", PhysicalPC));
                // An address outside every known instruction memory type returns false without
                // stepping.
                return false;
            }
            long InstructionMask = this.Family.GetInstructionMaskForMode(PhysicalPC, this.translator, this.Vatt);
            long NOOPOpc = this.Family.GetOpCodeForNOOP(PhysicalPC, this.translator, this.Vatt);
            long ModeMask;
            // A non-zero mode mask strips mode bits from both PCs before comparison; zero means no
            // mask is applied.
            if ((ModeMask = this.Family.GetPCModeMask()) != 0)
            {
                PhysicalPC &= ModeMask;
                PC &= ModeMask;
            }

            // If the word read through MemHndlr at the PC is a breakpoint instruction, and the
            // family does not ignore compiler breakpoints, a FakeSoftwareBP stands in. It is
            // marked programmed with the NOOP opcode as its original, so removal writes a NOOP, or
            // the NOOP path just advances the PC.
            if (this.Family.ignoreCompilerBreakpoints() == false && this.Family.IsSoftwareBPInstruction(this.MemHndlr.ReadWord(MType, PhysicalPC),
                    InstructionMask, this.Family.GetSoftwareBPInstruction(this.translator, PhysicalPC, this.Vatt, this.createSwbpInfo(null))))
            {
                // A breakpoint instruction without a control point: use a fake BP for the step over
                CPs = new ArrayList<WritableControlPoint>();
                WritableControlPoint FakeBP = this.new FakeSoftwareBP(DataStore);
                FakeBP.setBreakAddress(PC);
                FakeBP.setSoftwareBreakpointStatus(ControlPointHandler.SWBPProgrammed);
                FakeBP.setSoftwareBreakpointOpCode(NOOPOpc);
                CPs.add(FakeBP);

                FakeSWBPUsed = true;
            }

            RI4MemoryWriteInfo[] MWI = null;

            if (FakeSWBPUsed == false)
            {
                // Otherwise enabled SWBPs come from the writable store, which SetBPs must release
                // in finally. The fake path never acquires it, which is why finally skips SetBPs
                // then.
                CPs = this.GetBPs(ControlPointHandler.RI4BPType.SWEnabled, Long.MAX_VALUE);
            }
            if (CPs != null)
            {
                for (WritableControlPoint CP : CPs)
                {
                    long BPPC = CP.getRealBreakAddress() & 0xFFFFFFFFL;
                    if ((BPPC == PC) && (CP.getSoftwareBreakpointStatus() == ControlPointHandler.SWBPProgrammed))
                    {
                        // Each matching breakpoint is stepped over with Set false and
                        // StepAndReprogram true. The original opcode is restored, one step
                        // executes it, and the breakpoint is put back. SWBPIs keeps earlier
                        // entries, so a second match would resend the first as well.
                        if (PreAndPost)
                        {
                            this.CPHandlerCallback.BeforeStep(null);
                        }
                        ControlPointHandler.SoftwareBPInfo SWBPI;
                        SWBPI = new ControlPointHandler.SoftwareBPInfo(CP, false);
                        SWBPI.StepAndReprogram = true;
                        SWBPIs.add(SWBPI);
                        this.ProgramSoftwareBreakpoints(SWBPIs);
                        RetVal = true;
                        if (PreAndPost)
                        {
                            this.CPHandlerCallback.AfterStep(null);
                        }
                    }
                }
            }
        }
        catch (RI4ControllerException RIEx)
        {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
        finally
        {
            if ((FakeSWBPUsed == false) && (CPs != null))
            {
                this.SetBPs();
            }

        }
        MPLABLogger.mplog.finer(ExitFunc + "SingleStepOverSWBP(boolean)");
        return RetVal;
    }

    /**
     * We need to update the SWBPsToBeRemoved list if the CP already exists.
     * Otherwise the breakpoint won't exactly get taken care of.
     */
    protected void UpdateOldSoftwareBreakpoints(ControlPoint CP)
    {
        MPLABLogger.mplog.finer(EnterFunc + "UpdateOldSoftwareBreakpoints(ControlPoint)");
        // Only the first entry at the same address is removed. Breaking right after the remove
        // stops the loop from continuing over a collection it has just modified. SWBPsToBeRemoved
        // must have been set by PreRun.
        for (ControlPoint cp : this.SWBPsToBeRemoved)
        {
            if (cp.getBreakAddress() == CP.getBreakAddress())
            {
                this.SWBPsToBeRemoved.remove(cp);
                break;
            }
        }
        MPLABLogger.mplog.finer(ExitFunc + "UpdateOldSoftwareBreakpoints(ControlPoint)");
    }

    /**
     * Returns true or false based upon whether or not the PC is currently stuck
     * on a SWBP instruction or not.
     */
    protected boolean HaltDueToSWBP() throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "HaltDueToSWBP()");
        boolean RetVal = false;
        try
        {
            // The local Data array shadows the Data field, which is why the field is reached as
            // this.Data in this method.
            byte[] Data = new byte[4];
            BitInfo HaltFlag;
            if ((HaltFlag = DbgrModule.HasHaltInstFlag()) != null)
            {
                // Modules with a halt-instruction flag read it from emulation memory. The halt
                // counts as a SWBP halt when the masked word equals the flag's set value.
                DebugInt.DebugReadTargetMemory(MemoryTypes.Type.Emulation, HaltFlag.Address, HaltFlag.Address, Data);
                int MemVal;
                MemVal = (int) HM.GetWordsizeValue(this.Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_EMUL), Data, true);
                if ((MemVal & HaltFlag.Mask) == HaltFlag.SetVal)
                {
                    RetVal = true;
                }
            }
            else if (this.Data.GetAreSoftwareBPsSelected() == true)
            {
                // Without a flag, and only when SWBPs are selected, the PC is compared with every
                // SWBP's real break address, enabled or not. On families that increment first, the
                // PC is backed up one address increment before the comparison.
                long Address = this.DebugInt.GetPC();
                if (this.Family.PCIncrementsB4Instruction() == true)
                {
                    Address -= this.Data.GetMemDataAddrInc(RI4DataInterface.RI4MemTypes.RI_PGM);
                }
        Collection<ControlPoint> CPs = this.GetBPsInfo(ControlPointHandler.RI4BPType.SWAll, Long.MAX_VALUE, null);
                for (ControlPoint CP : CPs)
                {
                    if (CP.getRealBreakAddress() == Address)
                    {
                        RetVal = true;
                        break;
                    }
                }
            }

        }
        catch (RI4ControllerException RIEx)
        {
            this.Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
        MPLABLogger.mplog.finer(ExitFunc + "HaltDueToSWBP()");
        return RetVal;
    }

    /**
     * Decrements the current PC for the purposes of software breakpoints.
     */
    protected void DecrementPCforSoftwareBreakpoint() throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "DecrementPCforSoftwareBreakpoint()");

        try
        {
            if (this.Family.PCIncrementsB4Instruction() && (this.Data.GetAreSoftwareBPsSelected()))
            {
                // First lets check if this wasn't a real breakpoint
                // and that we aren't just letting the target tool run
                long Address;
                // Example: PC 0x102 with an address increment of 2 gives 0x100. If a SWBP has that
                // break address, the device PC is set to it; on modules that decrement locally,
                // the value is kept in OverridePC for the step-over methods instead.
                Address = this.DebugInt.GetPC();
                Address -= this.Data.GetMemDataAddrInc(RI4DataInterface.RI4MemTypes.RI_PGM);
        Collection<ControlPoint> CPs = this.GetBPsInfo(ControlPointHandler.RI4BPType.SWAll, Long.MAX_VALUE, null);
                for (ControlPoint CP : CPs)
                {
                    if (CP.getBreakAddress() == Address)
                    {
                        if (this.DbgrModule.DecrementLocalPCOnSWBPHalt() == false)
                        {
                            this.DebugInt.SetPC(Address);
                        }
                        else
                        {
                            this.OverridePC = Address;
                        }
                        break;
                    }
                }

            }
        }
        catch (RI4ControllerException RIEx)
        {
            this.Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
        MPLABLogger.mplog.finer(ExitFunc + "DecrementPCforSoftwareBreakpoint()");
    }

    /**
     * The kinds of breakpoint queries supported by GetBPs and GetBPsInfo.
     * All - all breakpoints; SWAll - software breakpoints; SWEnabled - enabled
     * software breakpoints; SWSpecific - software breakpoints at a specific
     * address; EnabledPgmAndData - enabled program and data breakpoints;
     * DataCapture - enabled data capture breakpoints; TraceStart - trace start
     * points; Program - program breakpoints; HardwareEnabled - enabled hardware
     * breakpoints.
     */
    public enum RI4BPType
    {

        /**
         * GetBPs answers All, SWAll, SWEnabled, SWSpecific, TraceStart, Program and
         * HardwareEnabled. GetBPsInfo answers All, Program, SWAll, SWEnabled, EnabledPgmAndData,
         * DataCapture and TraceStart. A type not handled by the method called returns null.
         */
        All,
        SWAll,
        SWEnabled,
        SWSpecific,
        EnabledPgmAndData,
        DataCapture,
        TraceStart,
        Program,
        HardwareEnabled,
    };

    /**
     * This class allows for dynamic setting of run-time breakpoints so that we
     * don't block the main thread.
     */
    class DynamicBPThread implements Runnable
    {

        /**
         * Runs the method this.ProgramDynamicBPInfoOnPC()
         */
        @Override
        public void run()
        {
            // Each thread calls a synchronized method, so several runtime updates started close
            // together run one after another.
            ControlPointHandler.this.ProgramDynamicBPInfoOnPC();
        }
    }

    /**
     * This class is used to make it easy to transfer data about the state of changes
     * in a SWBP across the ProgramSoftwareBreakpoints(ArrayList[SoftwareBPInfo])
     * method
     */
    public class SoftwareBPInfo
    {

        /**
         * Set true installs the breakpoint opcode, and false restores the saved original.
         * StepAndReprogram asks ProgramSoftwareBreakpoints to step once after the restore and then
         * write the breakpoint back.
         */
        public boolean StepAndReprogram = false;
        public boolean Set = true;

        /**
         * Constructor creates an instance of this class.
         */
        public SoftwareBPInfo(WritableControlPoint CP)
        {
            this.ControlPoint = CP;
        }

        /**
         * Constructor creates an instance of this class.
         */
        public SoftwareBPInfo(WritableControlPoint CP, boolean Enabled)
        {
            this.ControlPoint = CP;
            this.Set = Enabled;
        }
        public WritableControlPoint ControlPoint;
    }

    /**
     * Stands in for a software breakpoint when no real control point exists.
     */
    class FakeSoftwareBP extends DefaultControlPoint
    {

        /**
         * Constructor initializes this class. Currently passes along parameter.
         */
        public FakeSoftwareBP(ControlPointMediatorDataStore DS)
        {
            // The setters below assign the inherited fields directly. SingleStepOverSWBP uses this
            // to build a point on a fresh DefaultControlPointMediatorDataStore.
            super(DS);
        }

        /**
         * Sets the break address directly
         */
        @Override
        public void setBreakAddress(long BA)
        {
            this.breakAddress = BA;
        }

        /**
         * Sets the software breakpoint status
         */
        @Override
        public void setSoftwareBreakpointStatus(int Status)
        {
            this.softwareBreakpointStatus = Status;
        }

        /**
         * Sets the software breakpoint op code
         */
        @Override
        public void setSoftwareBreakpointOpCode(long OpCode)
        {
            this.softwareBreakpointOpCode = OpCode;
        }
    }

    /**
     * Registers this handler as an observer of all program and data breakpoints.
     */
    protected void attachToBPs()
    {
        // Every point in the store is visited, but only program and data breakpoints get this
        // handler as an observer. The writable store is then committed and released.
        Collection<WritableControlPoint> cps = this.GetBPs(ControlPointHandler.RI4BPType.All, Long.MAX_VALUE);
        for (WritableControlPoint cp : cps)
        {
            if (cp.getBreakType().equals(ControlPoint.BreakType.PROGRAM) || cp.getBreakType().equals(ControlPoint.BreakType.DATA))
            {
                cp.addObserver(this);
            }
        }
        this.SetBPs();
    }

    /**
     * This method combines SWBP writes that are contiguous.
     */
    protected void combineContiguousSWBPwrites()
    {
        // Adjacent staged blocks of the same memory class are merged in ascending address order.
        // Example: blocks 0x1200–0x123F and 0x1240–0x127F become one block 0x1200–0x127F holding
        // the two buffers concatenated. The new map replaces SWBPWrites only when something was
        // staged.
        MemPlusData lastMPD = null;
        boolean firstTime = true;
        TreeMap<Long, MemPlusData> newMap = new TreeMap<Long, MemPlusData>();
        MemPlusData currentMPD = null;
        for (Map.Entry<Long, MemPlusData> entry : this.SWBPWrites.entrySet())
        {
            if (firstTime)
            {
                lastMPD = entry.getValue();
                firstTime = false;
            }
            else
            {
                long addr = entry.getKey();
                currentMPD = entry.getValue();
                if ((addr == (lastMPD.getAddressEnd() + 1))
                        && (currentMPD.getMemoryClass().equals(lastMPD.getMemoryClass())))
                {
                    byte[] buf = new byte[lastMPD.Data.length + currentMPD.Data.length];
                    System.arraycopy(lastMPD.Data, 0, buf, 0, lastMPD.Data.length);
                    System.arraycopy(currentMPD.Data, 0, buf, lastMPD.Data.length, currentMPD.Data.length);
                    MemPlusData tempMPD = new MemPlusData(lastMPD.getMemoryClass(), lastMPD.getAddressStart(), currentMPD.getAddressEnd(), lastMPD.getAligned(), buf);
                    lastMPD = tempMPD;
                }
                else
                {
                    newMap.put(lastMPD.getAddressStart(), lastMPD);
                    lastMPD = currentMPD;
                }
            }
        }
        if (lastMPD != null)
        {
            newMap.put(lastMPD.getAddressStart(), lastMPD);
        }
        if (!newMap.isEmpty())
        {
            this.SWBPWrites = newMap;
        }
    }

    /**
     * Removes old software breakpoints on a background thread, since this can
     * take a number of lengthy device transactions.
     */
    public class SWBPRemoveThread implements Runnable
    {

        /**
         * Runs the method this.RemoveOldSoftwareBreakpoints()
         */
        @Override
        public void run()
        {
            // Runs RemoveOldSoftwareBreakpoints on the thread started by update(ControlPointStore,
            // ...).
            ControlPointHandler.this.RemoveOldSoftwareBreakpoints();
        }
    }

    /**
     * Returns a list of breakpoints based upon the type of breakpoint being
     * requested.
     */
    public Collection<WritableControlPoint> GetBPs(ControlPointHandler.RI4BPType Type, long Address)
    {
        // Each call acquires the mediator's writable store into CurrentBPStore, replacing any
        // reference already held. The caller must call SetBPs to commit and release it. An address
        // of Long.MAX_VALUE means any address.
        Collection<WritableControlPoint> WCP = null;
        final long Addr = Address;
        if (this.CPM != null)
        {
            this.CurrentBPStore = this.CPM.getWritableControlPointStore();
        }

        if (this.CurrentBPStore != null)
        {
            if (Type == ControlPointHandler.RI4BPType.All)
            {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            // The enabled test is true for every point, so this matches all
                            // points, optionally at one address.
                            return cp.getEnabled() || !cp.getEnabled();
                        }
                        else
                        {
                            return (cp.getEnabled() || !cp.getEnabled()) && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            // For All, this test is false and none of the branches below match, so WCP keeps the
            // All result.
            if (Type == ControlPointHandler.RI4BPType.SWAll)
            {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return cp.getIsSoftwareBreakpoint();
                        }
                        else
                        {
                            return cp.getIsSoftwareBreakpoint() && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.SWEnabled)
            {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return cp.getIsSoftwareBreakpoint() && cp.getEnabled();
                        }
                        else
                        {
                            return cp.getIsSoftwareBreakpoint() && cp.getEnabled() && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.HardwareEnabled)
            {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return !cp.getIsSoftwareBreakpoint() && cp.getEnabled();
                        }
                        else
                        {
                            return !cp.getIsSoftwareBreakpoint() && cp.getEnabled() && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.SWSpecific)
            {
                // SWSpecific has no any-address case, so Long.MAX_VALUE only matches a point at
                // exactly that value.
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        return cp.getIsSoftwareBreakpoint() && (cp.getBreakAddress() == Addr);
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.TraceStart)
            {
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        return cp.getTraceToggle() == ControlPoint.Toggle.START;
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.Program)
            {
                // Program also has no any-address case; it matches program breakpoints at Addr
                // only.
                WCP = this.CurrentBPStore.queryWritable(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        return (cp.getBreakType().equals(ControlPoint.BreakType.PROGRAM) && (cp.getBreakAddress()
                                == Addr));
                    }
                });
            }

        }

        return WCP;
    }

    /**
     * Returns the specified Breakpoints.
     */
    public Collection<ControlPoint> GetBPsInfo(ControlPointHandler.RI4BPType Type, long Address, ControlPointStore CPStore)
    {
        Collection<ControlPoint> CP = null;
        final long Addr;
        ControlPointStore CPS;
        Addr = Address;
        if (CPStore == null)
        {
            // This is a read-only query: nothing is acquired, so no SetBPs is needed. A null
            // CPStore means the mediator's store.
            CPS = this.CPM.getControlPointStore();
        }
        else
        {
            CPS = CPStore;
        }
        if (CPS != null)
        {
            if (Type == ControlPointHandler.RI4BPType.All)
            {
                CP = CPS.query(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return cp.getEnabled() || !cp.getEnabled();
                        }
                        else
                        {
                            return (cp.getEnabled() || !cp.getEnabled()) && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.Program)
            {
                // This Program filter does not check the break type, so it matches the same points
                // as All.
                CP = CPS.query(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return cp.getEnabled() || !cp.getEnabled();
                        }
                        else
                        {
                            return (cp.getEnabled() || !cp.getEnabled()) && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.SWAll)
            {
                CP = CPS.query(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return cp.getIsSoftwareBreakpoint();
                        }
                        else
                        {
                            return cp.getIsSoftwareBreakpoint() && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.SWEnabled)
            {
                CP = CPS.query(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return cp.getIsSoftwareBreakpoint() && cp.getEnabled();
                        }
                        else
                        {
                            return cp.getIsSoftwareBreakpoint() && cp.getEnabled() && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.EnabledPgmAndData)
            {
                CP = CPS.query(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        return (cp.getEnabled() && (cp.getBreakType().equals(ControlPoint.BreakType.PROGRAM)
                                || cp.getBreakType().equals(ControlPoint.BreakType.DATA)));
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.DataCapture)
            {
                CP = CPS.query(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        if (Addr == Long.MAX_VALUE)
                        {
                            return cp.getDataCapture() && cp.getEnabled();
                        }
                        else
                        {
                            return cp.getDataCapture() && cp.getEnabled() && (cp.getBreakAddress() == Addr);
                        }
                    }
                });
            }
            else if (Type == ControlPointHandler.RI4BPType.TraceStart)
            {
                CP = CPS.query(new ControlPointQuery()
                {

                    public boolean filter(ControlPoint cp)
                    {
                        return cp.getTraceToggle() == ControlPoint.Toggle.START;
                    }
                });
            }

        }
        return CP;
    }

    /**
     * Disables all hardware breakpoints
     */
    public void disableAllHWBPs()
    {
        try
        {
            // All points are saved into SavedBPs and the store is released. A second store is then
            // acquired, every hardware breakpoint is disabled, and the change is committed;
            // software breakpoints keep their state.
            this.SavedBPs = this.GetBPs(ControlPointHandler.RI4BPType.All, Long.MAX_VALUE);
        }
        finally
        {
            this.SetBPs();
        }
        this.CurrentBPStore = this.CPM.getWritableControlPointStore();
        if (this.CurrentBPStore != null)
        {
            try
            {
                for (ControlPoint cp : this.CurrentBPStore)
                {
                    if (!cp.getIsSoftwareBreakpoint())
                    {
                        ((WritableControlPoint) cp).setEnabled(false);
                    }
                }
            }
            finally
            {
                this.SetBPs();
            }
        }
    }

    /**
     * Writes the program memory locations of this class so they store the
     * opcodes that this class believes should be there Under normal conditions
     * this does not happen when not running because we only act upon UI
     * breakpoint information. Therefore, there are conditions like page erase
     * but loading program in an area where I have a SWBP that will result in the
     * program memory storing something else then what this control point
     * handler considers right.
     */
    public void ReplaceLocalSWBPInstructions()
    {
        MPLABLogger.mplog.finer(EnterFunc + "ReplaceLocalSWBPInstructions()");
    // Only enabled, resolved SWBPs are written. Each one's saved original opcode goes into
    // MemHndlr's program memory at the physical write address, over Len bytes given by the family.
    Collection<ControlPoint> BPs = this.GetBPsInfo(ControlPointHandler.RI4BPType.SWEnabled, Long.MAX_VALUE, null);
        for (ControlPoint BP : BPs)
        {
            // Skip breakpoints that are not resolved
            if (BP.unresolved() == true)
            {
                continue;
            }
            int Instruction = Con.IntFlipEndian((int) BP.getSoftwareBreakpointOpCode());
            long Addr;
            Addr = BP.getSWBPWriteAddress();
            if (this.Vatt != null)
            {
                Addr = this.Vatt.GetPhysicalAddress(Addr);
            }
            int Len = Data.GetMemDataBytesPerWord(RI4DataInterface.RI4MemTypes.RI_PGM);
            Len = this.Family.GetSoftwareBPInstructionLength(this.translator, Addr, Len);
            byte[] Buf = Con.IntToBuf(Instruction);
            this.MemHndlr.SetMemoryContent(RI4DataInterface.RI4MemTypes.RI_PGM, Addr, Len, Buf, true);
        }
        MPLABLogger.mplog.finer(ExitFunc + "ReplaceLocalSWBPInstructions()");
    }

    /**
     * Replaces the breakpoints with program breakpoints at the addresses
     * specified, saving the old ones for RestoreBPOverride.
     */
    public void SetPGMBPsOverride(ArrayList<Long> Addresses) throws RIExceptions
    {
        if (this.CurrentBPStore != null)
        {
            // Precondition: no writable store may be held. Otherwise RIExceptions is thrown before
            // anything changes.
            throw new RIExceptions();
        }
        this.SavedBPs = this.GetBPs(ControlPointHandler.RI4BPType.All, Long.MAX_VALUE);
        try
        {
            if ((this.SavedBPs != null) && (!this.SavedBPs.isEmpty()))
            {
                // Software breakpoints are marked unprogrammed before the store is replaced. Once
                // RestoreBPOverride copies them back, SetSWBreakpoints treats them as not on the
                // device and writes them again.
                for (WritableControlPoint SBP : this.SavedBPs)
                {
                    if (SBP.getIsSoftwareBreakpoint())
                    {
                        SBP.setSoftwareBreakpointStatus(ControlPointHandler.SWPBPUnprogrammed);
                    }
                }
            }
        }
        finally
        {
            this.SetBPs();
        }
        this.CurrentBPStore = this.CPM.getWritableControlPointStore();

        try
        {
            if (this.CurrentBPStore != null)
            {
                // The store is cleared and one enabled program breakpoint is created per address,
                // using setEnabledNoValidate rather than setEnabled.
                this.CurrentBPStore.clear();
                long Addr;
                for (Long l : Addresses)
                {
                    Addr = l;
                    WritableControlPoint CP = this.CurrentBPStore.getNewControlPoint();
                    CP.setBreakAddress(Addr);
                    ((DefaultControlPoint) CP).setEnabledNoValidate(true);
                    CP.setBreakType(ControlPoint.BreakType.PROGRAM);
                }
            }
        }
        finally
        {
            this.SetBPs();
        }
    }

    /**
     * Restores the breakpoint overrides
     */
    public void RestoreBPOverride()
    {
        this.CurrentBPStore = this.CPM.getWritableControlPointStore();
        if (this.CurrentBPStore != null)
        {
            try
            {
                // The store is emptied and each saved point is copied into a newly created one. If
                // nothing was saved, the store is left empty.
                this.CurrentBPStore.clear();
                // Now reinstate old breakpoints
                if ((this.SavedBPs != null) && (!this.SavedBPs.isEmpty()))
                {
                    for (WritableControlPoint WP : this.SavedBPs)
                    {
                        WritableControlPoint CP = this.CurrentBPStore.getNewControlPoint();
                        ((DefaultControlPoint) CP).copy(WP);
                    }
                }
            }
            finally
            {
                this.SetBPs();
            }
        }
    }

    /**
     * This method programs run time breakpoints as soon as possible. So as to
     * not impede on operations on the current thread (i.e. setting BP's in
     * debug exec)
     */
    public void SetRunTimeBreakpoints()
    {
        // Same as the monitor-mode path in update(ControlPointStore, ...): a new thread calls
        // ProgramDynamicBPInfoOnPC so the caller is not blocked.
        DynamicBPThread BPThread = new DynamicBPThread();
        Thread T = new Thread(BPThread);
        T.start();
    }

    /**
     * Gets the override for the PC and returns it otherwise it returns
     * Long.MAX_VALUE
     */
    public long GetPCOverride()
    {
        // Long.MAX_VALUE means no override is set.
        return this.OverridePC;
    }

    /**
     * Clears the computed PC override
     */
    public void ClearPCOverride()
    {
        this.OverridePC = Long.MAX_VALUE;
    }

    /**
     * Resets the status of all software breakpoints so that they will be
     * properly reinstated.
     */
    protected void InvalidateSWBPs()
    {
        Collection<WritableControlPoint> Points = null;
        // Every SWBP gets status 0 (SWPBPUnprogrammed) and this handler as observer, so
        // SetSWBreakpoints writes each enabled one again. SetBPs also runs when GetBPs returned
        // null, where it does nothing.
        if ((Points = this.GetBPs(ControlPointHandler.RI4BPType.SWAll, Long.MAX_VALUE)) != null)
        {
            for (WritableControlPoint CP : Points)
            {
                CP.addObserver(this);
                CP.setSoftwareBreakpointStatus(0);
            }
        }
        this.SetBPs();
    }

    /**
     * Sets the breakpoints when we are done modifying them
     */
    protected void SetBPs()
    {
        MPLABLogger.mplog.finer(EnterFunc + "SetBPs()");
        // Commits pending edits and drops the reference. A second call, or a call without an
        // earlier GetBPs, does nothing.
        if (this.CurrentBPStore != null)
        {
            this.CPM.commitAndReleaseWritableControlPointStore(this.CurrentBPStore);
            this.CurrentBPStore = null;
        }
        MPLABLogger.mplog.finer(ExitFunc + "SetBPs()");
    }

    /**
     * Removes old software breakpoints. This is more efficient than doing this
     * piecemeal
     */
    protected void RemoveOldSoftwareBreakpoints()
    {
        MPLABLogger.mplog.fine(EnterFunc + "RemoveOldSoftwareBreakpoints()");
        // Uses the snapshot taken by PreRun, minus entries dropped by
        // UpdateOldSoftwareBreakpoints. Only those still marked programmed are restored, in one
        // ProgramSoftwareBreakpoints call between the start and completion messages.
        if ((this.SWBPsToBeRemoved != null) && (!this.SWBPsToBeRemoved.isEmpty()))
        {
            try
            {
                if (this.CPHandlerCallback.IsOkToProgramSoftwareBreakpoints() == true)
                {
                    ArrayList<ControlPointHandler.SoftwareBPInfo> BPIs;
                    BPIs = new ArrayList<ControlPointHandler.SoftwareBPInfo>();
                    for (ControlPoint CP : this.SWBPsToBeRemoved)
                    {
                        if (CP.getSoftwareBreakpointStatus() == ControlPointHandler.SWBPProgrammed)
                        {
                            ControlPointHandler.SoftwareBPInfo SBPI;
                            SBPI = new ControlPointHandler.SoftwareBPInfo((WritableControlPoint) CP, false);
                            BPIs.add(SBPI);
                        }
                    }
                    if (BPIs.isEmpty() == false)
                    {
                        this.Msgs.KeyOutputStandardMessage("REMOVING_SWBPS", true);
                        this.ProgramSoftwareBreakpoints(BPIs);
                        this.Msgs.KeyOutputStandardMessage("REMOVING_SWBPS_COMPLETE", false);
                    }
                }
                else
                {
                    this.Msgs.OutputMessage(this.Msgs.GetString("CANT_REMOVE_SWPS_BUSY"), true);
                }
            }
            catch (RIExceptions RIEx)
            {
                this.Msgs.OutputErrorMessage(RIEx.GetMajorException(), false);
            }
        }
        MPLABLogger.mplog.fine(ExitFunc + "RemoveOldSoftwareBreakpoints()");
    }

    /**
     * This class is used for passing data back and forth between the BeforeStep
     * and AfterStep Methods in the CPHandlerCallback so we know if we need to
     * reprogram emulation memory.
     */
    class CPHandlerStepInfo
    {

        public CPHandlerStepInfo(boolean RepgmEmuls)
        {
            this.ReprogramEmuls = RepgmEmuls;
        }

        public boolean GetReprogramEmuls()
        {
            return this.ReprogramEmuls;
        }

        public void SetReprogramEmuls(boolean ReProgram)
        {
            this.ReprogramEmuls = ReProgram;
        }
        boolean ReprogramEmuls = false;
    }
    /**
     * Volatile, so a write from one thread is seen by the observer callbacks and the worker
     * threads started here.
     */
    protected volatile boolean ToolRunning;
    protected ControlPointMediator CPM;
    protected RIMessagesInterface Msgs;
    MemoryHandler MemHndlr;
    ProgramHandler PgmHndlr;
    protected DebugHandler DebugHndlr;
    protected RI4DataInterface Data;
	protected DebuggerModuleInterface DbgrModule;
    RunLoopHandler RunLoopHndlr;
    protected RI4FamilyInterface Family;
    protected ITranslator translator;
    protected VATT Vatt;
    protected RI4DebugInterface DebugInt;
    protected Converters Con = new Converters();
    protected HelpfulMethods HM = new HelpfulMethods();
    /**
     * Non-null only between an acquiring call such as GetBPs and the matching SetBPs.
     */
    WritableControlPointStore CurrentBPStore = null;
    ControlPointHandlerCallbackInterface CPHandlerCallback;
    ControlPointStore CtrlPntStore = null;
    /**
     * Points saved by disableAllHWBPs and SetPGMBPsOverride, which RestoreBPOverride copies back.
     */
    Collection<WritableControlPoint> SavedBPs = null;
    /**
     * Copy-on-write, so loops over this list see a snapshot while update(...) adds entries from
     * another thread.
     */
    protected CopyOnWriteArrayList<ControlPoint> CPsThatHaveChangedWhileRunning = new CopyOnWriteArrayList<ControlPoint>();
    /**
     * Each entry is an array of emulation writes that the run loop takes through
     * GetNextRunTimeBPEntry.
     */
    protected ConcurrentLinkedQueue<RI4MemoryWriteInfo[]> DynamicBPsQueue = new ConcurrentLinkedQueue<RI4MemoryWriteInfo[]>();
    /**
     * Disabled and removed by RemoveOutOfDateAndRestoreOverwrittenSWBPs after a halt, then
     * cleared.
     */
    protected ArrayList<ControlPoint> CPsThatCantBRemovedWhenRunning = new ArrayList<ControlPoint>();
    protected RI4MemoryWriteInfo[] SavedEmulVals = null;
    protected Collection<ControlPoint> SWBPsToBeRemoved = null;
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4.ControlPointHandler.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4.ControlPointHandler.";
    /**
     * Status values stored on control points; 1 means the breakpoint opcode is on the device and 0
     * means it is not.
     */
    public static final int SWBPProgrammed = 1;
    public static final int SWPBPUnprogrammed = 0;
    /**
     * Compared with the family's breakpoint instruction; when they are equal and the family asks
     * for it, the PC is advanced instead of memory being written.
     */
    protected static final int NOOP = 0;
    /**
     * Stopwatch buffer
     */
    byte[] StopwatchValueBuf = new byte[10];
    /**
     * Last stopwatch value read from the target
     */
    long StopwatchValue = 0L;
    /**
     * This storage of changed software breakpoint regions caches writes of
     * data so they can be sent to the device together instead of as a bunch of
     * common memory writes regarding the same address.
     */
    protected TreeMap<Long, MemPlusData> SWBPWrites = new TreeMap<Long, MemPlusData>();
    /**
     * Emulation memory writes for run time BP's, collected when the run loop
     * is paused.
     */
    protected RI4MemoryWriteInfo[] DynamicBPEmulWrites;
    /**
     * PC to use instead of the device PC when stepping over breakpoints. The
     * default value is Long.MAX_VALUE
     */
    protected long OverridePC = Long.MAX_VALUE;
    /**
     * Set from the ToolExecMediator in getTEXData. When true, disabling SWBPs starts no removal
     * thread.
     */
    private boolean needsSeperateSWBPDebugExec = false;

    /**
     * See MemoryRegion for more details. Merely stores a bunch of data internally
     * also.
     */
    public class MemPlusData extends MemoryRegion
    {

        /**
         * The buffer is held by reference, so QueueUpSoftwareBreakpoint and PackData change the
         * staged data in place.
         */
        protected byte[] Data;

        public MemPlusData(Class memoryClass, long addressStart, long addressEnd,
                boolean aligned, byte[] Buf)
        {
            super(memoryClass, addressStart, addressEnd, aligned);
            this.Data = Buf;
        }
    }
	
}
