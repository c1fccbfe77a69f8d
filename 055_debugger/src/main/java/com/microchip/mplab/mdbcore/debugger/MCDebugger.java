/*
 * Drives a hardware debug tool, or a simulator, through one state machine held in the volatile
 * state field. Connect finds the tool software by class name in the assembly lookup and, unless
 * the tool flavor is simulator, binds it to a USB communication tool. After that, run, step, halt,
 * reset, program and read requests move the state between READY and a working state. The tool
 * reports back through Update, which turns RUN, HALT and KILL into state changes, temporary
 * breakpoint cleanup and memory refresh, then relays events to this class's own observers. Memory
 * models are observed as well: refresh requests are served by reading target memory, and edits
 * made elsewhere are written to the target. Disconnect and Suspend block on the statechange
 * monitor, which SetState signals; multi-partition devices track their active flash partition from
 * a BTMODE configuration field and a bit of NVMCON.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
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
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.w3c.dom.Node;

public class MCDebugger implements MDBDebugger, Party, Observer {

    /**
     * Upper bound on the FastStep calls one StepIn makes while looking for the start of a new
     * source line. A line that needs more than 200 instructions leaves the target part-way through
     * that line once the bound is reached.
     */
    private int MAXSTEPS = 200;

    /**
     * Lifecycle of the debugger. READY is the state that stepping, reset, program, verify, erase,
     * blank check and upload require before they start. HALTING marks a stop that has been
     * requested but not yet confirmed. SUSPENDED keeps the tool connected but idle until Connect
     * is called again.
     */
    enum STATE {

        DISCONNECTED, CONNECTING, READY, HALTING, RUNNING, STEPPING, ANIMATING, PROGRAMMING, READING, SUSPENDED
    };

    /**
     * Connect takes one of two paths. From DISCONNECTED it acquires a comm tool if one is needed,
     * finds and wires the tool software, connects to the hardware, attaches memory observers and
     * ends in READY. From any other state except CONNECTING it reuses the existing tool, and
     * changes mode first when the connection type differs. Every failure runs Disconnect before
     * the exception leaves. Exceptions that are not DebugException are wrapped with the
     * ERR_HardwareConnect message.
     */
    @Override
    /**
     * Connect to the debugger, reconnect if it is connected as a programmer
     */
    public void Connect(CONNECTION_TYPE type) throws DebugException {
        try {
            MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Entering Connect, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
            if (state == STATE.DISCONNECTED) {
                SetState(STATE.CONNECTING);
                // A simulator needs no communication tool, so comtool is not acquired and is later
                // handed to SetHWTool as it stands.
                if (!assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
                    //acquire communication tool
                    MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Acquiring MPLABCommTool for %s %s", assembly.GetToolName(), assembly.GetToolID()));
                    String toolID = assembly.GetToolID();
                    if (toolID == null || "".equalsIgnoreCase(toolID)) {
                        String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_NoConnectedTool"), assembly.GetToolName(), toolID);
                        throw new DebugException(msg);
                    }
                    comtool = GetMPLABCommTool(toolID);
                    if (comtool == null) {
                        // Used only for the error message. When the tool ID splits into more than
                        // seven ":=" fields, the eighth field is shown as the serial number;
                        // otherwise the whole ID is shown. For example, an ID of eight fields a
                        // through h shows "h".
                        String[] fields = toolID.split(":=");
                        String serialNumber = toolID;
                        if (fields != null && fields.length > 7) {
                            serialNumber = fields[7];
                        }
                        String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_CommResources"), assembly.GetToolName(), serialNumber);
                        throw new DebugException(msg);
                    }
                }
                //look up the correct debug tool software implementation
                MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Searching for %s software %s", assembly.GetToolName(), assembly.GetToolClass()));
                Lookup.Result<MDBDebugTool> res = assembly.getLookup().lookupResult(MDBDebugTool.class);
                // allClasses lists the registered MDBDebugTool implementation classes. Only the
                // class whose fully qualified name equals GetToolClass exactly is instantiated
                // through the lookup, and the break after a successful connection stops the scan
                // at that first match.
                for (Class<? extends MDBDebugTool> cls : res.allClasses()) {
                    if (cls.getName().compareTo(assembly.GetToolClass()) == 0) {
                        //found the matching tool software implementation
                        //look up the instance to use
                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Found %s, creating %s software", assembly.GetToolClass(), assembly.GetToolName()));
                        dbgtool = assembly.getLookup().lookup(cls);
                        if (dbgtool == null) {
                            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_ToolSoftware"), assembly.GetToolName(), assembly.GetToolClass());
                            throw new DebugException(msg);
                        }
                        //connect to the debugger
                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Initializing %s software", assembly.GetToolName()));
                        // The hardware tool is set and this debugger is attached as an observer
                        // before ConnectToTool, so tool events raised during the connection
                        // already reach Update.
                        dbgtool.SetHWTool(comtool);
                        dbgtool.Attach(this, null);
                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Connecting to %s hardware", assembly.GetToolName()));
                        if (!dbgtool.ConnectToTool(type)) {
                            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
                            throw new DebugException(msg);
                        }
                        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Connected to debugger hardware %s %s", assembly.GetToolName(), assembly.GetToolID()));
                        // Memory observers are attached only after the hardware connection
                        // succeeds. Disconnect detaches them on every path, including the failure
                        // path of this method.
                        AttachToMemories();
                        SetState(STATE.READY);
                        break;
                    }
                }
                // When no class matches GetToolClass the connection attempt fails.
                if (dbgtool == null) {
                    String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_ToolSoftware"), assembly.GetToolName(), assembly.GetToolClass());
                    throw new DebugException(msg);
                }
                // toolcnctd and connection are recorded only after every step has succeeded. A
                // later Connect compares connection with the requested type to decide whether the
                // mode must change.
                toolcnctd = true;
                connection = type;
            } else if (state != STATE.CONNECTING) {
                if (connection != type) {
                    //change the connection type
                    MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Changing connection from %d to %d", connection.ordinal(), type.ordinal()));
                    // KILL is sent straight to this debugger's observers before the mode switch,
                    // for example from QUICK to PROGRAMMER. It does not pass through Update, so
                    // runtobp and the step-over fields are left as they are.
                    Notify(new ToolEvent(ToolEvent.EVENTS.KILL));
                    if (!dbgtool.ConnectToTool(type)) {
                        String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
                        throw new DebugException(msg);
                    }
                    toolcnctd = true;
                    connection = type;
                } else {
                    //same connection type, just update it
                    dbgtool.ConnectToTool(CONNECTION_TYPE.UPDATE);
                }
                // Reconnecting is also how a suspended debugger returns to READY.
                if (state == STATE.SUSPENDED) {
                    SetState(STATE.READY);
                }
            }
            // Devices with a partition ID map have their partition mode read again from the
            // configuration bits on every Connect, reconnects included. UpdatePartitionMode
            // ignores a null memory.
            if (!assembly.GetDevice().getIDOntoPartition().isEmpty()) {
                UpdatePartitionMode((MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class));
            }
            MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Done connecting, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        } catch (DebugException e) {
            // Disconnect releases whatever was acquired before the failure, so no half-built
            // connection is left behind.
            Disconnect();
            throw e;
        } catch (Exception e) {
            Disconnect();
            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
            throw new DebugException(msg, e);
        }
    }

    /**
     * Disconnect first stops the target. If it is running, stepping or animating, Disconnect
     * requests a halt and blocks until READY. It then drops the tool software, the comm tool and
     * the memory observers, in that order, and ends in DISCONNECTED. Calling it again once
     * disconnected does nothing.
     */
    @Override
    /**
     * Disconnect from the debugger
     */
    public void Disconnect() {
        if (state != STATE.DISCONNECTED) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Disconnecting from debugger...");
            if (state != STATE.READY && state != STATE.CONNECTING && state != STATE.SUSPENDED) {
                // In HALTING a halt is already under way, so the code only needs to wait for it.
                if (state != STATE.HALTING) {
                    try {
                        Halt();
                    } catch (Exception e) {
                        //if we failed to halt, treat the debugger as ready
                        SetState(STATE.READY);
                    }
                }
                //wait for the halt to complete
                synchronized (statechange) {
                    // SetState wakes waiters on every state change, not only on READY, so the
                    // condition is checked again after each wake-up. An interrupt is printed and
                    // the wait goes on.
                    while (state != STATE.READY) {
                        try {
                            statechange.wait();
                        } catch (InterruptedException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            }
            // The tool is unhooked from the hardware and from this observer before the assembly
            // dismisses it. The cast to Party means the tool implementation must also implement
            // Party, or a ClassCastException is thrown here.
            if (dbgtool != null) {
                dbgtool.SetHWTool(null);
                dbgtool.Detach(this, null);
                assembly.Dismiss((Party) dbgtool);
                dbgtool = null;
            }
            // For a simulator, comtool is null and the release does nothing.
            ReleaseMPLABCommTool(comtool);
            DetachFromMemories();
            SetState(STATE.DISCONNECTED);
            toolcnctd = false;
            connection = null;
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Disconnected from debugger");
        }
    }

    /**
     * Suspend uses the same halt-and-wait sequence as Disconnect but keeps the tool, the comm tool
     * and the memory observers in place. It only marks the state SUSPENDED; the next Connect moves
     * it back to READY.
     */
    @Override
    /**
     * Suspend usage of the debugger
     */
    public void Suspend() {
        if (state != STATE.DISCONNECTED && state != STATE.SUSPENDED) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Suspending debugger operation...");
            if (state != STATE.READY && state != STATE.CONNECTING) {
                if (state != STATE.HALTING) {
                    try {
                        Halt();
                    } catch (Exception e) {
                        //if we failed to halt, treat the debugger as ready
                        SetState(STATE.READY);
                    }
                }
                //wait for the halt to complete
                synchronized (statechange) {
                    while (state != STATE.READY) {
                        try {
                            statechange.wait();
                        } catch (InterruptedException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
            }
            SetState(STATE.SUSPENDED);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Debugger operation suspended");
        }
    }

    /**
     * Follows toolcnctd, which Update also flips on comm tool connect and disconnect events. It
     * can therefore be false while the state is not DISCONNECTED.
     */
    @Override
    public boolean IsConnected() {
        return toolcnctd;
    }

    /**
     * Run does nothing while pausecount is above zero. The RUNNING state is not set here: Update
     * sets it when the tool reports RUN. RunTarget is called on a new thread, so Run returns
     * straight after starting it. A false result or an exception is treated as an immediate stop:
     * any pending run-to breakpoint is removed, the state goes to READY, and HALT is sent, or KILL
     * carrying the exception.
     */
    @Override
    /**
     * Start the debugger running
     */
    public void Run() {
        if (pausecount == 0) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending run command to debugger");
                    try {
                        if (!dbgtool.RunTarget()) {
                            if (runtobp != null) {
                                ClearBreakpoint(runtobp);
                                runtobp = null;
                            }
                            SetState(STATE.READY);
                            Notify(HALT_EVENT);
                        }
                    } catch (Exception e) {
                        if (runtobp != null) {
                            ClearBreakpoint(runtobp);
                            runtobp = null;
                        }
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
     * RunTo is refused up front when the control point store will not take another simple program
     * breakpoint, because the target address needs a temporary one. While paused it does nothing.
     */
    @Override
    /**
     * Run the debugger until the given address is reached
     */
    public void RunTo(long address) throws DebugException {
        if (pausecount == 0) {
            if (!IsBreakpointAvailable()) {
                throw new DebugException(NbBundle.getMessage(MCDebugger.class, "ERR_NoBreakpointRunTo"));
            }
            RunTo(address, false);
        }
    }

    /**
     * RunCycles makes count FastStep calls inside one BeginFastOp/EndFastOp pair; for example,
     * count 3 gives three steps. A count of zero or less steps nothing but still sends RUN,
     * refreshes memory and sends HALT. Outside READY the call is ignored without error.
     */
    @Override
    /**
     * Run the debugger for the given number of cycles
     */
    public void RunCycles(long count) throws DebugException {
        if (state == STATE.READY) {
            try {
                SetState(STATE.STEPPING);
                Notify(RUN_EVENT);
                dbgtool.BeginFastOp();
                // The post-decrement tests the old value, so a positive count runs exactly count
                // iterations.
                while (count-- > 0) {
                    dbgtool.FastStep();
                }
                dbgtool.EndFastOp();
                //update the PC
                UpdatePC();
                SetState(STATE.READY);
                NotifyMemoryChange();
                Notify(HALT_EVENT);
            } catch (Exception e) {
                //we failed for some reason, get back to outside world
                SetState(STATE.READY);
                Notify(HALT_EVENT);
                throw new DebugException(e);
            }
        }
    }

    /**
     * With no source line at the PC, StepIn steps one instruction. Otherwise it repeats Step until
     * the target reaches the first address of another line, or branches back, capped at MAXSTEPS.
     * If BeginFastOp returns false, no step is taken on the source path, yet HALT is still sent.
     */
    @Override
    /**
     * Step a single source line entering any function calls if applicable
     */
    public void StepIn() throws DebugException {
        if (state == STATE.READY) {
            try {
                SetState(STATE.STEPPING);
                Notify(RUN_EVENT);
                long pc = GetPC();
                ISourceLine sline = GetSourceLine(pc);
                if (sline == null) {
                    dbgtool.SingleStepTarget();
                    pc = UpdatePC();
                } else {
                    String file = sline.File();
                    long line = sline.Line();
                    if (dbgtool.BeginFastOp()) {
                        // Each Step call compares against the starting pc, file and line, not
                        // against the previous step. A loop that comes back to an address at or
                        // below the start therefore ends the step.
                        for (int count = 0; count < MAXSTEPS; ++count) {
                            if (Step(file, line, pc)) {
                                break;
                            }
                        }
                        dbgtool.EndFastOp();
                    }
                }
                SetState(STATE.READY);
                NotifyMemoryChange();
                Notify(HALT_EVENT);
            } catch (Exception e) {
                //we failed for some reason, get back to outside world
                SetState(STATE.READY);
                Notify(HALT_EVENT);
                throw new DebugException(e);
            }
        }
    }

    /**
     * StepOver needs a free breakpoint even when it turns out not to use one. Without source info,
     * a call instruction is run over with RunTo and anything else is stepped once. With source
     * info, the work moves to a new thread and this method returns with the state still STEPPING.
     */
    @Override
    /**
     * Step a single source line without entering any function calls
     */
    public void StepOver() throws DebugException {
        if (state == STATE.READY) {
            if (!IsBreakpointAvailable()) {
                throw new DebugException(NbBundle.getMessage(MCDebugger.class, "ERR_NoBreakpointStepOver"));
            }
            try {
                SetState(STATE.STEPPING);
                Notify(RUN_EVENT);
                long pc = GetPC();
                ISourceLine sline = GetSourceLine(pc);
                if (sline == null) {
                    //No source line info, step over a call or a single instruction
                    MemoryModel progmem = assembly.getLookup().lookup(ProgramMemory.class);
                    if (progmem != null && progmem.GetVirtualMemory().IsValidAddress(pc)) {
                        DisAsm.Instruction instr = new DisAsm.Instruction();
                        // IsCall decodes the word at pc and fills instr. pc + instr.inc is the
                        // address just past the call, where the temporary breakpoint goes; for
                        // example, pc 0x200 with inc 4 gives 0x204.
                        if (disasm.IsCall(progmem.GetVirtualMemory().ReadWord(pc), dbgtool.GetPC(), instr)) {
                            RunTo(pc + instr.inc, false);
                            // The early return leaves the state at STEPPING. The run thread and
                            // later tool events move it on from there.
                            return;
                        }
                    }
                    dbgtool.SingleStepTarget();
                    UpdatePC();
                    SetState(STATE.READY);
                    NotifyMemoryChange();
                    Notify(HALT_EVENT);
                } else {
                    // The source line is copied to a final local so the anonymous Runnable can
                    // read it. pc is never reassigned in this method, so the Runnable can capture
                    // it as well.
                    final ISourceLine sline1 = sline;
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            MPLABLogger.mplog.log(Level.FINER, "MCDebugger: Spawned new thread for StepOver");
                            String file = sline1.File();
                            long line = sline1.Line();
                            try {
                                // The private StepOver returns false when it has handed off to
                                // RunTo across a call. Completion is then reported by the HALT
                                // handling in Update, so this thread sends nothing itself.
                                if (StepOver(file, line, pc)) {
                                    //reached a new line, get back to outside world
                                    SetState(STATE.READY);
                                    NotifyMemoryChange();
                                    Notify(HALT_EVENT);
                                }
                            } catch (Exception e) {
                                //we failed for some reason, get back to outside world
                                Notify(HALT_EVENT);
                            }
                            MPLABLogger.mplog.log(Level.FINER, "MCDebugger: StepOver thread terminated");
                        }
                    });
                    t.start();
                }
            } catch (Exception e) {
                //we failed for some reason, get back to outside world
                SetState(STATE.READY);
                Notify(HALT_EVENT);
                throw new DebugException(e);
            }
        }
    }

    @Override
    public void StepOut() throws DebugException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    /**
     * Single step the device a single instruction
     */
    public void StepInstr() throws DebugException {
        if (state == STATE.READY) {
            try {
                SetState(STATE.STEPPING);
                Notify(RUN_EVENT);
                dbgtool.SingleStepTarget();
                UpdatePC();
                SetState(STATE.READY);
                NotifyMemoryChange();
                Notify(HALT_EVENT);
            } catch (Exception e) {
                //we failed for some reason, get back to outside world
                SetState(STATE.READY);
                Notify(HALT_EVENT);
                throw new DebugException(e);
            }
        }
    }

    /***
     * Internal function to implement RunTo
     */
    private void RunTo(long address, boolean checkstack) {
        // The private RunTo records checkstack and the stack marker, which Update compares when
        // the breakpoint is hit. Any earlier temporary breakpoint is cleared first, so at most one
        // run-to breakpoint exists at a time.
        this.checkstack = checkstack;
        runtosp = GetSP();
        if (runtobp != null) {
            ClearBreakpoint(runtobp);
        }
        // The assignment inside the condition keeps the new breakpoint in runtobp, or null. The
        // run thread and Update use that field to find and delete it.
        if ((runtobp = SetBreakpoint(address)) != null) {
            Run();
        } else if (!StepToTargetAddress()) {
            MPLABLogger.mplog.log(Level.INFO, "MCDebugger: No breakpoints available for RunTo function");
        }
    }

    /**
     * Internal function to single step
     */
    private boolean Step(String file, long line, long pc) throws Exception {
        boolean linechanged = false;
        dbgtool.FastStep();
        long newpc = UpdatePC();
        if (newpc >= 0) {
            ITranslator.SrcLinesFromAddr slines = null;
            try {
                slines = translator.sourceLinesFromAddress(newpc, true);
                if (slines != null && !slines.result.isEmpty()) {
                    ISourceLine sline = slines.result.iterator().next();
                    String newfile = sline.File();
                    long newline = sline.Line();
                    // The newpc <= pc test lets a backward branch to the start of the same line,
                    // as in a one-line loop, end the step.
                    if (slines.bFirstAddress && ((newpc <= pc) || (newline != line) || !newfile.equals(file))) {
                        linechanged = true;
                    }
                }
            } catch (TranslatorException ex) {
                MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc));
            }
        }
        return linechanged;
    }

    /**
     * Internal function to step over a function call
     */
    private boolean StepOver(String file, long line, long pc) throws Exception {
        // The private StepOver keeps the state STEPPING inside a fast op. Each pass either steps
        // one instruction or, at a call that should not be entered, ends the fast op and arms
        // RunTo past the call with stack checking, then returns false. Without program memory it
        // returns false at once. When BeginFastOp fails it reports true without stepping.
        boolean newline = false;
        MemoryModel progmem = assembly.getLookup().lookup(ProgramMemory.class);
        if (progmem != null) {
            try {
                DisAsm.Instruction instr = new DisAsm.Instruction();
                SetState(STATE.STEPPING);
                if (dbgtool.BeginFastOp()) {
                    while (!newline) {
                        if (progmem.GetVirtualMemory().IsValidAddress(pc)
                                && disasm.IsCall(progmem.GetVirtualMemory().ReadWord(pc), dbgtool.GetPC(), instr)) {
                            Collection<ISourceLine> slines = GetSourceLines(pc);
                            // A call is stepped into only when the translator maps its address to
                            // more than one source line and the first of them is not out of line.
                            // Any other call is run over with a breakpoint.
                            if (slines != null && slines.size() > 1 && !slines.iterator().next().OutOfLine()) {
                                newline = Step(file, line, pc);
                            } else {
                                //Jump into disassembly code and run until we come back here
                                dbgtool.EndFastOp();
                                // The file and line are stored so that Update, on the HALT at the
                                // return address, can carry on stepping if the PC is still on this
                                // line.
                                stepoverfile = file;
                                stepoverline = line;
                                RunTo(pc + instr.inc, true);
                                return false;
                            }
                        } else {
                            newline = Step(file, line, pc);
                        }
                        // pc is refreshed from the cached PC on each pass, so the call test looks
                        // at the instruction about to execute.
                        pc = GetPC();
                        // if something cancels the step, we need to give up
                        if (state != STATE.STEPPING) {
                            newline = true;
                        }
                    }
                    dbgtool.EndFastOp();
                } else {
                    newline = true;
                }
                SetState(STATE.READY);
            } catch (Exception e) {
                //we failed for some reason, get back to outside world
                SetState(STATE.READY);
                throw e;
            }
        }
        return newline;
    }

    @Override
    public void ReturnFromFunction() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Halt acts by state. In RUNNING it sends HaltTarget, and READY comes later through the tool's
     * HALT event. In STEPPING or ANIMATING it only switches to HALTING, which the step-over loop
     * checks. In READY it refreshes the PC and sends HALT again. Every other state ignores the
     * call.
     */
    @Override
    /**
     * Halt the debugger while it is running
     */
    public void Halt() throws DebugException {
        switch (state) {
            case RUNNING:
                SetState(STATE.HALTING);
                MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending halt command to debugger");
                try {
                    dbgtool.HaltTarget();
                } catch (Exception e) {
                    //we failed for some reason, get back to outside world
                    SetState(STATE.READY);
                    // If the halt command fails, observers still get HALT, so any view waiting for
                    // a stop is released.
                    Notify(HALT_EVENT);
                    throw new DebugException(e);
                }
                break;
            case STEPPING:
            case ANIMATING:
                SetState(STATE.HALTING);
                break;
            case READY:
                UpdatePC();
                MPLABLogger.mplog.log(Level.FINEST, "MCDebugger: Received halt when already halted");
                Notify(HALT_EVENT);
                break;
        }
    }

    /**
     * Pause raises a nesting counter under pauselock and halts a running target. While the counter
     * is above zero, Run and RunTo do nothing, and a tool HALT leaves the state as it was but
     * still sends HALT_EVENT. The new count is returned.
     */
    @Override
    /**
     * Pause execution by delay any return to run states until checked in
     */
    public int Pause() {
        synchronized (pauselock) {
            ++pausecount;
            if (state == STATE.RUNNING) {
                try {
                    dbgtool.HaltTarget();
                } catch (Exception e) {
                    //ignore, the target cannot be halted here
                }
            }
        }
        return pausecount;
    }

    /**
     * Each Continue undoes one Pause, and only the call that brings the count to zero calls Run.
     * For example, after two Pauses the count is 2; Continue gives 1 with no run, and the next
     * Continue gives 0 and runs. With the count already at zero, nothing happens and 0 is
     * returned.
     */
    @Override
    /**
     * Continue execution after a pause by restoring any working states
     */
    public int Continue() {
        if (pausecount > 0) {
            synchronized (pauselock) {
                --pausecount;
                if (pausecount == 0) {
                    Run();
                }
            }
        }
        return pausecount;
    }

    /**
     * Abort asks the tool to stop its current operation, then sets the next state. An abort during
     * connection leaves the debugger DISCONNECTED; any other abort leaves it READY. In
     * DISCONNECTED or READY the call is ignored.
     */
    @Override
    /**
     * Abort an operation that may take a long time (ie. programing and reading)
     */
    public void Abort() throws DebugException {
        if (state != STATE.DISCONNECTED && state != STATE.READY) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Aborting operation");
            try {
                dbgtool.Abort();
                if (state == STATE.CONNECTING) {
                    SetState(STATE.DISCONNECTED);
                } else {
                    SetState(STATE.READY);
                }
            } catch (Exception e) {
                throw new DebugException(e);
            }
        }
    }

    /**
     * Reset holds the state at RUNNING during ResetTarget, so commands that need READY are refused
     * meanwhile; a failure restores READY. With main set, it looks up the symbol main and runs to
     * it, and READY then arrives through the halt at that breakpoint. If main cannot be found, the
     * plain reset ending below is used.
     */
    @Override
    /**
     * Reset the processor so that it is stopped at the first instruction after reset
     */
    public void Reset(boolean main) throws DebugException {
        if (state == STATE.READY) {
            SetState(STATE.RUNNING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending reset command to debugger");
            try {
                dbgtool.ResetTarget();
            } catch (Exception e) {
                SetState(STATE.READY);
                throw new DebugException(e);
            }
            UpdatePC();
            if (main) {
                MPLABLogger.mplog.log(Level.FINE, "MCDebugger: running to 'main'");
                try {
                    ISymbol sym = translator.symbolFromName("main", 0L);
                    if (IsBreakpointAvailable()) {
                        RunTo(sym.Address(), false);
                    } else {
                        // READY and RESET are sent before the exception is thrown, so observers
                        // see a finished reset even though running to main could not start.
                        SetState(STATE.READY);
                        Notify(new ToolEvent(ToolEvent.EVENTS.RESET));
                        throw new DebugException(NbBundle.getMessage(MCDebugger.class, "ERR_NoBreakpointRunTo"), 10);
                    }
                    return;
                } catch (TranslatorException ex) {
                    String auxMsg = " Translator Exception Message: " + ex.getMessage();
                    MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: 'main' could not be found." + auxMsg);
                }
            }
            SetState(STATE.READY);
            NotifyMemoryChange();
            Notify(new ToolEvent(ToolEvent.EVENTS.RESET));
        }
    }

    /**
     * Returns the cached value that UpdatePC refreshes; the tool is not queried here.
     */
    @Override
    /**
     * Get the current address stored in the program counter
     */
    public long GetPC() {
        return _pc;
    }

    /**
     * Long.MAX_VALUE until the first successful UpdatePC.
     */
    @Override
    /**
     * Get the previous address stored in the program counter
     */
    public long GetPreviousPC() {
        return _prevpc;
    }

    /**
     * SetPC has no state check. HALT_EVENT is sent afterwards so observers redraw views that
     * depend on the PC.
     */
    @Override
    /**
     * Set the program counter
     */
    public void SetPC(long address) throws DebugException {
        MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending reset command to debugger");
        try {
            dbgtool.SetPC(address);
        } catch (Exception e) {
            throw new DebugException(e);
        }
        UpdatePC();
        Notify(HALT_EVENT);
    }

    /**
     * Fake implementation to give a fixed SP indicating no reentrant functions
     */
    private long GetSP() {
        // Because the value is constant, the runtosp recorded by RunTo always equals it. The
        // checkstack test in Update's HALT handling then always falls through, and a hit on the
        // run-to breakpoint always ends the run.
        return 1L;
    }

    /**
     * Program works only from READY, holding PROGRAMMING for the duration; the finally block
     * restores READY on success and on failure alike. A false result from ProgramTarget becomes a
     * DebugException. Outside READY the call returns without error.
     */
    @Override
    /**
     * Send a program command to the debugger with the given options
     */
    public void Program(PROGRAM_OPERATION op) throws DebugException {
        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Entering Program, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        if (state == STATE.READY) {
            SetState(STATE.PROGRAMMING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending program command to debugger");
            try {
                if (!dbgtool.ProgramTarget(op)) {
                    throw new DebugException("Failed to program the target device");
                }
            } catch (DebugException e) {
                throw e;
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
    }

    /**
     * Verify works in READING and returns false when not READY. A false result can therefore mean
     * the target was never checked, not only that it did not match.
     */
    @Override
    /**
     * Send a verify command to the debugger
     */
    public boolean Verify() throws DebugException {
        boolean ret = false;
        if (state == STATE.READY) {
            SetState(STATE.READING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending verify command to debugger");
            try {
                ret = dbgtool.VerifyTarget();
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
        return ret;
    }

    /**
     * Erase follows the same pattern as Program: PROGRAMMING only from READY, READY restored in
     * finally, and a false result from the tool turned into an exception.
     */
    @Override
    /**
     * Send an erase command to the debugger
     */
    public void Erase() throws DebugException {
        if (state == STATE.READY) {
            SetState(STATE.PROGRAMMING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending erase command to debugger");
            try {
                if (!dbgtool.EraseTarget()) {
                    throw new DebugException("Failed to erase the target device");
                }
            } catch (DebugException e) {
                throw e;
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
    }

    /**
     * BlankCheck follows the same pattern as Verify; false is returned both for a non-blank target
     * and when not READY.
     */
    @Override
    /**
     * Send a blank check command to the debugger
     */
    public boolean BlankCheck() throws DebugException {
        boolean ret = false;
        if (state == STATE.READY) {
            SetState(STATE.READING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending blank check command to debugger");
            try {
                ret = dbgtool.BlankCheckTarget();
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
        return ret;
    }

    /**
     * After a successful read, Upload lets ClearDebugBit force the debug fields in the uploaded
     * configuration bits. It returns 1 when ClearDebugBit reports a field it counts as cleared,
     * and 0 otherwise, including when not READY.
     */
    @Override
    /**
     * Send an upload request to the debugger
     */
    public int Upload() throws DebugException {
        int ret = 0;
        if (state == STATE.READY) {
            SetState(STATE.READING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending read target command to debugger");
            try {
                if (!dbgtool.ReadTarget()) {
                    throw new DebugException("Failed to read target device");
                }
                if (ClearDebugBit()) {
                    ret = 1;
                }
            } catch (DebugException e) {
                throw e;
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
        return ret;
    }

    /**
     * Upload without clearing debug bit - for internal use, for debug image save
     *
     * @throws DebugException
     */
    public void UploadRawDebugImage() throws DebugException {
        // Performs the same read as Upload but leaves the configuration bits exactly as read, so
        // the debug field keeps the target's value.
        if (state == STATE.READY) {
            SetState(STATE.READING);
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Sending read target command to debugger");
            try {
                if (!dbgtool.ReadTarget()) {
                    throw new DebugException("Failed to read target device");
                }
            } catch (DebugException e) {
                throw e;
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
    }

    /**
     * Send a request to hold the target in reset to the debugger
     */
    @Override
    public void HoldInReset() throws DebugException {
        // Acts only on a PROGRAMMER connection in READY; in any other case it returns without
        // error.
        if (connection == CONNECTION_TYPE.PROGRAMMER && state == STATE.READY) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Hold target in reset");
            try {
                dbgtool.HoldTargetInReset();
            } catch (Exception e) {
                throw new DebugException(e);
            }
        }
    }

    /**
     * send a request to release a target held in reset to the debugger
     */
    @Override
    public void ReleaseFromReset() throws DebugException {
        // Has the same guard as HoldInReset.
        if (connection == CONNECTION_TYPE.PROGRAMMER && state == STATE.READY) {
            MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Release held target from reset");
            try {
                dbgtool.ReleaseTargetFromReset();
            } catch (Exception e) {
                throw new DebugException(e);
            }
        }
    }

    @Override
    /**
     * Send a run self test command to the debugger
     */
    public void RunSelfTest() {
        // Calls the tool directly, with no state check.
        MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Running debug tool self tests");
        dbgtool.TestTool();
    }

    @Override
    /**
     * Send a stop watch query to the debugger
     */
    public Long GetStopwatchCount() {
        // Null when no tool is connected, which is distinct from a count of zero.
        Long RetVal = null;
        if (dbgtool != null) {
            RetVal = dbgtool.GetStopwatchValue();
        }
        return RetVal;
    }

    @Override
    public boolean SupportsDebugModeRead() {
        // Reports false when no tool is connected.
        if (dbgtool != null) {
            return dbgtool.SupportsDebugModeRead();
        }
        return false;
    }

    @Override
    public Collection<ProjectStatusInfo> GetProjectStatusInfo() {
        // Without a connection, GetProjectStatusInfo opens a QUICK connection just for this query
        // and closes it afterwards. An existing connection is used and left open. It returns null
        // if the temporary connection fails.
        boolean disconnect = false;
        Collection<ProjectStatusInfo> info = null;
        if (connection == null) {
            try {
                Connect(CONNECTION_TYPE.QUICK);
                disconnect = true;
            } catch (Exception e) {
                return null;
            }
        }
        info = dbgtool.GetProjectStatusInfo();
        if (disconnect) {
            Disconnect();
        }
        return info;
    }

    @Override
    public void Engage(Assembly assembly) {
        // Engage caches the translator, disassembler and register view from the assembly. The
        // flags alignreads and virtualmem are fixed here by subfamily, and every later memory
        // transfer and observer attach uses them.
        this.assembly = assembly;
        translator = assembly.getLookup().lookup(ITranslator.class);
        disasm = assembly.getLookup().lookup(DisAsm.class);
        sfrs = assembly.getLookup().lookup(RegisterViewProvider.class);
        if (sfrs != null) {
            // Register definitions are initialized before NVMCON is looked up by name. A device
            // without that register leaves NVMCON null, which turns off active-partition tracking.
            sfrs.getInitializedRegisters(false);
            try {
                NVMCON = sfrs.resolve("NVMCON");
            } catch (RegisterViewException ex) {
                NVMCON = null;
            }
        }
        FamilyDefinitions.SubFamily sub = assembly.GetDevice().getSubFamily();
        alignreads = (sub == FamilyDefinitions.SubFamily.DSPIC33LIGHT || sub == FamilyDefinitions.SubFamily.PIC24EP);
        virtualmem = (sub == FamilyDefinitions.SubFamily.PIC32MZ || sub == FamilyDefinitions.SubFamily.MEC);
    }

    /**
     * Dismiss runs Disconnect first because it still needs assembly and the tool; the cached
     * references are cleared only after that.
     */
    @Override
    public void Dismiss() {
        //Ensure we have disconnected
        Disconnect();
        //Dump our references
        translator = null;
        disasm = null;
        assembly = null;
        sfrs = null;
        NVMCON = null;
    }

    /*************************************************************************
    / Observable implementation for DebuggerEvents
     */
    private List<Observer> observers = new CopyOnWriteArrayList<Observer>();
    /**
     * Set by Engage and cleared by Dismiss. Nearly every method reads it, so the debugger must be
     * engaged before use.
     */
    private Assembly assembly;

    @Override
    public boolean Attach(Observer who, Object what) {
        return observers.add(who);
    }

    @Override
    public boolean Detach(Observer who, Object what) {
        return observers.remove(who);
    }

    @Override
    public void Notify(Object what) {
        // Delivery is synchronous on the calling thread, which may be a run or step-over worker
        // thread.
        for (Observer o : observers) {
            o.Update(what);
        }
    }

    /*************************************************************************
    / Observer implementation for DebugEvents
     */
    @Override
    public void Update(Object what) {
        // Update handles three kinds of input: raw tool events, memory events and comm events.
        // Anything else is ignored.
        ControlPointMediator cpm = null;
        // Tool events arrive as bare ToolEvent.EVENTS values. Where they are passed on, they are
        // wrapped in new ToolEvent objects.
        if (what instanceof ToolEvent.EVENTS) {
            switch ((ToolEvent.EVENTS) what) {
                // The RUNNING state is set here, not in Run. The control point mediator is told
                // the tool is running before observers get RUN.
                case RUN:
                    SetState(STATE.RUNNING);
                    MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Debugger is running");
                    cpm = assembly.getLookup().lookup(ControlPointMediator.class);
                    if (cpm != null) {
                        cpm.setToolState(ControlPointMediator.ToolState.RUNNING);
                    }
                    Notify(RUN_EVENT);
                    break;
                case HALT:
                    MPLABLogger.mplog.log(Level.FINE, "MCDebugger: Debugger halted");
                    // HALT is handled only in RUNNING or HALTING. Reports that arrive in any other
                    // state, such as STEPPING, are dropped without being passed on.
                    if (state == STATE.RUNNING || state == STATE.HALTING) {
                        long pc = UpdatePC();
                        if (pausecount == 0) {
                            SetState(STATE.READY);
                            if (runtobp != null) {
                                // A stop at the run-to address with stack checking on and a
                                // different stack marker resumes running with the breakpoint kept.
                                // The return also skips the HALT notification.
                                if (runtobp.getBreakAddress() == pc
                                    && checkstack && runtosp != GetSP()) {
                                    Run();
                                    return;
                                }
                                // Otherwise the temporary breakpoint is deleted whether or not it
                                // caused the stop; a user breakpoint hit first also discards it.
                                ClearBreakpoint(runtobp);
                                runtobp = null;
                                // Step-over resumes only when the PC after the call still maps to
                                // the remembered file and line. The remembered pair is cleared
                                // either way, so at most one resume happens per call.
                                if (stepoverfile != null && stepoverline > 0) {
                                    ISourceLine sline = GetSourceLine(pc);
                                    if (sline != null && sline.Line() == stepoverline
                                        && sline.File().equals(stepoverfile)) {
                                        try {
                                            StepOver(stepoverfile, stepoverline, pc);
                                        } catch (Exception e) {
                                            //ignore failures of the resumed step over
                                        }
                                    }
                                    stepoverfile = null;
                                    stepoverline = -1;
                                }
                            }
                            // The mediator is told the tool is halted, and memory is marked out of
                            // sync, before HALT_EVENT goes out.
                            cpm = assembly.getLookup().lookup(ControlPointMediator.class);
                            if (cpm != null) {
                                cpm.setToolState(ControlPointMediator.ToolState.HALTED);
                            }
                            NotifyMemoryChange();
                        }
                        Notify(HALT_EVENT);
                    }
                    break;
                case KILL:
                    // Only the reference is dropped; no control point is deleted here. The
                    // step-over memory is cleared as well, and the state goes straight to READY.
                    runtobp = null;
                    stepoverfile = null;
                    stepoverline = -1;
                    SetState(STATE.READY);
                    Notify(new ToolEvent((ToolEvent.EVENTS) what));
                    break;
                case DISCONNECT:
                    // A DISCONNECT from the tool triggers a full Disconnect, which also releases
                    // the comm tool.
                    Disconnect();
                    break;
                // Program start, upload start and upload done are absorbed and not passed on.
                // PROGRAM_DONE re-reads the active partition, and every other event reaches
                // observers through the default branch.
                case PROGRAM_START:
                case UPLOAD_START:
                case UPLOAD_DONE:
                    break;
                case PROGRAM_DONE:
                    UpdateActivePartition();
                    break;
                default:
                    Notify(new ToolEvent((ToolEvent.EVENTS) what));
            }
        } else if (what instanceof MemoryEvent && (state == STATE.READY || state == STATE.ANIMATING)) {
            MemoryEvent e = (MemoryEvent) what;
            switch (e.EventType()) {
                case REFRESH_REQUESTED:
                    MPLABLogger.mplog.log(Level.FINER, "MCDebugger: Received request to read in target memory");
                    ReadTargetMemory(e.Memory(), e.AffectedAddresses());
                    break;
                case MEMORY_CHANGED:
                    // Only changes whose originator is set and is not dbgtool are written to the
                    // target. Changes with no originator, or made by the tool, are not echoed
                    // back.
                    if (e.Originator() != null) {
                        //not from me so I am writing to target
                        if (e.Originator() != dbgtool) {
                            MPLABLogger.mplog.log(Level.FINER, "MCDebugger: Received request to write to target memory");
                            WriteTargetMemory(e.Memory(), e.AffectedAddresses());
                        }
                    }
                    // Any change to configuration memory, whoever made it, re-evaluates partition
                    // mode.
                    if (GetMemoryType(e.Memory()) == MDBDebugTool.MEMTYPE.CONFIG_MEMORY) {
                        UpdatePartitionMode(e.Memory());
                    }
                    break;
            }
        } else if (what instanceof MPLABCommEvent) {
            MPLABCommEvent e = (MPLABCommEvent) what;
            // Events for other comm tools are ignored. These two cases change only toolcnctd and
            // pass the event on; the state is left as it is.
            if (e.Tool == comtool) {
                switch (e.EventType) {
                    case 0:
                        //communication tool disconnected
                        toolcnctd = false;
                        Notify(new ToolEvent(ToolEvent.EVENTS.DISCONNECTED));
                        break;
                    case 1:
                        //communication tool connected
                        toolcnctd = true;
                        Notify(new ToolEvent(ToolEvent.EVENTS.CONNECTED));
                        break;
                }
            }
        }
    }

    /**
     * Null while disconnected; Connect sets it and Disconnect clears it.
     */
    private MDBDebugTool dbgtool = null;
    /**
     * Null for simulators and after ReleaseMPLABCommTool.
     */
    private MPLABCommTool comtool = null;
    /**
     * Provider index of comtool, or -1 when none is held. ReleaseTool receives the same index that
     * GetTool used.
     */
    private int tooldex = -1;
    /**
     * Volatile because worker threads and event callbacks read it without a lock. All writes go
     * through SetState.
     */
    private volatile STATE state = STATE.DISCONNECTED;
    /**
     * Null while disconnected. GetProjectStatusInfo uses null to decide whether to open a
     * temporary connection.
     */
    private CONNECTION_TYPE connection;
    private boolean toolcnctd = false;
    /**
     * Monitor for state changes: SetState calls notifyAll on it, and Disconnect and Suspend wait
     * on it for READY.
     */
    private final Object statechange = new Object();
    private ITranslator translator = null;
    private DisAsm disasm = null;
    /**
     * Cached program counter, with bit 0 cleared on family code 32.
     */
    private long _pc = 0L;
    private long _prevpc = Long.MAX_VALUE;

    /**
     * Get an MPLABCommTool from the Lookup tree
     *
     * @param id is the device identifier
     * @return found tool
     */
    private MPLABCommTool GetMPLABCommTool(String id) {
        MPLABCommTool tool = null;
        // GetMPLABCommTool refreshes the provider's tool list with a filter, finds the index for
        // id and fetches that tool. This debugger attaches to the provider only when a tool is
        // found, and that attachment is how comm events reach Update.
        MPLABCommProviderInterface pvd = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if (pvd != null) {
            pvd.GetCurrentToolList(null, "MPLABComm-USB(04D8),ThirdParty()", null, null);
            tooldex = pvd.GetToolIndex(0, id);
            tool = pvd.GetTool(tooldex);
            if (tool != null) {
                pvd.Attach(this, null);
            }
        }
        return tool;
    }

    /**
     * Release an MLABCommTool back to the Lookup tree
     *
     * @param tool is the comm tool to release
     */
    private void ReleaseMPLABCommTool(MPLABCommTool tool) {
        // ReleaseMPLABCommTool detaches from the provider, returns the tool under its stored index
        // and resets both fields. It does nothing when the tool or the provider is missing.
        MPLABCommProviderInterface pvd = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if (pvd != null && tool != null) {
            pvd.Detach(this, null);
            pvd.ReleaseTool(tooldex, tool);
            tooldex = -1;
            comtool = null;
        }
    }

    /**
     * Set by RunTo. When true, a hit on the run-to breakpoint only ends the run if the stack
     * marker matches.
     */
    private boolean checkstack;
    /**
     * Stack marker recorded by RunTo from GetSP and compared again at the breakpoint.
     */
    private long runtosp;
    /**
     * At most one temporary run-to breakpoint. It is deleted on halt and on run failure, and
     * dropped on KILL.
     */
    private WritableControlPoint runtobp = null;
    /**
     * Together with stepoverline, remembers the line being stepped over while RunTo crosses a
     * call. Null or a line of 0 or less means no step-over is pending.
     */
    private String stepoverfile = null;
    private long stepoverline = -1;
    /**
     * Guards changes to pausecount in Pause and Continue.
     */
    private final Object pauselock = new Object();
    private int pausecount = 0;
    /**
     * When true, file register transfers are widened to an even start address and an even length.
     */
    private boolean alignreads;
    /**
     * Chooses the virtual or the physical memory view for observer attach, reads and writes.
     */
    private boolean virtualmem;
    /**
     * Set by UpdatePartitionMode; while false, UpdateActivePartition does nothing.
     */
    private boolean multipart = false;
    /**
     * 1 or 2 once read. It is reset to 0 so that the next UpdateActivePartition always pushes a
     * partition.
     */
    private int activepart;
    private RegisterViewProvider sfrs;
    /**
     * Null when the device has no NVMCON register.
     */
    private SFRegister NVMCON;

    /**
     * Attach to all the relevant memories for update purposes
     */
    private void AttachToMemories() {
        // Simulators get no data-memory observers. Other tools observe file registers, peripheral
        // memory, NMMR and stack on the view chosen by virtualmem. Configuration bits are observed
        // on the virtual view whenever the device has a partition ID map, so MEMORY_CHANGED there
        // can re-evaluate partition mode.
        if (!assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
            if (virtualmem) {
                MemoryModel mem = assembly.getLookup().lookup(FileRegisters.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Attach(this, null);
                }
                mem = assembly.getLookup().lookup(PeripheralMemory.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Attach(this, null);
                }
                mem = assembly.getLookup().lookup(NMMR.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Attach(this, null);
                }
                mem = assembly.getLookup().lookup(Stack.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Attach(this, null);
                }
            } else {
                MemoryModel mem = assembly.getLookup().lookup(FileRegisters.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Attach(this, null);
                }
                mem = assembly.getLookup().lookup(PeripheralMemory.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Attach(this, null);
                }
                mem = assembly.getLookup().lookup(NMMR.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Attach(this, null);
                }
                mem = assembly.getLookup().lookup(Stack.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Attach(this, null);
                }
            }
        }
        if (!assembly.GetDevice().getIDOntoPartition().isEmpty()) {
            MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
            if (mem != null) {
                mem.GetVirtualMemory().Attach(this, null);
            }
        }
    }

    /**
     * Detach from all the relevant memories for update purposes
     */
    private void DetachFromMemories() {
        // Mirrors AttachToMemories with the same view choices. virtualmem is fixed at Engage, so
        // the same views are detached that were attached.
        if (!assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
            if (virtualmem) {
                MemoryModel mem = assembly.getLookup().lookup(FileRegisters.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Detach(this, null);
                }
                mem = assembly.getLookup().lookup(PeripheralMemory.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Detach(this, null);
                }
                mem = assembly.getLookup().lookup(NMMR.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Detach(this, null);
                }
                mem = assembly.getLookup().lookup(Stack.class);
                if (mem != null) {
                    mem.GetVirtualMemory().Detach(this, null);
                }
            } else {
                MemoryModel mem = assembly.getLookup().lookup(FileRegisters.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Detach(this, null);
                }
                mem = assembly.getLookup().lookup(PeripheralMemory.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Detach(this, null);
                }
                mem = assembly.getLookup().lookup(NMMR.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Detach(this, null);
                }
                mem = assembly.getLookup().lookup(Stack.class);
                if (mem != null) {
                    mem.GetPhysicalMemory().Detach(this, null);
                }
            }
        }
        if (!assembly.GetDevice().getIDOntoPartition().isEmpty()) {
            MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
            if (mem != null) {
                mem.GetVirtualMemory().Detach(this, null);
            }
        }
    }

    /**
     * Read the target memory into the given memory
     */
    private void ReadTargetMemory(MemoryModel memory, Collection<MemoryRange> ranges) {
        // ReadTargetMemory holds READING for the whole transfer and always returns to READY, even
        // after a failure, which is only logged. One MEMORY_CHANGED is sent after all ranges are
        // written.
        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: ReadTargetMemory, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        SetState(STATE.READING);
        try {
            byte[] data = null;
            long eds = 0L;
            boolean align = alignreads && (GetMemoryType(memory) == MDBDebugTool.MEMTYPE.FILE_REGISTERS);
            if (GetMemoryType(memory) == MDBDebugTool.MEMTYPE.FILE_REGISTERS) {
                xPIC pic = assembly.GetDevice();
                // eds is the start of the EDS window, and only for file registers on devices that
                // have one. Otherwise it stays 0, and the split below never runs for non-negative
                // addresses.
                if (pic.hasEDS()) {
                    Pair<Long, Long> r = pic.getEDSWindowRange();
                    eds = r.first;
                }
            }
            for (MemoryRange r : ranges) {
                long addr = r.Address();
                long size = r.Size();
                // For example, addr 0x801 with size 3 becomes addr 0x800 with size 4, and addr
                // 0x800 with size 5 becomes size 6.
                if (align) {
                    if (addr % 2L != 0) {
                        --addr;
                        ++size;
                    }
                    if (size % 2L != 0) {
                        ++size;
                    }
                }
                // One buffer is reused for every range and is replaced only when it is too small.
                // The int cast limits a single range to the int range.
                if (data == null || data.length < size) {
                    data = new byte[(int) size];
                }
                // A range that crosses the EDS window start is read in two parts. For example,
                // with addr 0x7FF0, size 32, and word size and increment both 2, the end is
                // 0x8010. The window at 0x8000 lies inside, so s = 2*0x10/2 = 16 bytes are read
                // from 0x7FF0, then the remaining 16 from 0x8000.
                if (eds > addr && eds < (addr + size * r.WordIncrement() / r.WordSize())) {
                    long s = r.WordSize() * (eds - addr) / r.WordIncrement();
                    dbgtool.ReadTargetMemory(GetMemoryType(memory), addr, s, data);
                    if (virtualmem) {
                        memory.GetVirtualMemory().Write(addr, s, data);
                    } else {
                        memory.GetPhysicalMemory().Write(addr, s, data);
                    }
                    size -= s;
                    addr = eds;
                }
                dbgtool.ReadTargetMemory(GetMemoryType(memory), addr, size, data);
                if (virtualmem) {
                    memory.GetVirtualMemory().Write(addr, size, data);
                } else {
                    memory.GetPhysicalMemory().Write(addr, size, data);
                }
            }
            // The change is announced once, after every range has been stored.
            if (virtualmem) {
                memory.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
            } else {
                memory.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
            }
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: Failed request to read target memory");
        }
        SetState(STATE.READY);
    }

    /**
     * Write many regions of emulated memory to the target hardware
     *
     * @param memory the memory holding the data to write
     * @param ranges the regions to write
     */
    private void WriteTargetMemory(MemoryModel memory, Collection<MemoryRange> ranges) {
        // WriteTargetMemory mirrors ReadTargetMemory: the same alignment and EDS split, but it
        // copies from the memory model into the buffer and then to the tool. It leaves the state
        // untouched and only logs failures.
        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: WriteTargetMemory, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        try {
            byte[] data = null;
            long eds = 0L;
            boolean align = alignreads && (GetMemoryType(memory) == MDBDebugTool.MEMTYPE.FILE_REGISTERS);
            if (GetMemoryType(memory) == MDBDebugTool.MEMTYPE.FILE_REGISTERS) {
                xPIC pic = assembly.GetDevice();
                if (pic.hasEDS()) {
                    Pair<Long, Long> r = pic.getEDSWindowRange();
                    eds = r.first;
                }
            }
            for (MemoryRange r : ranges) {
                long addr = r.Address();
                long size = r.Size();
                if (align) {
                    if (addr % 2L != 0) {
                        --addr;
                        ++size;
                    }
                    if (size % 2L != 0) {
                        ++size;
                    }
                }
                if (data == null || data.length < size) {
                    data = new byte[(int) size];
                }
                if (eds > addr && eds < (addr + size * r.WordIncrement() / r.WordSize())) {
                    long s = r.WordSize() * (eds - addr) / r.WordIncrement();
                    if (virtualmem) {
                        memory.GetVirtualMemory().Read(addr, s, data);
                    } else {
                        memory.GetPhysicalMemory().Read(addr, s, data);
                    }
                    dbgtool.WriteTargetMemory(GetMemoryType(memory), addr, s, data);
                    size -= s;
                    addr = eds;
                }
                if (virtualmem) {
                    memory.GetVirtualMemory().Read(addr, size, data);
                } else {
                    memory.GetPhysicalMemory().Read(addr, size, data);
                }
                dbgtool.WriteTargetMemory(GetMemoryType(memory), addr, size, data);
            }
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: Failed request to write to target memory");
        }
    }

    /**
     * Refresh all the memories after the device has been halted
     */
    private void NotifyMemoryChange() {
        // The active partition is updated first, so program and configuration views have switched
        // before observers refresh. Simulators skip the OUT_OF_SYNCH marks. Other tools always
        // mark the virtual views, whatever virtualmem says.
        UpdateActivePartition();
        if (!assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
            MemoryModel mem = assembly.getLookup().lookup(FileRegisters.class);
            if (mem != null) {
                mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
            }
            mem = assembly.getLookup().lookup(PeripheralMemory.class);
            if (mem != null) {
                mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
            }
            mem = assembly.getLookup().lookup(NMMR.class);
            if (mem != null) {
                mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
            }
            mem = assembly.getLookup().lookup(Stack.class);
            if (mem != null) {
                mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
            }
        }
    }

    /**
     * Maintain the debugger state and wakeup any waiting threads
     */
    private void SetState(STATE newstate) {
        MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Entering SetState, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        // A call with the current state does nothing, so waiters on statechange are woken only by
        // real transitions.
        if (newstate != state) {
            synchronized (statechange) {
                MPLABLogger.mplog.log(Level.FINEST, String.format("MCDebugger: Changing state to %d", newstate.ordinal()));
                state = newstate;
                statechange.notifyAll();
            }
        }
    }

    /**
     * UpdatePC fetches the current program counter
     */
    private long UpdatePC() {
        // If the tool query fails, the cached values stay as they were.
        try {
            _pc = dbgtool.GetPC();
            _prevpc = dbgtool.GetPreviousPC();
        } catch (Exception e) {
        }
        //Clear the low bit to PC
        if (assembly.GetDevice().getFamilyCode() == 32) {
            _pc = _pc & 0xfffffffeL;
        }
        return _pc;
    }

    private void UpdatePartitionMode(MemoryModel mem) {
        // UpdatePartitionMode scans the DCRs for the first field named BTMODE, reads that DCR's
        // word from the virtual configuration memory and stops. A device without BTMODE leaves
        // multipart unchanged.
        if (mem != null) {
            xPIC pic = assembly.GetDevice();
            for (Map.Entry<Long, Node> e : pic.getAddrOntoDCR().entrySet()) {
                DCR dcr = new DCR(e.getValue());
                for (Map.Entry<Long, Node> f : dcr.getPlaceOntoField().entrySet()) {
                    Field field = new Field(f.getValue());
                    String fname = field.getName();
                    if (fname.equalsIgnoreCase("BTMODE")) {
                        long aval = mem.GetVirtualMemory().ReadWord(e.getKey());
                        // The field mask is shifted to the field's bit place. For example, mask
                        // 0x3 at place 4 gives 0x30. A word of 0x20 gives 0x20 XOR 0x30 = 0x10, so
                        // multipart is true; a word of 0x30 gives 0, so it is false.
                        Long fmask = field.getMask() << f.getKey().intValue();
                        // Multi-partition mode is assumed whenever the BTMODE field bits of the
                        // word differ from the shifted BTMODE mask. activepart is
                        // reset to 0 so that the next UpdateActivePartition always reloads the
                        // partition.
                        multipart = ((aval & fmask.longValue()) ^ fmask.longValue()) != 0L;
                        if (multipart) {
                            activepart = 0;
                        }
                        return;
                    }
                }
            }
        }
    }

    private void UpdateActivePartition() {
        // UpdateActivePartition reads NVMCON fresh from the target. Bit 10 (1024) set gives
        // partition 2, clear gives 1; for example, 0x0400 gives 2 and 0x0000 gives 1. Only a
        // change is pushed to the Loader and to the program and configuration memories. Exceptions
        // are swallowed.
        if (multipart && sfrs != null && NVMCON != null) {
            int P2ACTIV = 1024;
            try {
                sfrs.readSFRValue(NVMCON, true);
                int ap = (int) NVMCON.getCurrentValue() & P2ACTIV;
                ap = ap > 0 ? 2 : 1;
                if (ap != activepart) {
                    activepart = ap;
                    Loader ld = assembly.getLookup().lookup(Loader.class);
                    ld.SetActivePartition(activepart);
                    MultiPartition mp = (MultiPartition) assembly.getLookup().lookup(ProgramMemory.class);
                    if (mp != null) {
                        mp.SetActivePartition(activepart);
                    }
                    mp = (MultiPartition) assembly.getLookup().lookup(ConfigurationBits.class);
                    if (mp != null) {
                        mp.SetActivePartition(activepart);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Get memory type from class type
     *
     * @param memory
     */
    MDBDebugTool.MEMTYPE GetMemoryType(MemoryModel memory) {
        // GetMemoryType returns null for any memory model not listed here, and callers pass that
        // result on to the tool.
        MDBDebugTool.MEMTYPE type = null;
        if (memory instanceof FileRegisters) {
            type = MDBDebugTool.MEMTYPE.FILE_REGISTERS;
        } else if (memory instanceof ProgramMemory) {
            type = MDBDebugTool.MEMTYPE.PROGRAM_MEMORY;
        } else if (memory instanceof PeripheralMemory) {
            type = MDBDebugTool.MEMTYPE.PERIPHERAL_MEMORY;
        } else if (memory instanceof NMMR) {
            type = MDBDebugTool.MEMTYPE.NMMR;
        } else if (memory instanceof ConfigurationBits) {
            type = MDBDebugTool.MEMTYPE.CONFIG_MEMORY;
        } else if (memory instanceof Stack) {
            type = MDBDebugTool.MEMTYPE.STACK_MEMORY;
        }
        return type;
    }

    ISourceLine GetSourceLine(long pc) {
        // GetSourceLine takes the first line the translator gives for pc, with the same true flag
        // that Step uses. It returns null when there are no lines or the translator throws.
        ISourceLine sline = null;
        try {
            Collection<ISourceLine> slines = translator.sourceLinesFromAddress(pc, true).result;
            if (slines != null && !slines.isEmpty()) {
                sline = slines.iterator().next();
            }
        } catch (TranslatorException ex) {
            MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc), ex);
        }
        return sline;
    }

    Collection<ISourceLine> GetSourceLines(long pc) {
        // GetSourceLines passes false where GetSourceLine passes true and returns the whole
        // collection, or null on a translator error.
        Collection<ISourceLine> slines = null;
        try {
            slines = translator.sourceLinesFromAddress(pc, false).result;
        } catch (TranslatorException ex) {
            MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc), ex);
        }
        return slines;
    }

    private WritableControlPoint SetBreakpoint(long address) {
        // SetBreakpoint creates a control point only when the store reports a free program control
        // point. The point is set up as an enabled PROGRAM break at address and committed. A
        // warning is logged whenever nothing is returned.
        WritableControlPoint cp = null;
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if (cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if (cpts != null && cpts.getNumberAvailableProgramControlPoints() > 0) {
                try {
                    cp = cpts.getNewControlPoint();
                    cp.setBreakType(ControlPoint.BreakType.PROGRAM);
                    cp.setBreakAddress(address);
                    cp.setEnabled(true);
                    cpm.commitAndReleaseWritableControlPointStore(cpts);
                    MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Set temporary breakpoint at 0x%X", address));
                } catch (Exception e) {
                    MPLABLogger.mplog.log(Level.WARNING, "MCDebugger: Could not create a breakpoint", e);
                }
            }
        }
        if (cp == null) {
            MPLABLogger.mplog.log(Level.WARNING, String.format("MCDebugger: Failed to set temporary breakpoint at 0x%X", address));
        }
        return cp;
    }

    private void ClearBreakpoint(WritableControlPoint cp) {
        // ClearBreakpoint deletes cp and commits the store. It does nothing when the mediator or
        // the store is missing.
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if (cpm != null) {
            WritableControlPointStore cpts = cpm.getWritableControlPointStore();
            if (cpts != null) {
                cpts.deleteControlPoint(cp);
                cpm.commitAndReleaseWritableControlPointStore(cpts);
                MPLABLogger.mplog.log(Level.FINE, String.format("MCDebugger: Cleared temporary breakpoint at 0x%X", cp.getBreakAddress()));
            }
        }
    }

    private boolean IsBreakpointAvailable() {
        // IsBreakpointAvailable asks the read-only store whether one more simple program
        // breakpoint may be added, and is false without a mediator.
        boolean ret = false;
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if (cpm != null) {
            ControlPointStore cps = cpm.getControlPointStore();
            if (cps != null) {
                ret = cps.isOKToAddSimpleProgramControlPoint();
            }
        }
        return ret;
    }

    private boolean IsBreakpointAt(final long address) {
        // IsBreakpointAt is true when any enabled PROGRAM control point sits exactly at address.
        boolean ret = false;
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        if (cpm != null) {
            ControlPointStore cps = cpm.getControlPointStore();
            if (cps != null) {
                ret = !cps.query(
                        new ControlPointQuery() {
                            public boolean filter(ControlPoint cp) {
                                return cp.getEnabled() && cp.getBreakType() == ControlPoint.BreakType.PROGRAM && cp.getBreakAddress() == address;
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
        // 500,000,000 ns is half a second.
        int stepTime_ns = 500000000;
        return stepTime_ns;
    }

    private boolean ClearDebugBit() {
        // For each DCR, ClearDebugBit finds the first field named BKBUG, BACKBUG, DEBUG or FDEBUG,
        // sets all its bits in the uploaded word and writes the word back. It returns true if any
        // such field read 0 or 2 first. For example, mask 1 at place 7 gives 0x80; a word of 0x7F
        // reads 0, so the result is true and 0xFF is written.
        boolean cleared = false;
        MemoryModel mem = assembly.getLookup().lookup(ConfigurationBits.class);
        if (mem != null) {
            PIC device = assembly.GetDevice();
            for (Map.Entry<Long, Node> e : device.getAddrOntoDCR().entrySet()) {
                DCR dcr = new DCR(e.getValue());
                for (Map.Entry<Long, Node> f : dcr.getPlaceOntoField().entrySet()) {
                    Field field = new Field(f.getValue());
                    String fname = field.getName();
                    if (fname.equalsIgnoreCase("BKBUG") || fname.equalsIgnoreCase("BACKBUG")
                            || fname.equalsIgnoreCase("DEBUG") || fname.equalsIgnoreCase("FDEBUG")) {
                        long aval = mem.GetVirtualMemory().ReadWord(e.getKey());
                        Long fmask = field.getMask() << f.getKey().intValue();
                        if ((aval & fmask) == 0 || (aval & fmask) == 2) {
                            cleared = true;
                        }
                        aval |= fmask;
                        mem.GetVirtualMemory().WriteWord(e.getKey(), aval);
                        // The break leaves only the field loop, so every DCR is still examined.
                        break;
                    }
                }
            }
        }
        return cleared;
    }
    /**
     * These single instances are reused for every RUN and HALT notification, so observers receive
     * the same object each time.
     */
    private ToolEvent RUN_EVENT = new ToolEvent(ToolEvent.EVENTS.RUN);
    private ToolEvent HALT_EVENT = new ToolEvent(ToolEvent.EVENTS.HALT);
}
