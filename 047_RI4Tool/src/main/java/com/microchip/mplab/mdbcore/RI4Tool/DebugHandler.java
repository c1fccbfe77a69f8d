package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Debug-session side of the tool: starts the controller's debug session, writes the debugger
 * module's emulation data (breakpoint and debug settings) to the target, reads memory through the
 * debug interface while in debug mode, and receives the controller's run-time messages (halt,
 * fatal error, streaming data) while the target runs, handing them to the run loop.
 */
public class DebugHandler implements RunTimeInfo
{
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4Tool.DebugHandler.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4Tool.DebugHandler.";

    protected RI4DebugInterface DebugInt;
    protected RI4DataInterface Data;
    protected MemoryHandler MemHndlr;
    protected RI4DbgToolComInterface Com;
    protected RIMessagesInterface Msgs;
    protected ControlPointHandler CPHndlr;
    protected DebuggerModuleInterface DbgrModule;

    /** The emulation writes last sent to the target, so later updates send only what changed */
    protected RI4MemoryWriteInfo[] LastDebugInfo = null;

    /**
     * Written by the controller while the target runs and read by the run loop, hence volatile.
     * The queue needs no lock.
     */
    protected volatile boolean HaltReceived = false;
    protected volatile RI4EnumExceptions FatalError = null;
    protected final ConcurrentLinkedQueue<byte[]> StreamingData = new ConcurrentLinkedQueue<byte[]>();

    public DebugHandler(RI4DebugInterface Debugger, RI4DataInterface RData, MemoryHandler MH, RI4DbgToolComInterface RCom) throws RIExceptions
    {
        DebugInt = Debugger;
        Data = RData;
        MemHndlr = MH;
        Com = RCom;
        Msgs = RData.GetRIMessages();
        CPHndlr = RData.GetControlPointHandler();
        DbgrModule = RData.GetDebuggerModule();
    }

    /**
     * Starts the debug session: the module's arranged emulation data goes to the controller as
     * pre-init writes, the session is initialised, then the full debug info is programmed.
     */
    public void initDebug() throws RIExceptions
    {
        MPLABLogger.mplog.finer(EnterFunc + "initDebug()");
        refreshHandlers();
        // Clears what an earlier session left, so a stale halt, error or data block is not taken
        // in this one. A null LastDebugInfo makes the next write send everything.
        HaltReceived = false;
        FatalError = null;
        StreamingData.clear();
        LastDebugInfo = null;
        try
        {
            // With no module, toTransfers(null) gives an empty list, and PreInitWrites is still
            // called with it.
            ArrayList<TransferInfo> Transfers = toTransfers(DbgrModule == null ? null : DbgrModule.ArrangeDbgData());
            DebugInt.PreInitWrites(Transfers);
            DebugInt.InitDebugSession();
        }
        catch (RI4ControllerException ex)
        {
            // If the handler returns, the debug info below is still programmed.
            Data.GetRI4ExHandler().HandleControllerException(ex);
        }
        // Writes the full set and records it as the baseline for later change-only writes.
        ProgramDebugInfo(null, DbgrModule == null ? null : DbgrModule.GetDebugInfoData(true));
        MPLABLogger.mplog.fine(ExitFunc + "initDebug()");
    }

    /**
     * After programming in debug mode the debug session is set up again, since programming
     * replaced the debug executive and emulation data.
     */
    public void PostProgram() throws RIExceptions
    {
        // Goes through initDebug, which clears LastDebugInfo, so the next custom write sends the
        // full set again.
        initDebug();
    }

    /**
     * Writes the given emulation data; only the entries that changed since the last call are
     * written when the module can tell (the first call writes everything).
     */
    public void ProgramDebugInfoCustom(RI4MemoryWriteInfo[] Writes) throws RIExceptions
    {
        refreshHandlers();
        RI4MemoryWriteInfo[] toWrite = Writes;
        // Writes passed in are sent as given. Only null lets the module choose between the full
        // set and the changes.
        if (Writes == null && DbgrModule != null)
        {
            toWrite = (LastDebugInfo == null) ? DbgrModule.GetDebugInfoData(false)
                                              : DbgrModule.GetDebugInfoDataChangeOnly(LastDebugInfo);
        }
        ProgramDebugInfo(null, toWrite);
    }

    /**
     * Sends the transfers (if any) as pre-init writes and writes each emulation entry through the
     * debug interface.
     */
    protected void ProgramDebugInfo(ArrayList<TransferInfo> Transfers, RI4MemoryWriteInfo[] Writes) throws RIExceptions
    {
        try
        {
            // An empty list is not sent.
            if (Transfers != null && !Transfers.isEmpty())
            {
                DebugInt.PreInitWrites(Transfers);
            }
            if (Writes != null)
            {
                for (RI4MemoryWriteInfo MWI : Writes)
                {
                    // Null entries and empty buffers are skipped, so no end address is computed
                    // for zero bytes.
                    if (MWI == null || MWI.DataBuf == null || MWI.DataBuf.length == 0)
                    {
                        continue;
                    }
                    long End = Data.ConvertBytes2EndAddr(MWI);
                    DebugInt.DebugWriteTargetMemory(MemoryHandler.RI4Mem2ControllerMem(MWI.Type),
                            MWI.StartAddress, End, MWI.DataBuf);
                }
                // Deep copies, so later changes to the module's buffers cannot alter the baseline.
                // Nulls keep their positions. If a write throws, this line is not reached and the
                // older baseline stays.
                LastDebugInfo = copyOf(Writes);
            }
        }
        catch (RI4ControllerException ex)
        {
            Data.GetRI4ExHandler().HandleControllerException(ex);
        }
    }

    /**
     * Reads through the debug interface (the target is in debug mode): every transfer of the read
     * operation is filled in place. Controller errors go to the caller, which handles them like
     * those of a programming-interface read.
     */
    public void doDebugReads(OperationInfo OpInfo) throws RI4ControllerException
    {
        for (TransferInfo TI : OpInfo.GetTransfers())
        {
            // Transfers with no buffer are skipped. A controller error stops the loop, and the
            // remaining transfers are not read.
            if (TI.Data == null)
            {
                continue;
            }
            DebugInt.DebugReadTargetMemory(TI.Type, TI.StartAddr, TI.EndAddr, TI.Data);
        }
    }

    //------
    // RunTimeInfo: called by the controller while the target runs
    //------
    @Override
    public void SendRunTimeMessage(RunTimeMessages messageType, byte[] data, RI4EnumExceptions exception)
    {
        // The same lock as TakeHaltReceived and TakeFatalError, so a flag set here cannot fall
        // between their read and clear. Other message types change nothing but still wake the run
        // loop.
        synchronized (this)
        {
            switch (messageType)
            {
                case halted:
                    HaltReceived = true;
                    break;
                case fatalError:
                    // A fatal error with no exception is stored as the generic FatalError, so
                    // TakeFatalError still returns non-null.
                    FatalError = (exception != null) ? exception : RI4EnumExceptions.FatalError;
                    break;
            }
        }
        // Called after the lock is released.
        wakeRunLoop();
    }

    @Override
    public void SendStreamingData(byte[] data, RI4EnumExceptions exception)
    {
        // Null or empty blocks are never queued, so PollStreamingData never returns an empty
        // array.
        if (data != null && data.length > 0)
        {
            StreamingData.add(data);
        }
        if (exception != null)
        {
            synchronized (this)
            {
                // A later exception replaces one not yet taken.
                FatalError = exception;
            }
        }
        wakeRunLoop();
    }

    /** True once after the controller reported that the target halted */
    public synchronized boolean TakeHaltReceived()
    {
        // Returns true only for the first call after each halt; later calls get false until the
        // next halt.
        boolean h = HaltReceived;
        HaltReceived = false;
        return h;
    }

    /** The fatal error the controller reported while running (null if none); cleared on read */
    public synchronized RI4EnumExceptions TakeFatalError()
    {
        RI4EnumExceptions e = FatalError;
        FatalError = null;
        return e;
    }

    /** Next block of streaming data received while running, null when none is waiting */
    public byte[] PollStreamingData()
    {
        // Does not wait: null means nothing is queued.
        return StreamingData.poll();
    }

    protected void wakeRunLoop()
    {
        RunLoopHandler RLH = Data.GetRunLoopHandler();
        // With no run loop the message stays stored until taken.
        if (RLH != null)
        {
            RLH.InterruptRunLoopSleep();
        }
    }

    /** The control point handler and debugger module may be set on the data after this handler */
    protected void refreshHandlers()
    {
        // A null on the data never replaces the handler or module already held.
        if (Data.GetControlPointHandler() != null)
        {
            CPHndlr = Data.GetControlPointHandler();
        }
        if (Data.GetDebuggerModule() != null)
        {
            DbgrModule = Data.GetDebuggerModule();
        }
    }

    protected ArrayList<TransferInfo> toTransfers(RI4MemoryWriteInfo[] Writes)
    {
        ArrayList<TransferInfo> Transfers = new ArrayList<TransferInfo>();
        if (Writes != null)
        {
            for (RI4MemoryWriteInfo MWI : Writes)
            {
                // Unlike ProgramDebugInfo, an empty buffer is still passed on; only null entries
                // or buffers are dropped.
                if (MWI == null || MWI.DataBuf == null)
                {
                    continue;
                }
                Transfers.add(new TransferInfo(MWI.StartAddress, Data.ConvertBytes2EndAddr(MWI),
                        MemoryHandler.RI4Mem2ControllerMem(MWI.Type), MWI.DataBuf));
            }
        }
        return Transfers;
    }

    protected static RI4MemoryWriteInfo[] copyOf(RI4MemoryWriteInfo[] Writes)
    {
        // Writes must not be null; the only caller passes a non-null array.
        RI4MemoryWriteInfo[] Copy = new RI4MemoryWriteInfo[Writes.length];
        for (int i = 0; i < Writes.length; i++)
        {
            Copy[i] = (Writes[i] == null) ? null : Writes[i].DeepClone();
        }
        return Copy;
    }
}
