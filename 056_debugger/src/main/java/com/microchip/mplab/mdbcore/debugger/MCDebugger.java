/*
 * Drives one assembly's debug tool through a small state machine. Connecting gets a hardware comm
 * tool, except for the simulator flavor. It then finds the MDBDebugTool whose class name matches
 * the assembly and subscribes to it and to three memory models. Run, step, halt, reset and the
 * programming commands move the STATE field and send ToolEvents to attached observers, and run and
 * step-over calls often return before the target stops. The tool's RUN and HALT events arrive in
 * Update, which finishes RunTo and pending step-over work, while memory and comm events become
 * target reads and writes and link-status changes. Disconnect blocks on the statechange monitor
 * until a busy debugger reaches READY, then releases everything.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.PIC;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.w3c.dom.Node;

/**
 * Plays three roles: a Debugger to its callers, a Party engaged by an Assembly that supplies every
 * service through its lookup, and an Observer of the debug tool, the memories and the comm
 * provider, whose events all land in Update. It also keeps its own observer list and forwards
 * ToolEvents to it.
 */
public class MCDebugger implements Debugger, Party, Observer {
    /**
     * Bounds the fast-step loop in StepIn; after 200 steps without a line change the step ends
     * wherever the PC is.
     */
    private int MAXSTEPS = 200;						// maximum number of single-steps to prevent going off into the weeds

    /**
     * READY is the only state in which StepIn, StepOver, StepInstr and the program, verify, erase,
     * blank-check and upload commands act; in other states they return without contacting the
     * tool.
     */
    static enum STATE {DISCONNECTED, CONNECTING, READY, HALTING, RUNNING, STEPPING, ANIMATING,
                       PROGRAMMING, READING};

    /**
     * From DISCONNECTED it performs the full connection, from CONNECTING it does nothing, and from
     * any other state it either reconnects with a new CONNECTION_TYPE or asks the tool to UPDATE.
     * Every exception ends in Disconnect, so a failed attempt leaves the debugger DISCONNECTED;
     * errors other than DebugException are rewrapped with the hardware-connect message.
     */
    public void Connect(Debugger.CONNECTION_TYPE type) throws DebugException {
        try {
            if(state == STATE.DISCONNECTED) {
                SetState(STATE.CONNECTING);
                // The simulator flavor skips this block and leaves comtool null, and that null is
                // what SetHWTool receives below.
                if(!assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
                    MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Acquiring MPLABCommTool for %s %s", assembly.GetToolName(), assembly.GetToolID()));
                    String toolID = assembly.GetToolID();
                    // A null or empty tool ID is rejected before the comm provider is consulted.
                    if((null == toolID) || ("".equalsIgnoreCase(toolID))) {
                        String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_NoConnectedTool"), assembly.GetToolName(), toolID);
                        throw new DebugException(msg);
                    }
                    comtool = GetMPLABCommTool(toolID);
                    if(null == comtool) {
                        //extract the serial number from the tool ID
                        String[] fields = toolID.split(":=");
                        String serialNumber = toolID;
                        // Only an ID with at least eight ':='-separated fields yields field 7; for
                        // example a:=b:=c:=d:=e:=f:=g:=h gives h, and anything shorter puts the
                        // whole ID into the message.
                        if((null != fields) && (fields.length > 7)) {
                            serialNumber = fields[7];
                        }
                        String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_CommResources"), assembly.GetToolName(), serialNumber);
                        throw new DebugException(msg);
                    }
                }

                MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Searching for %s software %s", assembly.GetToolName(), assembly.GetToolClass()));
                Lookup.Result<MDBDebugTool> res = assembly.getLookup().lookupResult(MDBDebugTool.class);
                // The tool software is matched by exact class name. When no class matches, an
                // error is raised and the connection attempt is closed.
                for(Class<? extends MDBDebugTool> cls : res.allClasses()) {
                    if(cls.getName().compareTo(assembly.GetToolClass()) == 0) {
                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Found %s, creating %s software", assembly.GetToolClass(), assembly.GetToolName()));
                        // A null result for the matched class is reported with the same
                        // tool-software error used when no class matches at all.
                        dbgtool = assembly.getLookup().lookup(cls);
                        if(null == dbgtool) {
                            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_ToolSoftware"), assembly.GetToolName(), assembly.GetToolClass());
                            throw new DebugException(msg);
                        }

                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Initializing %s software", assembly.GetToolName()));
                        // The comm tool is handed over before Attach and ConnectToTool, and
                        // registering this object as an observer here is what routes the tool's
                        // RUN, HALT and other events into Update.
                        dbgtool.SetHWTool(comtool);
                        dbgtool.Attach(this, null);
                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Connecting to %s hardware", assembly.GetToolName()));
                        if(!dbgtool.ConnectToTool(type)) {
                            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
                            throw new DebugException(msg);
                        }
                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Connected to debugger hardware %s %s", assembly.GetToolName(), assembly.GetToolID()));

                        // Memories are subscribed only after the hardware link succeeds, so an
                        // error before this point never leaves memory subscriptions behind.
                        AttachToMemories();

                        SetState(STATE.READY);
                        break;
                    }
                }
                // Reached with a null dbgtool when no class name in the lookup equals the
                // assembly's tool class.
                if(null == dbgtool) {
                    String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_ToolSoftware"), assembly.GetToolName(), assembly.GetToolClass());
                    throw new DebugException(msg);
                }

                // toolcnctd and connection are set only after a complete connection; comm events
                // in Update can later flip toolcnctd without touching state.
                toolcnctd = true;
                connection = type;
            } else if(state != STATE.CONNECTING) {
                // Changing the connection type on a live session sends KILL to the observers and
                // reconnects with the new type; asking for the same type only requests an UPDATE,
                // whose boolean result is ignored.
                if(connection != type) {
                    Notify(new ToolEvent(ToolEvent.EVENTS.KILL));
                    if(!dbgtool.ConnectToTool(type)) {
                        String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
                        throw new DebugException(msg);
                    }
                    toolcnctd = true;
                    connection = type;
                } else {
                    dbgtool.ConnectToTool(CONNECTION_TYPE.UPDATE);
                }
            }
        } catch(DebugException e) {
            Disconnect();
            throw e;
        } catch(Exception e) {
            Disconnect();
            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
            throw new DebugException(msg, e);
        }
    }

    /**
     * Does nothing once DISCONNECTED. From a running or stepping state it first halts, then blocks
     * on statechange until the state becomes READY, which the HALT handling in Update or the
     * stepping code sets. If Halt throws, the state is forced to READY so the wait ends at once.
     */
    public void Disconnect() {
        if(state != STATE.DISCONNECTED) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Disconnecting from debugger...");
            if((state != STATE.READY) && (state != STATE.CONNECTING)) {
                if(state != STATE.HALTING) {
                    try {
                        Halt();
                    } catch(Exception e) {
                        SetState(STATE.READY);
                    }
                }
                synchronized(statechange) {
                    // wait() returns on any state change, so the loop re-checks the state; an
                    // interrupt is only printed and the wait continues, with a 100 ms pause after
                    // each wake-up.
                    while(state != STATE.READY) {
                        try {
                            statechange.wait();
                            Thread.sleep(100);
                        } catch(InterruptedException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            }
            // The tool is unhooked in reverse of Connect: comm tool removed, observer detached,
            // then dismissed from the assembly.
            if(null != dbgtool) {
                dbgtool.SetHWTool(null);
                dbgtool.Detach(this, null);
                assembly.Dismiss((Party) dbgtool);
                dbgtool = null;
            }
            // With a null comtool, as for the simulator, the release does nothing.
            ReleaseMPLABCommTool(comtool);

            DetachFromMemories();

            SetState(STATE.DISCONNECTED);
            toolcnctd = false;
            connection = null;
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Disconnected from debugger");
        }
    }

    /**
     * Reflects the link as last reported: set by Connect and by a comm event of type 1, cleared by
     * Disconnect and by a comm event of type 0.
     */
    public boolean IsConnected() {
        return toolcnctd;
    }

    /**
     * Does nothing while a Pause is in effect. The run command is sent on a new thread so the
     * caller is not blocked, and RUNNING is set only when the tool reports RUN through Update. A
     * false result from RunTarget is treated as an immediate halt, and an exception as a KILL
     * carrying the wrapped cause.
     */
    public void Run() {
        if(pausecount == 0) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending run command to debugger");
                    try {
                        if(!dbgtool.RunTarget()) {
                            SetState(STATE.READY);
                            Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                        }
                    } catch(Exception e) {
                        SetState(STATE.READY);
                        Notify(new ToolEvent(ToolEvent.EVENTS.KILL, new DebugException(e)));
                    }
                    MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Run thread terminated");
                }
            });
            t.start();
        }
    }

    /**
     * Throws a DebugException when no simple program breakpoint can be added, then runs to the
     * address without the stack check; while paused it silently does nothing.
     */
    public void RunTo(long address) throws DebugException {
        if(pausecount == 0) {
            if(IsBreakpointAvailable() == false) {
                throw new DebugException("No breakpoint is available for the Run To function");
            }
            RunTo(address, false);
        }
    }

    public void RunCycles(long count) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Source-level step: with no line info at the PC it executes one instruction, otherwise it
     * fast-steps until Step reports a new line or MAXSTEPS steps pass. Observers see RUN before
     * and HALT after, the memories are marked out of sync, and any failure still returns the state
     * to READY and sends HALT before rethrowing.
     */
    public void StepIn() throws DebugException {
        if(state == STATE.READY) {
            try {
                SetState(STATE.STEPPING);
                Notify(new ToolEvent(ToolEvent.EVENTS.RUN));

                long pc = GetPC();
                ISourceLine sline = GetSourceLine(pc);
                if(sline == null) {
                    dbgtool.SingleStepTarget();
                    pc = UpdatePC();
                } else {
                    String file = sline.File();
                    long line = sline.Line();

                    dbgtool.BeginFastOp();
                    for(int count = 0; (count < MAXSTEPS) && (Step(file, line, pc) == false); count++);
                    dbgtool.EndFastOp();
                }
                SetState(STATE.READY);
                NotifyMemoryChange();
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
            } catch(Exception e) {
                SetState(STATE.READY);
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                throw new DebugException(e);
            }
        }
    }

    /**
     * Checks for a free breakpoint before changing state, because stepping over a call uses a
     * temporary breakpoint. With no line info it handles one instruction inline; with line info
     * the work moves to a thread and this method returns while the state is still STEPPING.
     */
    public void StepOver() throws DebugException {
        if(state == STATE.READY) {
            if(IsBreakpointAvailable() == false) {
                throw new DebugException("No breakpoint is available for the Step Over function");
            }
            try {
                SetState(STATE.STEPPING);
                Notify(new ToolEvent(ToolEvent.EVENTS.RUN));
                long pc = GetPC();
                ISourceLine sline = GetSourceLine(pc);
                if(sline == null) {
                    //step over call instructions manually
                    MemoryModel progmem = assembly.getLookup().lookup(ProgramMemory.class);
                    if((progmem != null) && progmem.GetVirtualMemory().IsValidAddress(pc)) {
                        DisAsm.Instruction instr = new DisAsm.Instruction();
                        // pc + instr.inc is taken as the address after the call, so a call at
                        // 0x100 with inc 4 puts the temporary breakpoint at 0x104. The return
                        // leaves the state STEPPING until the HALT handling in Update sets READY.
                        if(disasm.IsCall(progmem.GetVirtualMemory().ReadWord(pc), dbgtool.GetPC(), instr)) {
                            RunTo(pc + instr.inc, false);
                            return;
                        }
                    }
                    dbgtool.SingleStepTarget();
                    UpdatePC();
                    SetState(STATE.READY);
                    NotifyMemoryChange();
                    Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                } else {
                    // The thread sets READY and sends HALT itself only when StepOver returns true;
                    // a false return means a RunTo was started and Update's HALT handling
                    // completes the step.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MPLABLogger.mplog.log(Level.FINER, "MCDebugger: Spawned new thread for StepOver");
                            String file = sline.File();
                            long line = sline.Line();
                            try {
                                if(StepOver(file, line, pc)) {
                                    SetState(STATE.READY);
                                    NotifyMemoryChange();
                                    Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                                }
                            } catch(Exception e) {
                                // On failure the private StepOver has already reset the state to
                                // READY, so only HALT is sent here.
                                Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                            }
                            MPLABLogger.mplog.log(Level.FINER, "MCDebugger: StepOver thread terminated");
                        }
                    });
                    t.start();
                }
            } catch(Exception e) {
                SetState(STATE.READY);
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                throw new DebugException(e);
            }
        }
    }

    public void StepOut() throws DebugException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Executes exactly one instruction whatever the source mapping, refreshing the cached PC and
     * sending RUN before and HALT after.
     */
    public void StepInstr() throws DebugException {
        if(state == STATE.READY) {
            try {
                SetState(STATE.STEPPING);
                Notify(new ToolEvent(ToolEvent.EVENTS.RUN));
                dbgtool.SingleStepTarget();
                UpdatePC();
                SetState(STATE.READY);
                NotifyMemoryChange();
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
            } catch(Exception e) {
                SetState(STATE.READY);
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                throw new DebugException(e);
            }
        }
    }

    /**
     * Records whether the HALT handler must compare stack pointers and the current stack pointer,
     * then places a temporary breakpoint and runs; runtobp keeps the breakpoint until Update
     * clears it on the next HALT. When none can be set, StepToTargetAddress is tried, and since it
     * returns false the info message is logged and the target is not started.
     */
    private void RunTo(long address, boolean checkstack) {
        this.checkstack = checkstack;
        runtosp = GetSP();

        if((runtobp = SetBreakpoint(address)) != null) {
            Run();
        } else {
            if(StepToTargetAddress() == false) {
                MPLABLogger.mplog.log(Level.INFO, "MCDebugger: No breakpoints available for RunTo function");
            }
        }
    }

    /**
     * Executes one fast step and reports whether the PC now starts a different source line. The
     * result is true only when slines.bFirstAddress is set and either the PC did not move or the
     * file or line differs from the ones given. A PC with no line info, or a translator error,
     * yields false, so callers keep stepping.
     */
    private boolean Step(String file, long line, long pc) throws Exception {
        boolean linechanged = false;

        dbgtool.FastStep();
        long newpc = UpdatePC();
        // A negative PC skips the lookup and counts as no change.
        if(newpc >= 0) {
            ITranslator.SrcLinesFromAddr slines = null;
            try {
                slines = translator.sourceLinesFromAddress(newpc, true);
                if((slines != null) && (!slines.result.isEmpty())) {
                    ISourceLine sline = slines.result.iterator().next();
                    String newfile = sline.File();
                    long newline = sline.Line();
                    if((slines.bFirstAddress) && ((newpc == pc) || (newline != line) || (!newfile.equals(file)))) {
                        linechanged = true;
                    }
                }
            } catch(TranslatorException ex) {
                MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc));
            }
        }
        return linechanged;
    }

    /**
     * Steps through the current line, treating call instructions specially. A call whose PC maps
     * to at most one source line, or whose first line is OutOfLine, is run over with a
     * stack-checked RunTo after recording stepoverfile and stepoverline, and false is returned so
     * the HALT handler can resume. Other calls and instructions go through Step. Returns true when
     * a new line is reached or the state left STEPPING; without program memory it returns false at
     * once.
     */
    private boolean StepOver(String file, long line, long pc) throws Exception {
        boolean newline = false;
        MemoryModel progmem = assembly.getLookup().lookup(ProgramMemory.class);
        if(progmem != null) {
            try {
                DisAsm.Instruction instr = new DisAsm.Instruction();
                SetState(STATE.STEPPING);
                dbgtool.BeginFastOp();
                while(!newline) {
                    if(progmem.GetVirtualMemory().IsValidAddress(pc) && disasm.IsCall(progmem.GetVirtualMemory().ReadWord(pc), dbgtool.GetPC(), instr)) {
                        Collection<ISourceLine> slines = GetSourceLines(pc);
                        if((slines == null) || (slines.size() <= 1) || slines.iterator().next().OutOfLine()) {
                            // Fast mode ends here, before RunTo starts the free run, since this
                            // path returns without reaching the EndFastOp below.
                            dbgtool.EndFastOp();
                            stepoverfile = file;
                            stepoverline = line;
                            RunTo(pc + instr.inc, true);
                            return false;
                        } else {
                            newline = Step(file, line, pc);
                        }
                    } else {
                        newline = Step(file, line, pc);
                    }
                    // pc is re-read from the cache that Step refreshed, so the next call check and
                    // the next Step comparison use the current address.
                    pc = GetPC();
                    // Halt during stepping only moves the state to HALTING; this check is how the
                    // loop notices it and stops.
                    if(state != STATE.STEPPING) {
                        newline = true;
                    }
                }
                dbgtool.EndFastOp();
                SetState(STATE.READY);
            } catch(Exception e) {
                SetState(STATE.READY);
                throw e;
            }
        }
        return newline;
    }

    public void ReturnFromFunction() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only a RUNNING target receives a halt command; it goes to HALTING and the tool's HALT event
     * later makes it READY. Stepping and animating are stopped by the HALTING state alone. A halt
     * while READY repeats the HALT notification, and in any other state nothing happens.
     */
    public void Halt() throws DebugException {
        switch(state) {
            case RUNNING:
                SetState(STATE.HALTING);
                MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending halt command to debugger");
                try {
                    dbgtool.HaltTarget();
                } catch(Exception e) {
                    SetState(STATE.READY);
                    Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                    throw new DebugException(e);
                }
                break;
            case STEPPING:
            case ANIMATING:
                SetState(STATE.HALTING);
                break;
            case READY:
                MPLABLogger.mplog.log(Level.FINEST, "MCDebugger: Received halt when already halted");
                Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
                break;
        }
    }

    /**
     * Pauses nest: each call increments pausecount under pauselock and, only when the target is
     * RUNNING, halts it with any error ignored. The state is not changed; while pausecount is
     * above zero the HALT handler leaves the state alone and Run does nothing. Example: two Pause
     * calls give 2, the first Continue gives 1, and the second gives 0 and restarts the target.
     */
    public int Pause() {
        synchronized(pauselock) {
            this.pausecount++;
            if(state == STATE.RUNNING) {
                try {
                    dbgtool.HaltTarget();
                } catch(Exception ex) { /* ignore */ }
            }
        }
        return this.pausecount;
    }

    /**
     * Calls beyond the matching Pause count leave pausecount at zero; the restart happens under
     * pauselock when the count reaches zero.
     */
    public int Continue() {
        if(this.pausecount > 0) {
            synchronized(this.pauselock) {
                this.pausecount--;
                if(this.pausecount == 0) {
                    Run();
                }
            }
        }
        return this.pausecount;
    }

    /**
     * Asks the tool to abort whatever is in progress; an aborted connect ends DISCONNECTED and
     * anything else ends READY. Nothing is sent when already DISCONNECTED or READY.
     */
    public void Abort() throws DebugException {
        if((state != STATE.DISCONNECTED) && (state != STATE.READY)) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Aborting operation");
            try {
                dbgtool.Abort();
                if(state == STATE.CONNECTING) {
                    SetState(STATE.DISCONNECTED);
                } else {
                    SetState(STATE.READY);
                }
            } catch(Exception e) {
                throw new DebugException(e);
            }
        }
    }

    /**
     * Resets the target, refreshes the PC and, when main is true, looks up the symbol main and
     * runs to it if a breakpoint is free. A missing main or no free breakpoint is only logged;
     * RESET reaches observers whenever the reset command itself succeeded.
     */
    public void Reset(boolean main) throws DebugException {
        MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending reset command to debugger");
        try {
            dbgtool.ResetTarget();
        } catch(Exception e) {
            throw new DebugException(e);
            }
        UpdatePC();
        if(main == true) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: running to 'main'");
            try {
                ISymbol sym = translator.symbolFromName("main", 0);
                if(IsBreakpointAvailable()) {
                    RunTo(sym.Address(), false);
                } else {
                    MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: could not run to 'main' because no breakpoints are available");
                }
            } catch(TranslatorException ex) {
                String auxMsg = " Translator Exception Message: " + ex.getMessage();
                MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: 'main' could not be found."+auxMsg);
            }
        }
        Notify(new ToolEvent(ToolEvent.EVENTS.RESET));
    }
    /**
     * Returns the PC cached by UpdatePC, not a fresh read from the tool.
     */
    public long GetPC() {
        return _pc;
    }

    /**
     * After the tool moves the PC the cache is refreshed and HALT is sent so observers see the new
     * address.
     */
    public void SetPC(long address) throws DebugException {
        MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending reset command to debugger");
        try {
            dbgtool.SetPC(address);
        } catch(Exception e) {
            throw new DebugException(e);
        }
        UpdatePC();
        Notify(new ToolEvent(ToolEvent.EVENTS.HALT));
    }

    /**
     * Returns the constant 1 whatever the target state, so the runtosp recorded by RunTo and a
     * later GetSP() result always compare equal.
     */
    private long GetSP() {
        long val = 1; //need something non-zero

        return val;
    }

    /**
     * Runs only from READY and always returns there through finally, even when programming fails;
     * a false result from the tool becomes a DebugException.
     */
    public void Program(Debugger.PROGRAM_OPERATION op) throws DebugException {
        if(state == STATE.READY) {
            SetState(STATE.PROGRAMMING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending program command to debugger");
            try {
                if(!dbgtool.ProgramTarget(op)) {
                    throw new DebugException("Failed to program the target device");
                }
            } catch(DebugException e) {
                throw e;
            } catch(Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
    }

    /**
     * Returns the tool's verify result, holding READING meanwhile; outside READY it returns false
     * without contacting the tool.
     */
    public boolean Verify() throws DebugException {
        boolean ret = false;
        if(state == STATE.READY) {
            SetState(STATE.READING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending verify command to debugger");
            try {
                ret = dbgtool.VerifyTarget();
            } catch(Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
        return ret;
    }

    /**
     * Same pattern as Program, holding the PROGRAMMING state during the erase.
     */
    public void Erase() throws DebugException {
        if(state == STATE.READY) {
            SetState(STATE.PROGRAMMING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending erase command to debugger");
            try {
                if(!dbgtool.EraseTarget()) {
                    throw new DebugException("Failed to erase the target device");
                }
            } catch(DebugException e) {
                throw e;
            } catch(Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
    }

    /**
     * Returns false without contacting the tool outside READY; during the check the state is
     * READING.
     */
    public boolean BlankCheck() throws DebugException {
        boolean ret = false;
        if(state == STATE.READY) {
            SetState(STATE.READING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending blank check command to debugger");
            try {
                ret = dbgtool.BlankCheckTarget();
            } catch(Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
        return ret;
    }

    /**
     * Reads the target and returns 1 only when the read succeeds and ClearDebugBit finds a debug
     * field already at 0 or 2, otherwise 0. When configuration memory exists, its debug bits are
     * set after every successful read.
     */
    public int Upload() throws DebugException {
        int ret = 0;
        if(state == STATE.READY) {
            SetState(STATE.READING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending read target command to debugger");
            try {
                if(!dbgtool.ReadTarget()) {
                    throw new DebugException("Failed to read target device");
                } else {
                    if(ClearDebugBit() == true) {
                        ret = 1;
                    }
                }
            } catch(DebugException e) {
                throw e;
            } catch(Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
        return ret;
    }

    /**
     * Acts only on a PROGRAMMER connection in READY; otherwise the request is silently ignored.
     */
    public void HoldInReset() throws DebugException {
        if((connection == CONNECTION_TYPE.PROGRAMMER) && (state == STATE.READY)) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Hold target in reset");
            try {
                dbgtool.HoldTargetInReset();
            } catch(Exception e) {
                throw new DebugException(e);
            }
        }
    }

    /**
     * Same guard as HoldInReset: a PROGRAMMER connection in READY, otherwise ignored.
     */
    public void ReleaseFromReset() throws DebugException {
        if((connection == CONNECTION_TYPE.PROGRAMMER) && (state == STATE.READY)) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Release held target from reset");
            try {
                dbgtool.ReleaseTargetFromReset();
            } catch(Exception e) {
                throw new DebugException(e);
            }
        }
    }

    public void RunSelfTest() {
        MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Running debug tool self tests");
        dbgtool.TestTool();
    }

    /**
     * Returns null when no tool is connected, otherwise the tool's stopwatch value.
     */
    public Long GetStopwatchCount() {
        Long RetVal = null;
        if(null != dbgtool) {
            RetVal = dbgtool.GetStopwatchValue();
        }
        return RetVal;
    }

    /**
     * False when no debug tool is attached.
     */
    public boolean SupportsDebugModeRead() {
        if(null != dbgtool) {
            return (dbgtool.SupportsDebugModeRead());
        }
        return false;
    }

    /**
     * With no active connection it makes a QUICK connection just for this query and disconnects
     * afterwards; if connecting fails it returns null. An existing connection is reused and left
     * open.
     */
    public Collection<ProjectStatusInfo> GetProjectStatusInfo() {
        boolean disconnect = false;
        Collection<ProjectStatusInfo> info = null;
        if(connection == null) {
            try {
                Connect(CONNECTION_TYPE.QUICK);
                disconnect = true;
            } catch(Exception e) {
                return null;
            }
        }
        info = dbgtool.GetProjectStatusInfo();
        if(disconnect == true) {
            Disconnect();
        }
        return info;
    }

    /**
     * Takes the translator and disassembler from the assembly once; stepping, Reset to main and
     * the source-line helpers use them, so Engage must precede those calls.
     */
    @Override
    public void Engage(Assembly assembly) {
        this.assembly = assembly;
        translator = assembly.getLookup().lookup(ITranslator.class);
        disasm = assembly.getLookup().lookup(DisAsm.class);

    }

    /**
     * Disconnect runs first because it still needs the assembly to find the memories and dismiss
     * the tool.
     */
    @Override
    public void Dismiss() {
        Disconnect();
        translator = null;
        disasm = null;
        assembly = null;
    }

    @Override
    public boolean Attach(Observer who, Object what) {
        return observers.add(who);
    }

    @Override
    public boolean Detach(Observer who, Object what) {
        return observers.remove(who);
    }

    /**
     * Delivers the object to each observer in attach order on the calling thread, which may be the
     * run or step-over thread.
     */
    @Override
    public void Notify(Object what) {
        for(Observer o : observers) {
            o.Update(what);
        }
    }

    /**
     * Receives the ToolEvents this debugger forwards; LinkedList accepts duplicates, so an
     * observer attached twice is notified twice.
     */
    private LinkedList<Observer> observers = new LinkedList<>();
    private Assembly assembly;

    /**
     * Dispatches on the event's type: ToolEvent.EVENTS come from the debug tool attached in
     * Connect, MemoryEvents from the physical memories attached in AttachToMemories, and
     * MPLABCommEvents from the comm provider attached in GetMPLABCommTool.
     */
    @Override
    public void Update(Object what) {
        if(what instanceof ToolEvent.EVENTS) {
            switch((ToolEvent.EVENTS) what) {
                // RUNNING is entered only here, when the tool reports that the target runs.
                case RUN:
                    SetState(STATE.RUNNING);
                    MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Debugger is running");
                    Notify(new ToolEvent((ToolEvent.EVENTS)what));
                    break;
                case HALT: {
                    MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Debugger halted");
                    // A HALT arriving in any other state is neither acted on nor forwarded.
                    if((state == STATE.RUNNING) || (state == STATE.HALTING)) {
                        long pc = UpdatePC();
                        // While paused the state stays as it is and only the HALT is forwarded.
                        if(pausecount == 0) {
                            SetState(STATE.READY);
                            if(runtobp != null) {
                                // A stack-checked RunTo that stops at its breakpoint with a
                                // different stack pointer resumes running; otherwise the temporary
                                // breakpoint is removed and runtobp cleared.
                                if((runtobp.getBreakAddress() == pc) && (checkstack && (runtosp != GetSP()))) {
                                    Run();
                                    return;
                                }
                                ClearBreakpoint(runtobp);
                                runtobp = null;
                                // A pending step-over resumes only when the PC is still on the
                                // recorded file and line after the call returned; the pending
                                // values are cleared either way, and errors from the resumed
                                // StepOver are dropped.
                                if((stepoverfile != null) && (stepoverline > 0)) {
                                    ISourceLine sline = GetSourceLine(pc);
                                    if((sline != null) && (sline.Line() == stepoverline) && sline.File().equals(stepoverfile)) {
                                        try {StepOver(stepoverfile, stepoverline, pc); } catch(Exception ex) {}
                                    }
                                    stepoverfile = null;
                                    stepoverline = -1;
                                }
                            }
                            NotifyMemoryChange();
                        }
                        Notify(new ToolEvent((ToolEvent.EVENTS)what));
                    }
                    break;
                }
                // KILL drops any RunTo or pending step-over bookkeeping and returns to READY
                // before forwarding the event.
                case KILL:
                    runtobp = null;
                    stepoverfile = null;
                    stepoverline = -1;
                    SetState(STATE.READY);
                    Notify(new ToolEvent((ToolEvent.EVENTS)what));
                    break;
                // A DISCONNECT from the tool runs the full Disconnect and is not forwarded.
                case DISCONNECT:
                    Disconnect();
                    break;
                case PROGRAM_START:
                case PROGRAM_DONE:
                case UPLOAD_START:
                case UPLOAD_DONE:
                    //swallow these events
                    break;
                default:
                    Notify(new ToolEvent((ToolEvent.EVENTS)what));
                    break;
            }
        } else if((what instanceof MemoryEvent) && ((state == STATE.READY) || (state == STATE.ANIMATING))) {
            MemoryEvent e = (MemoryEvent) what;
            switch(e.EventType()) {
                case REFRESH_REQUESTED:
                    MPLABLogger.mplog.log(Level.FINER, "MCDebugger: Received request to read in target memory");
                    ReadTargetMemory(e.Memory(), e.AffectedAddresses());
                    break;
                case MEMORY_CHANGED:
                    // Changes with no originator, or made by the debug tool itself, are not
                    // written back to the target.
                    if((e.Originator() != null) && (e.Originator() != dbgtool)) {
                        MPLABLogger.mplog.log(Level.FINER, "MCDebugger: Received request to write to target memory");
                        WriteTargetMemory(e.Memory(), e.AffectedAddresses());
                    }
                    break;
            }
        } else if(what instanceof MPLABCommEvent) {
            MPLABCommEvent e = (MPLABCommEvent) what;
            // Only events for the comm tool held here count; EventType 0 clears toolcnctd and 1
            // sets it, each forwarding the matching ToolEvent, and other values are ignored.
            if(e.Tool == comtool) {
                switch(e.EventType) {
                    case 0:
                        toolcnctd = false;
                        Notify(new ToolEvent(ToolEvent.EVENTS.DISCONNECTED));
                        break;
                    case 1:
                        toolcnctd = true;
                        Notify(new ToolEvent(ToolEvent.EVENTS.CONNECTED));
                        break;
                }
            }
        }
    }

    /**
     * Refreshes the provider's tool list, finds the index of the tool with this ID starting from 0
     * and fetches it, keeping the index in tooldex for the later release. Comm events are
     * subscribed only when a tool was found; a missing provider or tool gives null.
     */
    private MPLABCommTool GetMPLABCommTool(String id) {
        MPLABCommTool tool = null;
        MPLABCommProviderInterface pvd = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if(pvd != null) {
            pvd.GetCurrentToolList();
            tooldex = pvd.GetToolIndex(0, id);
            tool = pvd.GetTool(tooldex);
            if(tool != null) {
                pvd.Attach(this, null);
            }
        }
        return tool;
    }

    /**
     * Undoes GetMPLABCommTool: unsubscribes, releases the tool at tooldex and resets tooldex and
     * comtool; with no provider or no tool it does nothing.
     */
    private void ReleaseMPLABCommTool(MPLABCommTool tool) {
        MPLABCommProviderInterface pvd = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if((pvd != null) && (tool != null)) {
            pvd.Detach(this, null);
            pvd.ReleaseTool(tooldex, tool);
            tooldex = -1;
            comtool = null;
        }
    }

    /**
     * dbgtool is non-null only from a successful class match in Connect until Disconnect; Run,
     * Reset, SetPC and RunSelfTest use it directly, so they require a connected session.
     */
    private MDBDebugTool dbgtool = null;
    private MPLABCommTool comtool = null;
    private int tooldex = -1;
    /**
     * state changes only through SetState, which wakes threads waiting on statechange.
     */
    private STATE state = STATE.DISCONNECTED;
    private Debugger.CONNECTION_TYPE connection;
    private boolean toolcnctd = false;
    /**
     * Monitor for state changes: Disconnect waits on it and SetState notifies every waiter.
     */
    private final Object statechange = new Object();

    /**
     * Subscribes to the physical side of file registers, peripheral memory and NMMR, each only if
     * the assembly provides it. Program memory and configuration bits are not subscribed, so their
     * events never reach Update.
     */
    private void AttachToMemories() {
        MemoryModel mem = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class);
        if(null != mem) {
            mem.GetPhysicalMemory().Attach(this, null);
        }

        mem = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
        if(null != mem) {
            mem.GetPhysicalMemory().Attach(this, null);
        }

        mem = (MemoryModel) assembly.getLookup().lookup(NMMR.class);
        if(null != mem) {
            mem.GetPhysicalMemory().Attach(this, null);
        }
    }

    /**
     * Mirrors AttachToMemories; it runs on every Disconnect, including ones where the
     * subscriptions were never made.
     */
    private void DetachFromMemories() {
        MemoryModel mem = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class);
        if(null != mem) {
            mem.GetPhysicalMemory().Detach(this, null);
        }

        mem = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
        if(null != mem) {
            mem.GetPhysicalMemory().Detach(this, null);
        }

        mem = (MemoryModel) assembly.getLookup().lookup(NMMR.class);
        if(null != mem) {
            mem.GetPhysicalMemory().Detach(this, null);
        }
    }

    /**
     * Copies each requested range from the target into the physical memory, reusing one buffer
     * that grows only when a range is larger, then sends a single MEMORY_CHANGED. Example: ranges
     * of 16, 8 and 32 bytes allocate 16, reuse it for 8 and reallocate 32. The first failure logs
     * a warning and skips the remaining ranges and the notification.
     */
    private void ReadTargetMemory(MemoryModel memory, Collection<MemoryRange> ranges) {
        try {
            byte[] data = null;
            for(MemoryRange r : ranges) {
                if((data == null) || (data.length < r.Size())) {
                    data = new byte[(int) r.Size()];
                }
                dbgtool.ReadTargetMemory(GetMemoryType(memory), r.Address(), r.Size(), data);
                memory.GetPhysicalMemory().Write(r.Address(), r.Size(), data);
            }
            memory.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
        } catch(Exception e) {
            MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: Failed request to read target memory");
        }
    }

    /**
     * Opposite direction: reads each range from the physical memory and writes it to the target
     * with the same buffer reuse; no event is sent, and the first failure stops the loop with a
     * warning.
     */
    private void WriteTargetMemory(MemoryModel memory, Collection<MemoryRange> ranges) {
        try {
            byte[] data = null;
            for(MemoryRange r : ranges) {
                if((data == null) || (data.length < r.Size())) {
                    data = new byte[(int) r.Size()];
                }
                memory.GetPhysicalMemory().Read(r.Address(), r.Size(), data);
                dbgtool.WriteTargetMemory(GetMemoryType(memory), r.Address(), r.Size(), data);
            }
        } catch(Exception e) {
            MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: Failed request to write to target memory");
        }
    }

    /**
     * After the target ran or stepped, marks the virtual side of the three subscribed memory types
     * OUT_OF_SYNCH so their listeners know the cached contents no longer match the target.
     */
    private void NotifyMemoryChange() {
        MemoryModel mem = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class);
        if(null != mem) {
            mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
        }

        mem = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
        if(null != mem) {
            mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
        }

        mem = (MemoryModel) assembly.getLookup().lookup(NMMR.class);
        if(null != mem) {
            mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
        }
    }

    /**
     * Transitions to the same state are ignored and wake no one; the change and notifyAll happen
     * together under statechange, so Disconnect's wait loop sees each new state.
     */
    private void SetState(STATE newstate) {
        if(newstate != state) {
            synchronized(statechange) {
                MPLABLogger.mplog.log(Level.FINEST, String.format("MCDebugger: Changing state to %d", newstate.ordinal()));
                state = newstate;
                statechange.notifyAll();
            }
        }
    }

    /**
     * translator and disasm come from Engage and are cleared by Dismiss.
     */
    private ITranslator translator = null;
    private DisAsm disasm = null;
    /**
     * Cached PC returned by GetPC and refreshed by UpdatePC; it is 0 before any read.
     */
    private long _pc = 0;
    /**
     * checkstack, runtosp and runtobp describe an active RunTo; a non-null runtobp means a
     * temporary breakpoint awaits the next HALT.
     */
    private boolean checkstack;
    private long runtosp;
    private WritableControlPoint runtobp = null;
    /**
     * stepoverfile and stepoverline describe a step-over suspended by a RunTo over a call; a null
     * file and line -1 mean none is pending.
     */
    private String stepoverfile = null;
    private long stepoverline = -1;
    /**
     * pausecount counts nested Pause calls; it changes under pauselock but Run and Update read it
     * without the lock.
     */
    private final Object pauselock = new Object();
    private int pausecount = 0;

    /**
     * A failed read keeps the previous cached value. When the device family code is 32, the value
     * is masked with 0xfffffffe, clearing bit 0 and any bits above 31: 0x1001 becomes 0x1000.
     */
    private long UpdatePC() {
        try {
            _pc = dbgtool.GetPC();
        } catch(Exception ex) { /* no pc return */ }
        if(assembly.GetDevice().getFamilyCode() == 32) {
            _pc = _pc & 0xfffffffeL;
        }
        return _pc;
    }

    /**
     * Maps a memory model to the tool's MEMTYPE by its class; any other model gives null.
     */
    MDBDebugTool.MEMTYPE GetMemoryType(MemoryModel memory) {
        MDBDebugTool.MEMTYPE type = null;
        if(memory instanceof FileRegisters) {
            type = MDBDebugTool.MEMTYPE.FILE_REGISTERS;
        } else if(memory instanceof ProgramMemory) {
            type = MDBDebugTool.MEMTYPE.PROGRAM_MEMORY;
        } else if(memory instanceof PeripheralMemory) {
            type = MDBDebugTool.MEMTYPE.PERIPHERAL_MEMORY;
        } else if(memory instanceof NMMR){
            type = MDBDebugTool.MEMTYPE.NMMR;
        }
        return type;
    }

    /**
     * Returns the first line the translator maps to pc, or null when the result is empty or the
     * lookup throws TranslatorException.
     */
    ISourceLine GetSourceLine(long pc) {
        ISourceLine sline = null;
        try {
            Collection<ISourceLine> slines = translator.sourceLinesFromAddress(pc, true).result;
            if((slines != null) && (!slines.isEmpty())) {
                sline = slines.iterator().next();
            }
        } catch(TranslatorException ex) {
            MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc), ex);
        }
        return sline;
    }

    /**
     * Like GetSourceLine but with the translator's flag false and returning the whole collection,
     * which StepOver checks for more than one line at a call site; null on TranslatorException.
     */
    Collection<ISourceLine> GetSourceLines(long pc) {
        Collection<ISourceLine> slines = null;
        try {
            slines = translator.sourceLinesFromAddress(pc, false).result;
        } catch(TranslatorException ex) {
            MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc), ex);
        }
        return slines;
    }

    /**
     * Creates an enabled PROGRAM breakpoint at the address through the writable store and commits
     * it at once, but only when the store reports a free program control point. Returns null, with
     * a warning, when the mediator or store is missing, none is free, or creation throws.
     */
    private WritableControlPoint SetBreakpoint(long address) {
        WritableControlPoint cp = null;
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if(cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if((cpts != null) && (cpts.getNumberAvailableProgramControlPoints() > 0)) {
                try {
                    cp = cpts.getNewControlPoint();
                    cp.setBreakType(ControlPoint.BreakType.PROGRAM);
                    cp.setBreakAddress(address);
                    cp.setEnabled(true);
                    cpm.commitAndReleaseWritableControlPointStore(cpts);
                    MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Set temporary breakpoint at 0x%X", address));
                } catch(Exception e) {
                    MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: Could not create a breakpoint", e);
                }
            }
        }
        if(cp == null) {
            MPLABLogger.mplog.log(Level.WARNING, String.format("MCDebugger: Failed to set temporary breakpoint at 0x%X", address));
        }
        return cp;
    }

    /**
     * Deletes the given temporary breakpoint and commits the store; nothing happens without a
     * mediator or store.
     */
    private void ClearBreakpoint(WritableControlPoint cp) {
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if(cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if(cpts != null) {
                cpts.deleteControlPoint(cp);
                cpm.commitAndReleaseWritableControlPointStore(cpts);
                MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Cleared temporary breakpoint at 0x%X", cp.getBreakAddress()));
            }
        }
    }

    /**
     * Asks the read-only store whether a simple program breakpoint can be added; false when the
     * mediator or store is missing.
     */
    private boolean IsBreakpointAvailable() {
        boolean ret = false;
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if(cpm != null) {
            ControlPointStore cps = cpm.getControlPointStore();
            if(cps != null) {
                ret = cps.isOKToAddSimpleProgramControlPoint();
            }
        }
        return ret;
    }

    private boolean IsBreakpointAt(long address) {
        boolean ret = false;
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if(cpm != null) {
            ControlPointStore cps = cpm.getControlPointStore();
            if(cps != null) {
                ret = !cps.query(new ControlPointQuery() {
                    @Override
                    public boolean filter(ControlPoint cp) {
                        return (cp.getEnabled()) && (cp.getBreakType() == ControlPoint.BreakType.PROGRAM) && (cp.getBreakAddress() == address);
                    }
                }).isEmpty();
            }
        }
        return ret;
    }

    private boolean StepToTargetAddress() {
        return false;
    }

    private int AnimateStepTime() {
        return 500000000;
    }

    /**
     * For each configuration register the device describes, finds the first field named BKBUG,
     * BACKBUG, DEBUG or FDEBUG, reads that register's word from virtual configuration memory, sets
     * every bit of the field and writes the word back. Returns true if any such field read 0 or 2
     * before the write; without configuration memory it returns false.
     */
    private boolean ClearDebugBit() {
        boolean cleared = false;
        MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
        if(mem != null) {
            PIC device = assembly.GetDevice();
            for(Map.Entry<Long, Node> e : device.getAddrOntoDCR().entrySet()) {
                DCR dcr = new DCR(e.getValue());
                for(Map.Entry<Long, Node> f : dcr.getPlaceOntoField().entrySet()) {
                    Field field = new Field(f.getValue());
                    String fname = field.getName();
                    if(fname.equalsIgnoreCase("BKBUG") || fname.equalsIgnoreCase("BACKBUG") || fname.equalsIgnoreCase("DEBUG") || fname.equalsIgnoreCase("FDEBUG")) {
                        long aval = mem.GetVirtualMemory().ReadWord(e.getKey());
                        // The field mask is shifted to the field's position, the map key. Example:
                        // mask 0x3 at position 0 gives 0x3; a word of 0xF2 masks to 2, so it
                        // counts as cleared, and 0xF3 is written back.
                        Long fmask = field.getMask() << f.getKey().intValue();
                        if(((aval & fmask) == 0) || ((aval & fmask) == 2)) {
                            //already cleared, either 0 or 2 can be the cleared value
                            cleared = true;
                        }
                        aval |= fmask;
                        mem.GetVirtualMemory().WriteWord(e.getKey(), aval);
                        break;
                    }
                }
            }
        }
        return cleared;
    }

}
