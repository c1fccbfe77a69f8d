/*
 * Drives run, halt, step and debug-mode entry for a target through the Api's script commands, and
 * routes file register reads and writes through the transfer manager's remappings. init must run
 * first: it caches the singleton helpers, looks up the transfer manager and remap mediator from
 * the assembly, and registers the remaps; deInit removes them and clears every reference. Run
 * enters debug mode, restores breakpoints, starts the target and posts a CheckForHalt poller. Halt
 * signals that poller through startHaltingEvent, waits on haltedEvent, then breaks the target and
 * checks that it stopped. Target state comes from the MCLR level and, at VDD, from a debug status
 * script reply plus the debug executive version.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.ToolExecMediator.RemapMediator;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.RequestProcessor;

/**
 * Implements RunState; its isRunning reports whether GetTargetState returns TS_RUN, which is what
 * the CheckForHalt poller checks on each pass.
 */
public class DbgCont implements RunState
{
    /**
     * When true, EnterDebugMode returns true at once without touching the target; init and deInit
     * clear it.
     */
    protected boolean m_AssumeInDebugMode;

    protected Mediator parent;
    protected Displayer displayer;
    protected DataBase dataBase;
    protected Settings settings;
    protected Helper helper;
    protected Api api;
    protected CommonController commonController;
    protected PK2HexLoader hexLoader;
    protected Logger logger;

    /**
     * Runs the CheckForHalt poller posted by Run; checkForHaltTask keeps its handle so
     * checkForHalt can cancel it.
     */
    protected RequestProcessor checkForHaltProcessor = new RequestProcessor();
    protected RequestProcessor.Task checkForHaltTask = null;
    /**
     * Set by Run after the target starts, and cleared by the poller when it exits or by init and
     * deInit; the poller stops as soon as it sees false.
     */
    private boolean running = false;

    /**
     * Looked up in init; maps a file register range onto the transfers that actually go to the
     * target.
     */
    protected TargetMemoryTransferMgr remapper = null;
    /**
     * Obtained from the remap mediator and added to the remapper in init; deInit removes this same
     * array again.
     */
    protected MemoryTransfer[] remaps = null;
    private RemapMediator remapMediator;

    // set once the CheckForHalt task has stopped watching the running target
    protected Event haltedEvent = new Event("haltedEvent");
    // start halting so the DbgCont thread can halt. user initiated halt
    protected Event startHaltingEvent = new Event("startHaltingEvent");

    /**
     * All setup happens in init, since the collaborators come from the mediator passed there.
     */
    public DbgCont()
    {
    }

    /**
     * On any missing lookup it logs at SEVERE and throws a failed-initialization PKException,
     * keeping the fields assigned so far and registering no transfers.
     */
    public void init(Mediator aparent) throws PKException
    {
        // Cancels any poller still posted from an earlier session before the events are reset.
        checkForHalt(); //cancel any outstanding RunTimerProc thread

        haltedEvent.resetEvent();
        startHaltingEvent.resetEvent();

        m_AssumeInDebugMode = false;
        parent = aparent;
        aparent.getMemory(FWScript.MemType.MT_PROGRAM).SetMemChanged(true);

        displayer = com.microchip.mplab.mdbcore.pickit2.Displayer.getInstance();
        dataBase = com.microchip.mplab.mdbcore.pickit2.DataBase.getInstance();
        settings = com.microchip.mplab.mdbcore.pickit2.Settings.getInstance();
        helper = com.microchip.mplab.mdbcore.pickit2.Helper.getInstance();
        api = com.microchip.mplab.mdbcore.pickit2.Api.getInstance();
        commonController = com.microchip.mplab.mdbcore.pickit2.CommonController.getInstance();
        hexLoader = PK2HexLoader.getInstance();
        logger = MPLABLogger.mplog;

        // Both services come from the assembly's lookup; a null result means the service is not
        // registered and initialization stops.
        remapper = aparent.getAssembly().getLookup()
                .lookup(TargetMemoryTransferMgr.class);
        if (remapper == null)
        {
            PKException ex = new PKException(
                    PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION,
                    "DbgCont::init", "no transfer manager");
            logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        }

        remapMediator = aparent.getAssembly().getLookup()
                .lookup(RemapMediator.class);
        if (remapMediator == null)
        {
            PKException ex = new PKException(
                    PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION,
                    "DbgCont::init", "no remap mediator");
            logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        }

        remaps = remapMediator.GetRemaps();
        if (remaps == null)
        {
            PKException ex = new PKException(
                    PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION,
                    "DbgCont::init", "no remaps");
            logger.log(Level.SEVERE, ex.getMessage());
            throw ex;
        }
        // Registered only after all three checks pass, so a failed init never adds transfers.
        remapper.AddTransfers(remaps);

        running = false;
    }

    /**
     * After this, any method that uses api, parent or remapper throws NullPointerException until
     * init runs again.
     */
    public void deInit()
    {
        checkForHalt(); // cancel any outstanding RunTimerProc thread

        m_AssumeInDebugMode = false;
        displayer = null;
        dataBase = null;
        parent = null;
        settings = null;
        helper = null;
        api = null;
        commonController = null;
        hexLoader = null;
        logger = null;
        running = false;

        // Guarded because deInit can follow a failed init in which remapper or remaps was never
        // set.
        if (remapper != null && remaps != null)
        {
            remapper.RemoveTransfers(remaps);
        }
        remapper = null;

        remapMediator = null;
        remaps = null;
    }

    /**
     * Returns true only when MCLR is at VDD, bit 0 of reply byte 1 is set and the debug executive
     * version is nonzero; in any other MCLR state it sends nothing and returns false.
     */
    public boolean Halted() throws PKException
    {
        int ComOff = 0; // WBuf offset
        boolean RetVal = false;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        // Pre-condition checks
        if (api.getMCLR().equals(Enums.MCLRState.MS_VDD))
        {
            // Load data
            logger.log(Level.FINE, "     -- Read debug status --");
            ComOff = 0;
            // The five bytes sent are: clear upload buffer, run the status script once at its
            // location, upload data, so RBuf receives the script's output.
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue(); // Clear low level Upload buffer
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte)commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
            WBuf[ComOff++] = 1; // Number of times to run script
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue(); // Transfer data

            // Send commands to Pk2Cmd
            api.customAlgorithm(WBuf, ComOff, RBuf);

            // Only the lowest bit is examined: RBuf[1] = 0x03 passes this test and RBuf[1] = 0x02
            // does not.
            if ((RBuf[1] & 0x01) == 0x01)
            {
                // Halted
                Version DEVer = api.getDEVersion();
                // A zero version counts as no debug executive, so the target is not reported
                // halted even when the status bit is set.
                if (DEVer.val() != 0x0)
                    RetVal = true;
            }
        }
        return RetVal;
    }

    /**
     * Returns true on success; on any PKException it drops MCLR to VLL, holding the target in
     * reset, then rethrows when Throw is true or returns false.
     */
    public boolean EnterDebugMode(boolean Throw) throws PKException
    {
        int ComOff = 0; // WBuf offset
        boolean RetVal = false;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        // Shortcut set through AssumeInDebugMode; skips powering, status reads and the version
        // check entirely.
        if (m_AssumeInDebugMode)
        {
            return true;
        }

        try
        {
            // Pre-condition checks
            // Check the target is powered
            if (!api.getMCLR().equals(Enums.MCLRState.MS_VDD))
            {
                // MCLR is reread after 10 ms; if it is still not at VDD, the error reports the
                // nominal VDD from the database.
                api.setMCLR(Enums.MCLRState.MS_VDD); // set MCLR to VDD.

                helper.sleep(10); // Allow Vdd to settle on target
                if (!api.getMCLR().equals(Enums.MCLRState.MS_VDD))
                    throw new PKException(
                            PKException.PKExceptionType.IDS_STR_ERR0024_FAILED_TO_SET_VDD, dataBase.GetVddNom(), 0.0);
            }

            // Load data
            logger.log(Level.FINE, "     -- Read debug status --");
            ComOff = 0;
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue(); // Clear low level Upload buffer
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
            WBuf[ComOff++] = 1; // Number of times to run script
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue(); // Transfer data

            // Send commands to Pk2Cmd
            api.customAlgorithm(WBuf, ComOff, RBuf);

            // Bit 0 clear means running, so a halt script is run and the status read again; if the
            // bit is still clear after that, entry fails.
            if ((RBuf[1] & 0x01) == 0)
            {
                // Load data
                ComOff = 0;
                logger.log(Level.FINE, "     -- Halt target --");
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_HALT);
                WBuf[ComOff++] = 1; // Number of times to run script

                // Send commands to Pk2Cmd
                api.customAlgorithm(WBuf, ComOff, null);
                // The halt script is sent without a read buffer; this pause gives the target time
                // to stop before the status is reread.
                helper.sleep(100);

                ComOff = 0;
                logger.log(Level.FINE, "     -- Read debug status --");
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue(); // Clear low level Upload buffer
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
                WBuf[ComOff++] = 1; // Number of times to run script
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue(); // Transfer data

                // Send commands to Pk2Cmd
                api.customAlgorithm(WBuf, ComOff, RBuf);
                if ((RBuf[1] & 0x01) == 0)
                    throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
            }

            // Checked on both paths, so even an already halted target fails here when the debug
            // executive version is zero.
            Version DEVer = api.getDEVersion();
            if (DEVer.val() == 0x0)
                throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE);
            RetVal = true;
        }
        catch (PKException ex)
        {
            // Any PKException from the steps above, including the VDD failure, ends with MCLR set
            // to VLL before the result is decided.
            api.setMCLR(Enums.MCLRState.MS_VLL);
            if (Throw)
                throw ex;
        }
        return RetVal;
    }

    /**
     * Memory check, debug mode entry (throwing on failure) and breakpoint restore all happen
     * before api.run, so a failure there leaves running false and posts no poller.
     */
    public void Run() throws PKException
    {
        CheckForMemoryChange();

        displayer.display(Displayer.DisplayMessage.IDS_STR_RUNNING_TARGET);
        EnterDebugMode(true);

        RestoreBreakpoints();

        api.run();
        helper.sleep(50);

        // running is set and RUN is notified only after the 50 ms pause; the poller is posted
        // last.
        running = true;
        logger.log(Level.FINEST, "DbgCont::runTarget, running");
        // notify the mediator that the target started running
        parent.Notify(ToolEvent.EVENTS.RUN);

        // Cleared before posting so a stale halt request cannot make the new poller exit at once,
        // and a stale haltedEvent cannot satisfy the next Halt.
        this.haltedEvent.resetEvent();
        this.startHaltingEvent.resetEvent();
        // Polls every 200 ms; the stored handle lets checkForHalt cancel it.
        this.checkForHaltTask = this.checkForHaltProcessor.post(
                new CheckForHalt(this, 200));
    }

    /**
     * If the poller does not finish within 20 seconds, a failed-operation error is thrown with
     * both events still set.
     */
    public void Halt() throws PKException
    {
        // The poller checks this at the top of each pass, after its sleep and status read, and
        // then sets haltedEvent.
        this.startHaltingEvent.setEvent();

        // wait for the CheckForHalt to see request and stop
        if (haltedEvent.waitEvent(20000L) == false)
        {
            throw new PKException(
                    PKException.PKExceptionType.IDS_STR_ERR0029_FAILED_OPERATION,
                    "Halt1");
        }
        // Both events are cleared for the next Run once the poller has finished.
        haltedEvent.resetEvent();
        startHaltingEvent.resetEvent();

        Enums.TargetState targetState = Enums.TargetState.TS_RUN;
        try
        {
            // A target that has already stopped, for example at a breakpoint the poller saw, skips
            // the break; either way the state is reread and anything but TS_HALT is a failure.
            targetState = GetTargetState();
            if (targetState.equals(Enums.TargetState.TS_RUN))
            {
                api.breakTarget();
                helper.sleep(1);
            }
            targetState = GetTargetState();
            if (!targetState.equals(Enums.TargetState.TS_HALT))
            {
                throw new PKException(
                        PKException.PKExceptionType.IDS_STR_ERR0029_FAILED_OPERATION,
                        "Halt");
            }
        }
        catch (PKException ex)
        {
            // On failure the target is put in reset; only an error from that reset escapes Halt,
            // otherwise the first error's message is displayed and Halt returns normally.
            try
            {
                /// attempt to put in a reset state
                api.setMCLR(Enums.MCLRState.MS_VLL); //set MCLR to VLL, held in reset
            }
            catch (Exception ex1)
            {
                throw new PKException(
                        PKException.PKExceptionType.IDS_STR_ERR0029_FAILED_OPERATION,
                        "Halt: " + ex1.getMessage());
            }
            displayer.display(ex.getMessage());
        }
    }

    /**
     * VLL maps to reset and VPP to programming; at VDD the status script decides between running
     * and halted. Any other MCLR value leaves TS_RESET.
     */
    public Enums.TargetState GetTargetState() throws PKException
    {
        int ComOff = 0; // WBuf offset
        Enums.TargetState RetVal = Enums.TargetState.TS_RESET;
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        switch (api.getMCLR())
        {
            case MS_VLL:
                RetVal = Enums.TargetState.TS_RESET;
                break;
            case MS_VPP:
                RetVal = Enums.TargetState.TS_PROG;
                break;
            case MS_VDD:
                logger.log(Level.FINE, "     -- Read debug status --");
                ComOff = 0;
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue(); // Clear low level Upload buffer
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
                WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_STATUS);
                WBuf[ComOff++] = 1; // Number of times to run script
                WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue(); // Transfer data

                // Send commands to Pk2Cmd
                api.customAlgorithm(WBuf, ComOff, RBuf);
                // Example: RBuf[1] = 0x00 gives TS_RUN without asking for the version; RBuf[1] =
                // 0x01 with a nonzero version gives TS_HALT.
                if ((RBuf[1] & 0x01) == 0)
                {
                    // Running
                    RetVal = Enums.TargetState.TS_RUN;
                    break;
                }
                Version DEVer = api.getDEVersion();
                if (DEVer.val() == 0x0)
                {
                    // No debug executive version reported, treat as running
                    RetVal = Enums.TargetState.TS_RUN;
                    break;
                }
                // Stopped/Halted
                RetVal = Enums.TargetState.TS_HALT;
                break;
        }
        return RetVal;
    }

    public long GetPC() throws PKException
    {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::GetPC");
    }

    /**
     * Requires TS_HALT after the device step, allowing one retry after 1 ms. Any PKException is
     * displayed and rethrown, and the ready message is shown only on success.
     */
    public void Step() throws PKException
    {
        try
        {
            CheckForMemoryChange();
            EnterDebugMode(true);
            displayer.display(Displayer.DisplayMessage.IDS_STR_STEPPING_TARGET);
            Step_Specific();
            if (!GetTargetState().equals(Enums.TargetState.TS_HALT))
            {
                // give the target a moment to halt after the step
                helper.sleep(1);
                if (!GetTargetState().equals(Enums.TargetState.TS_HALT))
                {
                    throw new PKException(
                            PKException.PKExceptionType.IDS_STR_ERR0029_FAILED_OPERATION,
                            "Step");
                }
            }
            displayer.display(Displayer.DisplayMessage.IDS_STR_PK_READY);
        }
        catch (PKException ex)
        {
            displayer.display(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Only cancels and forgets the task handle; running and the events are left for the caller to
     * reset.
     */
    protected void checkForHalt()
    {
        if (checkForHaltTask != null)
        {
            this.checkForHaltTask.cancel();
            this.checkForHaltTask = null;
        }
    }

    /**
     * Returns the flag set by Run and cleared by the poller, without querying the target;
     * isRunning queries the target instead.
     */
    public boolean isRuningFlag()
    {
        return this.running;
    }

    /**
     * Each pass exits if running is false or a halt was requested; otherwise it asks the parent's
     * isRunning and sleeps msecs. On exit it sets haltedEvent, clears running and notifies HALT.
     */
    protected class CheckForHalt implements Runnable
    {
        private DbgCont parent = null;
        /**
         * Sleep between polls in milliseconds; Run passes 200.
         */
        private int msecs;

        public CheckForHalt(DbgCont parent, int msecs)
        {
            this.parent = parent;
            this.msecs = msecs;
        }

        @Override
        public void run()
        {
            boolean done = false;
            while (!done)
            {
                boolean bail = false;
                // running and startHaltingEvent belong to the enclosing controller, not to parent;
                // Run posts the poller with this, so there they are the same object.
                if (!running)
                {
                    bail = true;
                }
                if (startHaltingEvent.isEventSet())
                {
                    bail = true;
                }
                if (bail)
                {
                    done = true;
                    continue;
                }

                if (parent == null)
                {
                    done = true;
                    continue;
                }
                try
                {
                    // Reads the target state through GetTargetState; a halt seen here, for example
                    // at a breakpoint, ends the loop and shows the halted message.
                    boolean isRunning = parent.isRunning();
                    if (!isRunning)
                    {
                        parent.displayer.display(Displayer.DisplayMessage.IDS_STR_TARGET_HALTED);
                        logger.log(Level.FINE,
                                "DbgCont::CheckForHalt::run, Not running detected in RunTimerProc");
                        done = true;
                    }
                }
                catch (PKException ex)
                {
                    // A failed status read also ends polling, so the HALT notification below is
                    // sent even after an error.
                    parent.displayer.display(ex.getMessage());
                    parent.displayer.display(
                            (new PKException(
                            PKException.PKExceptionType.IDS_STR_ERR0029_FAILED_OPERATION,
                            "DbgCont::CheckForHalt::Run")).getMessage());
                    logger.log(Level.SEVERE, "CheckForHalt::run, error checking run state");
                    done = true;
                }
                // No sleep after the final pass, so haltedEvent is set without an extra delay.
                if (!done)
                {
                    parent.helper.sleep(msecs);
                }
            } // while not done
            // haltedEvent is set before running is cleared and HALT is notified; Halt is waiting
            // on this event.
            haltedEvent.setEvent();
            running = false;
            // parent.parent is the mediator that init stored in the controller.
            parent.parent.Notify(ToolEvent.EVENTS.HALT);
        }
    }

    /**
     * No-op here; Run and Step call it before entering debug mode.
     */
    public void CheckForMemoryChange() throws PKException
    {
        // nothing to check by default
    }

    /**
     * Device step hook that Step calls after debug mode entry; this version throws, so Step fails
     * unless it is overridden.
     */
    public void Step_Specific() throws PKException
    {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::Step_Specific");
    }

    public void UpdateNMMR() throws PKException
    {
        // nothing to update by default
    }

    
    /**
     * With no applicable remaps, the whole buffer goes to WriteFileRegistersRaw. Otherwise each
     * transfer's data is written to every one of its addresses, with the word count recomputed
     * from that transfer's byte length.
     */
    public void WriteFileRegisters(long address, int NumWords, byte[] data) throws PKException
    {
        boolean ok = false;
        // The request's byte size, as converted by the file register memory, sets the range the
        // remapper checks against.
        int size = parent.getMemory(FWScript.MemType.MT_FILE_REGISTERS)
                .NumBytesFromWordSize(NumWords);
        MemoryTransfer[] memTransfers = remapper.GetTransfers(FileRegisters.class, address, size, data);
        if (memTransfers == null)
        {
            // no remappings apply, write buffer to original location
            WriteFileRegistersRaw(address, NumWords, data);
        }
        else
        {
            for (MemoryTransfer mt : memTransfers)
            {
                for (long addr : mt.GetTransferAddrs())
                {
                    byte[] buf = mt.GetData();
                    // NumWords is reused as a local here, so after the loop it no longer holds the
                    // caller's value.
                    NumWords = parent.getMemory(FWScript.MemType.MT_FILE_REGISTERS).NumWordsFromByteSize(buf.length);
                    WriteFileRegistersRaw(addr, NumWords, buf);
                }
            }
        }
    }
    
    /**
     * Target access without remapping; both WriteFileRegisters paths end here.
     */
    public void WriteFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
    {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::WriteFileRegisters");
    }

    /**
     * Force the target into reset mode
     * @throws PKException
     */
    public void Reset() throws PKException {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::Reset");
    }

    /**
     * Save the state of the target
     * 
     * OVERRIDE WHEN NECESSARY
     */
    public void SaveState()
    {}

    /**
     * Restore the target to a saved state
     * 
     * OVERRIDE WHEN NECESSARY
     */
    public void RestoreState()
    {}

    public boolean GetAssumeInDebugMode()
    {
        return m_AssumeInDebugMode;
    }

    /**
     * allow you to turn off the check to verify
     * you're in debug
     */
    public void AssumeInDebugMode(boolean aAssumeInDebugMode)
    {
        m_AssumeInDebugMode = aAssumeInDebugMode;
    }

    /**
     * set the PC to value
     *
     * @param ulAddress
     */
    public void SetPC(long ulAddress) throws PKException
    {
        // Setting the PC is reported as not supported rather than unimplemented.
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0040_NOT_SUPPORTED);
    }

    /**
     * Capability queries; all three report false here.
     */
    public boolean SupportsAdvancedBPs()
    {
        return false;
    }

    public boolean SupportsFileRegisterWords()
    {
        return false;
    }

    public boolean SupportsYBusMem()
    {
        return false;
    }

    /**
     * Not supported here; RBuf is never read.
     */
    public boolean SetShadowBit(boolean SetBit, byte[] RBuf) throws PKException
    {
        throw new PKException(
                PKException.PKExceptionType.IDS_STR_ERR0040_NOT_SUPPORTED);
    }

    public void SetBreakpoint(long address) throws PKException
    {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::SetBreakpoint");
    }

    public long GetBreakpoint() throws PKException
    {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::GetBreakpoint");
    }
    
    /**
     * Run calls this before api.run, so Run fails with this error unless it is overridden.
     */
    public void RestoreBreakpoints() throws PKException
    {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::RestoreBreakpoints");
    }  
    
    public void ReadFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
        throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0026_UNIMPLEMENTED,
                "DbgCont::ReadFileRegisters");
    }
    
    /**
     * With remaps, each transfer's buffer is filled from each of its addresses, then GetReadData's
     * result is copied into data, totalSize bytes from offset zero. Example: transfers of 4 and 2
     * bytes give totalSize 6. data and that result must each hold at least totalSize bytes, or
     * arraycopy throws IndexOutOfBoundsException.
     */
    public void ReadFileRegisters(long address, int NumWords, byte[] data) throws PKException
    {
        // Sums the data length of each transfer once and is used as the copy length into data.
        long totalSize = 0;
        int size = parent.getMemory(FWScript.MemType.MT_FILE_REGISTERS)
                .NumBytesFromWordSize(NumWords);
        MemoryTransfer[] memTransfers = remapper.GetTransfers(FileRegisters.class, address, size, data);
        if (memTransfers == null)
        {
            // no remappings apply, read buffer to original location
            ReadFileRegistersRaw(address, NumWords, data);
        }
        else
        {
            for (MemoryTransfer mt : memTransfers)
            {
                totalSize += mt.GetData().length;
                for (long addr : mt.GetTransferAddrs())
                {
                    byte[] buf = mt.GetData();
                    NumWords = parent.getMemory(FWScript.MemType.MT_FILE_REGISTERS).NumWordsFromByteSize(buf.length);
                    ReadFileRegistersRaw(addr, NumWords, buf);
                }
            }
            System.arraycopy(remapper.GetReadData(memTransfers), 0,  data, 0, (int)totalSize);
        }
    }

    /**
     * Passes the state straight to api, with no state check or settling pause added.
     */
    public void setMCRL(Enums.MCLRState state) throws PKException {
        api.setMCLR(state);
    }

    /**
     * Queries the target on each call; MCLR at VLL or VPP reads as not running.
     */
    @Override
    public boolean isRunning() throws PKException {
        return  GetTargetState().equals(Enums.TargetState.TS_RUN );
    }
}
