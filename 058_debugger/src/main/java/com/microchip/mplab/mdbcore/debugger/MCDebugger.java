/*
 * Coordinates a hardware or simulator debug session. Connect finds the comm link and the tool
 * driver named by the assembly; after that, each run, step, halt, program or memory request is
 * checked against the STATE field and passed to that driver. Every state change goes through
 * SetState under the statechange monitor, whose notifyAll wakes Disconnect, Suspend and
 * waitForStateUpdate. The driver reports back through Update, which turns RUN and HALT events into
 * state changes, temporary-breakpoint cleanup, step-over continuation and a PC refresh, and then
 * Notify rebroadcasts them with script observers first. Memory models send refresh and change
 * requests through the same Update, which routes them to target reads and writes backed by a
 * per-model cache of ranges read since the last RUN or HALT; Engage must supply the assembly
 * before Connect, and Dismiss disconnects and drops it.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Bitfield;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.ipc.spi.ToolReservedByExternalProcess;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.codecorrelation.bridge.DataPollingService;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.PtgDetails;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ScriptMediator;
import com.microchip.mplab.mdbcore.debugger.internal.AbstractOptionsBase;
import com.microchip.mplab.mdbcore.debugger.internal.Debugger2;
import com.microchip.mplab.mdbcore.debugger.internal.MDBDebugTool2;
import com.microchip.mplab.mdbcore.debugger.internal.TemporaryControlPoint;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.loader.MCLoader;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.RunningTargetSupport;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolBrowser;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackFrame;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.translator.interfaces.MultiPartitionSupport;
import com.microchip.mplab.mdbcore.translator.interfaces.TranslatorExtension;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.PrioritySubject;
import com.microchip.mplab.util.observers.Subject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.OperationNotSupportedException;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Debugger abstractions.
 */
@ServiceProviders({
    // Registers this class in the global lookup under two service interfaces, Debugger and
    // MDBDebugger, so callers asking for either one can obtain it.
    @ServiceProvider(service = Debugger.class),
    @ServiceProvider(service = MDBDebugger.class)
})
public class MCDebugger implements MDBDebugger, Debugger2, Party, Observer {

    // Upper bound on FastStep calls in one StepIn over a source line. If the line has not changed
    // after 200 single steps, StepIn stops anyway and reports a halt at wherever the PC landed.
    private final int MAXSTEPS = 200;

    // Max call instruction read ahead count (accounts for skipped dispatch call opcodes)
    private final int MAX_CALL_INSTRUCT_READ_AHEAD_COUNT = 20;

    // Created the first time NotifyMemoryChange runs on hardware with a nonzero delay. Later calls
    // reschedule this same task instead of posting new ones, so a burst of halts produces one
    // delayed memory resync.
    private RequestProcessor.Task NotifyMemoryTask = null;
    // Held by the delayed notify task while it broadcasts the memory resync, so two runs of that
    // task never interleave their OUT_OF_SYNCH broadcasts.
    private final Object NotifyMemory = new Object();
    // Serializes ReadTargetMemoryExplicit and ReadTargetMemory. Each saves the current state,
    // switches to READING and restores the saved state afterwards, so an overlapping read could
    // otherwise restore READING as if it were the idle state.
    private final Object readTargetMemSync = new Object();
    // Serializes WriteTargetMemory calls. Reads use a separate lock, so a read and a write may
    // still run at the same time.
    private final Object writeTargetMemSync = new Object();

    private static MPLABLogger logger;

    static {
        logger = MPLABLogger.getLogger(MCDebugger.class.getCanonicalName());
    }

    // Session state machine. READY is the idle state that most commands require. RUNNING, STEPPING
    // and HALTING track execution. PROGRAMMING and READING are set only for the length of a tool
    // operation, and SUSPENDED is left through Connect. PRE_PROGRAM and DISCONNECTING are never
    // stored in the state field here; they are only sent to script observers.
    public enum STATE {
        DISCONNECTED, CONNECTING, READY, HALTING, RUNNING, STEPPING, ANIMATING, PROGRAMMING, READING, SUSPENDED, PRE_PROGRAM, DISCONNECTING
    }

    // Set when a halt is requested (SetState to HALTING, Halt while READY, Pause) and cleared once
    // non-script observers have received a HALT in Notify. While it is true, Notify does not
    // honour RESUME_EXECUTION or SCRIPT_NOTIFICATION requests, so a script cannot restart or hide
    // a halt that was asked for.
    private boolean debuggerIsHalting = false;

    // Copy-on-write lists let Notify iterate while an observer attaches or detaches from inside
    // its own Update callback, without a ConcurrentModificationException.
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    // ScriptMediator observers are kept apart from the others so that Notify can send them every
    // event first and translate disconnect events into STATE values for them.
    private final List<Observer> scriptObservers = new CopyOnWriteArrayList<>();

    // Filled only by getRAMComponentRanges when the device uses virtual addressing. While it is
    // empty, RAM component base addresses are used untranslated.
    Optional<VATT> vatt = Optional.empty();

    private Assembly assembly;

    // Cached in Engage. is32bitArchitecture and the on-demand symbol checks read it without going
    // back to the assembly.
    private Family deviceFamily = Family.UNKNOWN;
    private long progWordSize = 0L;

    // Tool driver found by Connect in the assembly lookup; null while disconnected. Most commands
    // dereference it without a null check, so they rely on a prior successful Connect.
    private MDBDebugTool dbgtool = null;
    // Same object as dbgtool when the driver also implements MDBDebugTool2, otherwise null. The
    // optional features (device ID, manifest, polling, PTG, runtime properties) test this field
    // and degrade to empty results.
    private MDBDebugTool2 dbgtool2 = null;

    // Hardware communication handle. It stays null for the simulator flavor and when the
    // gen4.test.interfaces property is true, and ReleaseMPLABCommTool then does nothing.
    private MPLABCommTool comtool = null;
    // Provider index of the acquired comm tool, needed again when releasing it. It is reset to -1
    // on release.
    private int tooldex = -1;
    // Volatile so that unsynchronized checks such as the READY guards see the latest value. Every
    // write goes through SetState, which also wakes threads waiting on statechange.
    private volatile STATE state = STATE.DISCONNECTED;
    // Null while disconnected. GetProjectStatusInfo relies on null to decide whether it must open
    // and close a temporary QUICK connection.
    private CONNECTION_TYPE connection;
    // Set by Connect and cleared by Disconnect. Comm provider events for this tool can also flip
    // it in Update without any state change.
    private boolean toolcnctd = false;
    // Guards against a second attach to the RAM memory models, which would register this observer
    // twice for the same ranges.
    private boolean ramMemoryListenerAttachState = false;

    // Monitor for state changes. SetState calls notifyAll on it, and Disconnect, Suspend and
    // waitForStateUpdate wait on it.
    private final Object statechange = new Object();
    // Looked up in Engage. Used for source lines, call frames, symbols and partition updates, and
    // released on disconnect.
    private TranslatorExtension translatorExt = null;
    private DisAsm disasm = null;
    // Last PC read from the tool and aligned by CheckEvenAddress. GetPC returns this cached copy,
    // so it is only as fresh as the last UpdatePC.
    private long _pc = 0;
    // Starts at Long.MAX_VALUE so that GetPreviousPC is clearly not a real address until the first
    // UpdatePC.
    private long _prevpc = Long.MAX_VALUE;
    // Set by RunTo. When true, a halt on the temporary breakpoint resumes running if the stack
    // pointer differs from runtosp instead of completing the RunTo.
    private boolean checkstack;
    private long runtosp;
    // Temporary breakpoint of the current RunTo. It is cleared when the matching HALT arrives,
    // when Run fails, and on KILL, so a stale one is never left in the control point store.
    private TemporaryControlPoint runtobp = null;
    // Source position of a StepOver that ran past a call. The HALT handler uses it to check
    // whether the PC is still on that line and, if so, keeps stepping over; a line of -1 with a
    // null file means no pending step over.
    private String stepoverfile = null;
    private long stepoverline = -1;

    // Guards pausecount in Pause and Continue so that a Continue racing a Pause cannot both see
    // zero and issue Run.
    private final Object pauselock = new Object();
    // Nesting count of Pause calls. Run and RunTo do nothing while it is above zero, and a HALT
    // that arrives then skips breakpoint and state handling.
    private int pausecount = 0;
    // The thread of the last Run, in the tool's RunTarget; Disconnect waits for it to end.
    private volatile Thread runThread = null;

    // Set for the dsPIC33 light and PIC24EP subfamilies. StepOut then clears bit 0 of the return
    // address before running to it.
    private boolean alignProgramCounter;
    // When true, file register reads and writes are moved down to a word-increment boundary by
    // checkRangeWordIncrementAlignment.
    private boolean alignFileRegisterReads;
    // Chooses whether target traffic uses each model's virtual or physical memory, in attach,
    // read, write and resync alike.
    private boolean virtualmem;

    // Multi-partition operation
    private boolean multiFlashPartitionMode = false;
    // Set by UpdatePartitionMode when the device has an FBOOT register with a BTMODE field.
    // UpdateActivePartition only reads NVMCON for dual-flash handling when this is true.
    private boolean multFlashPartitionDevice = false;
    // Set by UpdatePartitionMode for slave cores with the dual-partition feature. It selects the
    // slave-core branch in UpdateActivePartition.
    private boolean slaveCorePramPartitionDevice = false;
    // Null until UpdatePartitionMode or UpdateActivePartition assigns it, so getActivePartition
    // can return null on devices without partitions.
    private CommonEnumerations.eProgramMemoryPartition activepartition;

    // Delay in milliseconds before memory views are resynced after a halt. Zero makes
    // NotifyMemoryChange resync at once on the calling thread.
    private int notifyMemoryDelay = 0;

    private com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider sfrs;
    // Resolved once in Engage and null when the device has no register by that name.
    // UpdateActivePartition reads its value from the target to find the running partition.
    private com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister NVMCON;

    // Held for the whole Disconnect, so concurrent disconnect requests run one after another and
    // the later one finds DISCONNECTED and returns.
    private final Object disconnectSequence = new Object();
    // Shared event instances. A post-event action registered on HALT_EVENT stays on that object
    // until Notify clears it, so registration and Notify must happen in that order on the same
    // instance.
    private final ToolEvent RUN_EVENT = new ToolEvent(ToolEvent.EVENTS.RUN);
    private final ToolEvent HALT_EVENT = new ToolEvent(ToolEvent.EVENTS.HALT);
    private final ToolEvent MEM_SYNC_EVENT = new ToolEvent(ToolEvent.EVENTS.MEM_SYNC_START);
    private final ToolEvent MEM_SYNC_DONE_EVENT = new ToolEvent(ToolEvent.EVENTS.MEM_SYNC_DONE);

    // Read once at construction from the use.optimized.debug.read.method property (default true).
    // When false, every refresh request goes to the target even if the range was read since the
    // last run.
    private boolean useOptimizedRefreshCacheEnabled = enableOptimizedTargetReadMethod();
    // Read once from display.debug.stepover.time. When true, StepOver logs the wall time of each
    // step.
    private boolean displayDebugStepOverPerformance = enableStepOverPerformanceMessages();

    // Per memory model, the byte ranges already read from the target since the last RUN or HALT
    // event. Notify clears the whole map on those events, and writes remove the ranges they touch.
    private Map<MemoryModel, MemoryRangeTable> refreshedAndCachedMemoryRanges = new HashMap<>();
    private final boolean enableReadTargetTimeStamp = enableReadTargetPerformanceMessages();
    // Static, so every instance shares the single StepOver start time that the timing messages
    // use.
    static long timeStampBegin = 0;

    public MCDebugger() {
    }

    private boolean isVirtual() {
        return virtualmem;
    }

    private void setVirtual(boolean virtualmem) {
        this.virtualmem = virtualmem;
    }

    // Reads a whole memory type only when the session is READY; in any other state it returns
    // false without touching the tool. It also returns false when the driver lacks MDBDebugTool2.
    // The tool receives empty start and end addresses, and a false reply from it becomes a
    // DebugException naming the memory type.
    @Override
    public boolean ReadTargetMemoryExplicit(MDBDebugTool.MEMTYPE memType, Optional<Long> startAddress, Optional<Long> endAddress) throws DebugException {
        synchronized (readTargetMemSync) {
            boolean result = false;
            // SetState returns the state it replaced; restoring it in finally puts the session
            // back to READY even if the tool throws.
            if (this.state == STATE.READY) {
                STATE oldstate = SetState(STATE.READING);
                logger.log(Level.FINE, "MCDebugger: Sending read target command to debugger");
                try {
                    if (MDBDebugTool2.class.isAssignableFrom(dbgtool.getClass())) {
                        if (((MDBDebugTool2) dbgtool).ReadTargetExplicit(memType, Optional.empty(), Optional.empty()) == false) {
                            throw new DebugException(NbBundle.getMessage(MCDebugger.class, "EXC_READ_FAILURE", memType.name()));
                        }
                        result = true;
                    }
                } catch (DebugException e) {
                    throw e;
                } catch (Exception e) {
                    // Non-DebugException failures are wrapped so that callers only ever need to
                    // handle DebugException.
                    throw new DebugException(e);
                } finally {
                    SetState(oldstate);
                }
            }
            return result;
        }
    }

    // Programs configuration fuses, and only when the session is READY; otherwise it throws a
    // tool-in-use error. The device family must be AVR or ARM32BIT, the driver must be an
    // MDBDebugTool2, and the memory type must be CONFIG_MEMORY or OTP_CONFIG_MEMORY; any other
    // combination throws. The finally block returns the session to READY whatever the outcome.
    @Override
    public boolean ProgramAVR_ARMFuses(MDBDebugTool.MEMTYPE memType, Optional<Long> startAddress, Optional<Long> endAddress) throws DebugException {
        boolean result = false;
        if (this.state == STATE.READY) {
            SetState(STATE.PROGRAMMING);
            logger.log(Level.FINE, "MCDebugger: Sending program target command to debugger");
            try {
                boolean isAVRorARM = assembly.GetDevice().getFamily() == Family.AVR || assembly.GetDevice().getFamily() == Family.ARM32BIT;
                boolean isDebugTool2 = MDBDebugTool2.class.isAssignableFrom(dbgtool.getClass());
                boolean isConfig = MDBDebugTool.MEMTYPE.CONFIG_MEMORY.equals(memType) || MDBDebugTool.MEMTYPE.OTP_CONFIG_MEMORY.equals(memType);
                // For example, a PIC32 device or a PROGRAM_MEMORY request fails this test and
                // reaches the generic error, so only fuse memory of those two families is
                // programmed here.
                if (isAVRorARM && isDebugTool2 && isConfig) {
                    if (((MDBDebugTool2) dbgtool).ProgramTargetExplicit(memType, startAddress, endAddress) == false) {
                        throw new DebugException(NbBundle.getMessage(MCDebugger.class, "EXC_PROGRAM_FAILURE", memType.name()));
                    }
                } else {
                    throw new DebugException(NbBundle.getMessage(MCDebugger.class, "EXC_AVR_PROGRAM_MEMORY_ERR"));
                }
                result = true;
            } catch (DebugException e) {
                throw e;
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        } else {
            throw new DebugException(NbBundle.getMessage(MCDebugger.class, "ERR_ToolInUse"));
        }
        return result;
    }

    // True only when the tool link is up and no operation is in progress; a connected session that
    // is RUNNING or STEPPING reports false.
    @Override
    public boolean DebugToolIsConnectedAndReady() {
        return IsConnected() && state == STATE.READY;
    }

    // From DISCONNECTED this performs a full connect. From any other state except CONNECTING it
    // reuses the existing driver, reconnecting it in the new mode or refreshing it in the same
    // mode. A concurrent call that finds CONNECTING skips both branches. Any failure disconnects,
    // sends a DISCONNECT event carrying the cause and rethrows it as a DebugException.
    @Override
    public void Connect(CONNECTION_TYPE type) throws DebugException {
        try {
            logger.log(Level.FINE, String.format("MCDebugger: Entering Connect, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
            // Only this branch creates a driver; the other branch assumes dbgtool is already set
            // by an earlier Connect.
            if (state == STATE.DISCONNECTED) {
                SetState(STATE.CONNECTING);

                // Scripts see CONNECTING before any hardware work, so they can react before the
                // driver attaches.
                NotifyDebugScriptObservers(STATE.CONNECTING);

                // check to see if this is the simulator, we do not get a MPLABCommTool reference
                // since there is no actual hardware connection...
                if (assembly.GetToolFlavor().equalsIgnoreCase("simulator") == false) {
                    logger.log(Level.FINE, String.format("MCDebugger: Acquiring MPLABCommTool for %s %s", assembly.GetToolName(), assembly.GetToolID()));
                    // Clears any memory registration left from an earlier session, which resets
                    // the attach guard so that AttachToMemories can register again below.
                    DetachFromMemories();
                    // May throw when no tool ID is configured or the tool cannot be reserved; the
                    // outer catch turns that into a disconnect.
                    comtool = resolveMPLABCommTool(assembly);
                }

                logger.log(Level.FINE, String.format("MCDebugger: Searching for %s software %s", assembly.GetToolName(), assembly.GetToolClass()));
                // Enumerates every MDBDebugTool class in the assembly lookup; exactly one is
                // chosen by its fully qualified name.
                Lookup.Result<MDBDebugTool> res = assembly.getLookup().lookupResult(MDBDebugTool.class);
                for (Class<? extends MDBDebugTool> cls : res.allClasses()) {
                    // The tool class name from the assembly must match exactly. When no class
                    // matches, the loop ends without connecting and the connect fails below.
                    if (cls.getName().compareTo(assembly.GetToolClass()) == 0) {
                        logger.log(Level.FINE, String.format("MCDebugger: Found %s, creating %s software", assembly.GetToolClass(), assembly.GetToolName()));
                        // The instance comes from the assembly lookup, so the assembly owns it;
                        // Disconnect hands it back through assembly.Dismiss.
                        dbgtool = (MDBDebugTool) assembly.getLookup().lookup(cls);
                        if (dbgtool == null) {
                            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_ToolSoftware"), assembly.GetToolName(), assembly.GetToolClass());
                            throw new DebugException(msg);
                        }
                        // The cast is decided from the class that matched, so dbgtool2 is never
                        // left pointing at a driver from an earlier session.
                        if (MDBDebugTool2.class.isAssignableFrom(cls)) {
                            dbgtool2 = (MDBDebugTool2) dbgtool;
                        } else {
                            dbgtool2 = null;
                        }
                        logger.log(Level.FINE, String.format("MCDebugger: Initializing %s software", assembly.GetToolName()));
                        if (dbgtool2 != null) {
                            // Only MDBDebugTool2 drivers get to inspect the comm tool before it is
                            // installed; for the simulator it is null.
                            dbgtool2.CheckCommTool(comtool);
                        }
                        // The hardware handle is installed and this debugger attached as observer
                        // before ConnectToTool, so events raised during the connect already reach
                        // Update.
                        dbgtool.SetHWTool(comtool);
                        dbgtool.Attach(this, null);
                        logger.log(Level.FINE, String.format("MCDebugger: Connecting to %s hardware", assembly.GetToolName()));
                        // A false return aborts the connect. The outer catch then runs Disconnect,
                        // which detaches the observer and releases the comm tool.
                        if (dbgtool.ConnectToTool(type) == false) {
                            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
                            throw new DebugException(msg);
                        }
                        logger.log(Level.FINE, String.format("MCDebugger: Connected to debugger hardware %s %s", assembly.GetToolName(), assembly.GetToolID()));
                        // CONNECTED goes to scripts directly. When it comes back through Update it
                        // is deliberately not forwarded, so other observers do not see it at this
                        // point.
                        NotifyDebugScriptObservers(ToolEvent.EVENTS.CONNECTED);
                        // Memory listeners are registered only after the hardware answered, so
                        // refresh requests cannot reach a tool that is not connected yet.
                        AttachToMemories();
                        SetState(STATE.READY);

                        break;
                    }
                }
                // Still null here means no lookup class matched the assembly's tool class name.
                if (dbgtool == null) {
                    String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_ToolSoftware"), assembly.GetToolName(), assembly.GetToolClass());
                    throw new DebugException(msg);
                }
                toolcnctd = true;
                connection = type;
            } else if (state != STATE.CONNECTING) {
                // If this debugger is already connected to
                // the hardware and the run state is ready and this
                // is a different connection type, kill the
                // hardware and reconnect in a new mode.
                DetachFromMemories();
                // The mode cannot be changed in place: a KILL goes out so observers drop their run
                // context, then the driver reconnects with the new type.
                if (connection != type) {
                    logger.log(Level.FINE, String.format("MCDebugger: Changing connection from %d to %d", connection.ordinal(), type.ordinal()));
                    // cannot change connection to a new mode
                    // unless it is disconnected
                    Notify(new ToolEvent(ToolEvent.EVENTS.KILL));
                    // Observers receive the KILL event before the driver reconnects in the new
                    // mode.
                    if (dbgtool.ConnectToTool(type) == false) {
                        String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
                        throw new DebugException(msg);
                    }
                    toolcnctd = true;
                    connection = type;
                } else {
                    // Same connection type: the driver is asked for an UPDATE connect instead of a
                    // full reconnect.
                    dbgtool.ConnectToTool(CONNECTION_TYPE.UPDATE);
                }
                // Pairs with the DetachFromMemories above, so the listener set ends the same as
                // after a fresh connect.
                AttachToMemories();
                // A Connect on a suspended session is how Suspend is undone; a running session
                // keeps its state.
                if (state == STATE.SUSPENDED) {
                    SetState(STATE.READY);
                }
            }

            // For partitioned devices, sets up the partition mode in use...
            if (false == assembly.GetDevice().getIDOntoPartition().isEmpty()) {
                // Works out single or dual partition mode from the configuration bits model,
                // whichever branch ran above.
                UpdatePartitionMode((MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class));
            }
            logger.log(Level.FINE, String.format("MCDebugger: Done connecting, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        } catch (DebugException e) {
            // Disconnect runs only because the state is no longer DISCONNECTED (CONNECTING or
            // later was set), so the partially built session is torn down before observers hear of
            // the failure.
            Disconnect();
            Notify(new ToolEvent(ToolEvent.EVENTS.DISCONNECT, e));
            throw e;
        } catch (Exception e) {
            // Unexpected exceptions are reported with the generic hardware-connect message, and
            // the original exception is kept as the cause.
            Disconnect();
            String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_HardwareConnect"), assembly.GetToolName(), assembly.GetToolClass());
            DebugException de = new DebugException(msg, e);
            Notify(new ToolEvent(ToolEvent.EVENTS.DISCONNECT, de));
            throw de;
        }
    }

    // Tears down a session in a fixed order: stop the target, wait for the run thread, notify,
    // detach memories, release the driver and comm tool, then announce DISCONNECTED. It does
    // nothing when already disconnected.
    @Override
    public void Disconnect() {
        synchronized (disconnectSequence) {
            if (state != STATE.DISCONNECTED) {
                logger.log(Level.FINE, "MCDebugger: Disconnecting from debugger...");
                // if the tool is busy, halt it first
                if (state != STATE.READY && state != STATE.CONNECTING && state != STATE.SUSPENDED) {
                    // When a halt is already under way, the code only waits for it instead of
                    // sending a second halt command.
                    if (state != STATE.HALTING) {
                        try {
                            Halt();
                        } catch (Exception e) {
                            // If Halt throws, the state is forced to READY so the wait loop below
                            // can end instead of blocking forever.
                            SetState(STATE.READY);
                        }
                    }
                    // wait for the halt to complete
                    synchronized (statechange) {
                        // Waits with no timeout; it returns only after the tool's HALT event, or
                        // the forced READY above, sets READY through SetState.
                        while (state != STATE.READY) {
                            try {
                                statechange.wait();
                            } catch (InterruptedException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                        }
                    }
                }
                // READY is set while the run thread is still sending HALT; the tool is dismissed
                // only after its RunTarget has returned.
                Thread run = runThread;
                // Disconnect can be reached from the run thread itself (a DISCONNECT event in
                // Update), and joining there would wait on itself, so that thread is skipped.
                if (run != null && run != Thread.currentThread()) {
                    try {
                        run.join();
                    } catch (InterruptedException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                // Scripts receive this as STATE.DISCONNECTING, while the driver and memories are
                // still in place.
                Notify(new ToolEvent(ToolEvent.EVENTS.DISCONNECT));
                // Memory listeners go before the driver, so no refresh request can reach a driver
                // that has already been released.
                DetachFromMemories();
                if (dbgtool != null) {
                    dbgtool.Detach(this, null);
                    dbgtool.SetHWTool(null);
                    assembly.Dismiss((Party) dbgtool);
                    dbgtool = null;
                    dbgtool2 = null;
                }
                // Does nothing for the simulator, whose comm tool is null.
                ReleaseMPLABCommTool(comtool);
                toolcnctd = false;
                safelyReleaseTranslatorDebugFileReferences();
                // The state becomes DISCONNECTED before the DISCONNECTED event is sent, so
                // observers that query the state from their callback already see it.
                SetState(STATE.DISCONNECTED);
                Notify(new ToolEvent(ToolEvent.EVENTS.DISCONNECTED));
                connection = null;
                logger.log(Level.FINE, "MCDebugger: Disconnected from debugger");
            }
        }
    }

    // Stops activity but keeps the tool connected and memories attached. The only ways out are a
    // Connect, which sets READY again, or a Disconnect.
    @Override
    public void Suspend() {
        // Calling it again on a suspended or disconnected session has no effect.
        if (state != STATE.DISCONNECTED && state != STATE.SUSPENDED) {
            logger.log(Level.FINE, "MCDebugger: Suspending debugger operation...");
            // if the tool is busy, halt it first
            if (state != STATE.READY && state != STATE.CONNECTING) {
                // The same halt-and-wait sequence as Disconnect, without joining the run thread.
                if (state != STATE.HALTING) {
                    try {
                        Halt();
                    } catch (Exception e) {
                        SetState(STATE.READY);
                    }
                }
                // wait for the halt to complete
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
            // Set even when the session was READY, so Run and step commands, which require READY,
            // are refused until Connect.
            SetState(STATE.SUSPENDED);
            logger.log(Level.FINE, "MCDebugger: Debugger operation suspended");
        }
    }

    @Override
    public boolean IsConnected() {
        return toolcnctd;
    }

    // Takes effect on the next NotifyMemoryChange. An already created delayed task is rescheduled
    // with the new value.
    @Override
    public void SetMemoryNotificationDelay(int notifyMemoryDelay) {
        this.notifyMemoryDelay = notifyMemoryDelay;
    }

    // Starts the target on a new thread, because RunTarget blocks in the driver. The state does
    // not change here: RUNNING is set when the driver reports RUN to Update. Nothing happens while
    // paused.
    @Override
    public void Run() {
        if (pausecount == 0) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.log(Level.FINE, "MCDebugger: Sending run command to debugger");
                    Thread.currentThread().setName("MPLAB_Debugger Run - " + Thread.currentThread().getName());
                    try {
                        // A false return means the target never started, so the RunTo breakpoint
                        // is removed and observers get a HALT as though it had stopped at once.
                        if (dbgtool.RunTarget() == false) {
                            if (runtobp != null) {
                                clearBreakpoint(runtobp);
                                runtobp = null;
                            }
                            SetState(STATE.READY);
                            Notify(HALT_EVENT);
                        }
                    } catch (Exception e) {
                        // On an exception the session returns to READY and observers get KILL with
                        // the cause instead of a HALT.
                        if (runtobp != null) {
                            clearBreakpoint(runtobp);
                            runtobp = null;
                        }
                        SetState(STATE.READY);
                        Notify(new ToolEvent(ToolEvent.EVENTS.KILL, new DebugException(e)));
                    }
                    logger.log(Level.FINE, "MCDebugger: Run thread terminated");
                }
            });
            // A run request while programming or connecting is logged and dropped, never thrown,
            // so callers cannot tell it was refused.
            if (state != STATE.PROGRAMMING && state != STATE.CONNECTING) {
                // Recorded before start so that a Disconnect arriving at once can already join
                // this thread.
                runThread = t;
                t.start();
            } else {
                MDBCommonDebugException ex = new MDBCommonDebugException(String.format("MPLAB Core Debugger Run() method aborted. Unexpected state: %s", state.name()));
                ex.fillInStackTrace();
                MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
            }
        }
    }

    // Public run-to-address. It fails with code 10 when no program breakpoint slot is free and
    // does nothing while paused. Otherwise the run completes asynchronously through the HALT
    // handler, which removes the temporary breakpoint.
    @Override
    public void RunTo(long address) throws DebugException {
        if (pausecount == 0) {
            if (IsBreakpointAvailable() == false) {
                throw new DebugException(NbBundle.getMessage(MCDebugger.class, "ERR_NoBreakpointRunTo"), 10);
            }
            // checkstack is false, so a hit on the address completes the RunTo regardless of stack
            // depth.
            RunTo(address, false);
        }
    }

    // Executes count single steps as one fast operation, then refreshes the PC, resyncs memory and
    // sends HALT. With count 3 FastStep runs three times; with zero or a negative count no step
    // runs, but observers still get RUN and HALT. Nothing happens unless the session is READY.
    @Override
    public void RunCycles(long count) throws DebugException {
        if (state == STATE.READY) {
            try {
                SetState(STATE.STEPPING);
                Notify(RUN_EVENT);
                // FastStep calls are bracketed by BeginFastOp and EndFastOp. Only the final PC is
                // read afterwards, not one per step.
                dbgtool.BeginFastOp();
                while (count-- > 0) {
                    dbgtool.FastStep();
                }
                dbgtool.EndFastOp();
                UpdatePC();
                SetState(STATE.READY);
                NotifyMemoryChange();
                Notify(HALT_EVENT);
            } catch (Exception e) {
                SetState(STATE.READY);
                Notify(HALT_EVENT);
                throw new DebugException(e);
            }

        }
    }

    // Steps into the next source line. Without line info at the PC it executes one instruction.
    // Otherwise it repeats Step until the line changes or MAXSTEPS is reached, so calls on the
    // line are entered. Errors still leave READY and send HALT before being rethrown as
    // DebugException.
    @Override
    public void StepIn() throws DebugException {

        if (state == STATE.READY) {
            Exception ExceptionError = null;
            try {
                SetState(STATE.STEPPING);
                Notify(RUN_EVENT);
                // Uses the cached PC, so it assumes the last halt already refreshed it.
                long pc = GetPC();
                ISourceLine sline = GetSourceLine(pc);
                // Code with no source mapping (library or startup code) is stepped one instruction
                // at a time.
                if (sline == null) {
                    dbgtool.SingleStepTarget();
                    pc = UpdatePC();
                } else {
                    String file = sline.File();
                    long line = sline.Line();
                    // If the driver refuses the fast operation, no step is taken and the command
                    // still ends with a HALT at the same PC.
                    if (dbgtool.BeginFastOp()) {
                        for (int count = 0; count < MAXSTEPS; count++) {
                            if (Step(file, line, pc)) {
                                break;
                            }
                        }
                        dbgtool.EndFastOp();
                    }
                }
                SetState(STATE.READY);
                NotifyMemoryChange();
                // Asks Notify to push the new PC and call frame to the translator and to load
                // symbols in scope before observers handle the halt.
                HALT_EVENT.registerPostEventAction(ToolEventActionExtensions.ePostEventActionRequest.DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS);
                Notify(HALT_EVENT);
            } catch (Exception e) {
                ExceptionError = e;
                SetState(STATE.READY);
                Notify(HALT_EVENT);
            } finally {
                // The exception is rethrown from finally, so it escapes only after READY and the
                // HALT notification are done.
                if (ExceptionError != null) {
                    throw new DebugException(ExceptionError);
                }
            }
        }
    }

    // Steps over the current source line. It requires a free program breakpoint because calls are
    // skipped with a temporary breakpoint. Without line info a call instruction is skipped with
    // RunTo and anything else is single stepped. With line info the work moves to a background
    // thread and this method returns at once with the session STEPPING.
    @Override
    public void StepOver() throws DebugException {
        if (state == STATE.READY) {
            // Checked up front so that a step over never starts when it would later be unable to
            // skip a call.
            if (IsBreakpointAvailable() == false) {
                throw new DebugException(NbBundle.getMessage(MCDebugger.class, "ERR_NoBreakpointStepOver"));
            }
            try {
                if (displayDebugStepOverPerformance == true) {
                    timeStampBegin = System.currentTimeMillis();
                }
                SetState(STATE.STEPPING);
                Notify(RUN_EVENT);
                // Final so the background thread below captures the PC read before stepping began.
                final long pc = GetPC();
                ISourceLine sline = GetSourceLine(pc);
                if (sline == null) {
                    Set<MemoryModel> executableMemories = getExecutableMemories();
                    for (MemoryModel model : executableMemories) {
                        if (model.GetVirtualMemory().IsValidAddress(pc)) {
                            DisAsm.Instruction instr = new DisAsm.Instruction();
                            // The instruction word is decoded in each executable memory that
                            // contains the PC; IsCall fills instr with the decoded length used
                            // below.
                            if (disasm.IsCall(model.GetVirtualMemory().ReadWord(pc), dbgtool.GetPC(), instr)) {

                                // Runs to the address right after the call; for example a 4-byte
                                // call at 0x200 sets the temporary breakpoint at 0x204. The HALT
                                // handler finishes the command, so this path returns without
                                // notifying.
                                RunTo(pc + instr.inc, false);

                                return;
                            }
                        }
                    }
                    // Non-call instruction with no source line: one instruction is executed
                    // synchronously, with the same READY, resync and HALT sequence as StepIn.
                    dbgtool.SingleStepTarget();
                    UpdatePC();
                    SetState(STATE.READY);
                    NotifyMemoryChange();
                    HALT_EVENT.registerPostEventAction(ToolEventActionExtensions.ePostEventActionRequest.DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS);
                    Notify(HALT_EVENT);

                    if (displayDebugStepOverPerformance == true) {
                        long timeStampEnd = System.currentTimeMillis();
                        float timeSec = ((timeStampEnd - timeStampBegin) / 1000f);
                        String msg = String.format("\nStepOver() - Total Time (Sec/Msec): %f/%f\n", timeSec, (float) (timeStampEnd - timeStampBegin));
                        MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(msg, Optional.empty(), Level.ALL, false, false);
                    }
                } else {
                    // we could be anywhere within the source line pointed to by pc
                    // keep looping until we are not
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (displayDebugStepOverPerformance == true) {
                                timeStampBegin = System.currentTimeMillis();
                            }
                            logger.log(Level.FINER, "MCDebugger: Spawned new thread for StepOver");
                            Thread.currentThread().setName("MCDebugger stepover - " + Thread.currentThread().getName());
                            final String file = sline.File();
                            final long line = sline.Line();
                            try {
                                // StepOver returns false when it handed off to RunTo past a call.
                                // READY and the resync then come from the later HALT, so they are
                                // skipped here.
                                if (true == StepOver(file, line, pc)) {
                                    SetState(STATE.READY);
                                    NotifyMemoryChange();
                                    HALT_EVENT.registerPostEventAction(ToolEventActionExtensions.ePostEventActionRequest.DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS);
                                }
                            } catch (Exception e) {
                                MDBCommonExceptionTrapLogger.LogException(e, Level.ALL);
                            } finally {
                                // Sent in every outcome, even after an exception, so observers
                                // waiting for the end of the step are always released.
                                Notify(HALT_EVENT);
                            }
                            if (displayDebugStepOverPerformance == true) {
                                long timeStampEnd = System.currentTimeMillis();
                                float timeSec = ((timeStampEnd - timeStampBegin) / 1000f);
                                String msg = String.format("\nStepOver() - Total Time (Sec/Msec): %f/%f\n", timeSec, (float) (timeStampEnd - timeStampBegin));
                                MDBCommonExceptionTrapLogger.AlwaysLogTraceMessage(msg, Optional.empty(), Level.ALL, false, false);
                            }
                            logger.log(Level.FINER, "MCDebugger: StepOver thread terminated");
                        }
                    });
                    // The caller returns while the thread steps. A Halt during this time sets
                    // HALTING, which the stepping loop checks to stop early.
                    t.start();
                }
            } catch (Exception e) {
                SetState(STATE.READY);
                Notify(HALT_EVENT);
                throw new DebugException(e);
            }
        }
    }

    // Any missing piece of device description surfaces as a NullPointerException and is reported
    // as no hardware stack.
    private boolean deviceHasHWStack() {
        boolean hasHWStack = false;
        try {
            hasHWStack = assembly.GetDevice().getMemTraits().hasHWStack();
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException("com.microchip.mplab.mdbcore.debugger.MCDebugger::deviceHasHWStackex() - NPE Error", ex, Level.FINE);
        }
        return hasHWStack;
    }

    // Reports whether the main partition declares external instruction regions, optionally
    // counting legacy ones. A missing device description yields false.
    private boolean deviceHasExternalMemory(boolean includeLegacyRegions) {
        boolean hasExternalMemory = false;
        try {
            hasExternalMemory = assembly.GetDevice().getMainPartition().hasExternalInstRegions(includeLegacyRegions);
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException("com.microchip.mplab.mdbcore.debugger.MCDebugger::deviceHasExternalMemory() - NPE Error", ex, Level.FINE);
        }
        return hasExternalMemory;
    }

    // Builds one range per external instruction region, using the model's word size and increment
    // with the region's real begin address and size. On any error the ranges collected so far are
    // returned, possibly none.
    private Collection<MemoryRange> getExternalMemoryRanges(MemoryModel model, boolean includeLegacyRegions) {
        final ArrayList<MemoryRange> ranges = new ArrayList<>();
        try {
            xMemoryPartition memPartition = assembly.GetDevice().getMainPartition();
            if (memPartition.hasExternalInstRegions(includeLegacyRegions)) {
                memPartition.getExternalInstRegions().stream().forEach(node -> {
                    xRegion region = new xRegion(node);
                    ranges.add(new MemoryRange(model.WordSize(), model.WordIncrement(), region.getRealBeginAddr(), region.getSize()));
                });
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException("com.microchip.mplab.mdbcore.debugger.MCDebugger::getExternalMemoryRanges() - NPE Error", ex, Level.FINE);
        }

        return ranges;
    }

    // Finishes the current function by running to the return address of the innermost call frame.
    // When the frame data looks unreliable (negative return address, return address equal to the
    // PC, only main on the stack, or hardware stack overflow or underflow) it throws a
    // DebugException with the most specific message. An empty frame list returns without doing
    // anything.
    @Override
    public void StepOut() throws DebugException {
        long lPC = GetPC();
        CallStackSupport css = translatorExt.getCallStackSupportProvider();
        try {
            // The translator rebuilds the call stack from the current PC; frame 0 is the function
            // being left.
            List<CallStackFrame> frames = css.resolveCallStackFrames(lPC, true);
            boolean hasHWStack = deviceHasHWStack();
            if (frames == null || frames.isEmpty()) {
                return;
            }
            CallStackFrame frame = frames.get(0);
            boolean negRetAddr = frame.retAddr < 0;
            // A lone frame whose function name contains main counts as an error, because there is
            // no caller to return to.
            boolean retAddrEqualPC = (frame.retAddr == lPC) || ((frames.size() == 1) && frame.func.contains("main"));
            boolean hwStackOverFlow = frame.hwStackOverFlow;
            boolean hwStackUnderFlow = frame.hwStackUnderFlow;
            // Bitwise ORs evaluate every flag. The specific messages below are tested in a fixed
            // order: frame info first, then hardware stack with a PC-equal return, then negative
            // address, PC-equal return, underflow and overflow.
            boolean error = negRetAddr | retAddrEqualPC | hwStackUnderFlow | hwStackOverFlow;
            if (error) {
                Family family = assembly.GetDevice().getFamily();
                // Devices without a hardware stack outside the listed families get a flat
                // not-supported message instead of a diagnosis.
                if (hasHWStack == false && family != Family.AVR && family != Family.PIC32 && family != Family.ARM32BIT && family != Family.DSPIC33 && family != Family.PIC24 && family != Family.DSPIC30) {
                    throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "ERR_StepOut_DeviceNotSupported"), TranslatorException.eTranslatorException.E_FAILED);
                }

                // Frame info from the outermost frame carries the translator's note about call or
                // pop instructions it could not follow. When present, it is appended to the error.
                String info = frames.get(frames.size() - 1).frameInfo;
                String pcAsHexString = String.format("0x%x", lPC);

                if (!info.isEmpty()) { // there were problems with pop or call instructions
                    throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "ERR_StepOutError") + info, TranslatorException.eTranslatorException.E_FAILED);
                }
                if (hasHWStack && retAddrEqualPC) {
                    throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "Formatted_ERR_StepOutError_Suggestion", pcAsHexString), TranslatorException.eTranslatorException.E_FAILED);
                }

                if (negRetAddr) {
                    throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "ERR_StepOutErrorOptimization"), TranslatorException.eTranslatorException.E_FAILED);
                } else if (retAddrEqualPC) {
                    throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "ERR_StepOutErrorPCEqualReturn"), TranslatorException.eTranslatorException.E_FAILED);
                } else if (hwStackUnderFlow) {
                    throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "ERR_StepOutErrorHWStackUnderFlow"), TranslatorException.eTranslatorException.E_FAILED);
                } else if (hwStackOverFlow) {
                    throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "ERR_StepOutErrorHWStackOverFlow"), TranslatorException.eTranslatorException.E_FAILED);
                }
                throw new TranslatorException(NbBundle.getMessage(MCDebugger.class, "Formatted_ERR_StepOutError", pcAsHexString), TranslatorException.eTranslatorException.E_FAILED);

            }
            // else,
            lPC = frame.retAddr;
            if (alignProgramCounter) {
                // Clears bit 0 of the return address, for example 0x1235 becomes 0x1234.
                lPC &= 0xFFFFFFFFFFFFFFFEL;
            }
            // The public RunTo checks breakpoint availability. Its DebugException is turned into a
            // step-out specific message that keeps the original code.
            RunTo(lPC);
        } catch (TranslatorException | NullPointerException ex) {
            // Translator failures and missing frame or device data are rethrown as DebugException,
            // with the original message.
            throw new DebugException(ex.getMessage(), ex);
        } catch (DebugException ex) {
            throw new DebugException(NbBundle.getMessage(this.getClass(), "ERR_NoBreakpointStepOut"), ex.Code());
        }
    }

    // Executes exactly one machine instruction synchronously, then refreshes the PC and memory and
    // sends HALT. It does nothing unless READY.
    @Override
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
                SetState(STATE.READY);
                Notify(HALT_EVENT);
                throw new DebugException(e);
            }
        }
    }

    // On PIC32 and ARM32BIT it clears bit 0, because those cores report instruction addresses with
    // that bit set. The mask also drops bits above 31, so 0x9D000101 becomes 0x9D000100. Other
    // families keep the address unchanged.
    private long CheckEvenAddress(long pc) {
        Family family = assembly.GetDevice().getFamily();
        // 32-bit devices use aligned addresses, so always reset the LSB
        if (family == Family.PIC32 || family == Family.ARM32BIT) {
            pc &= 0xFFFFFFFEL;
        }
        return pc;
    }

    // Shared by the public RunTo, StepOver and StepOut. It remembers the stack context, replaces
    // any earlier temporary breakpoint with one at the aligned address and starts the target; the
    // HALT handler completes the request.
    private void RunTo(long address, boolean checkstack) {
        this.checkstack = checkstack;
        // Saved so the HALT handler can tell whether the breakpoint was hit at the same stack
        // depth when checkstack is set.
        runtosp = GetSP();
        // Only one RunTo breakpoint is kept, so a new request removes the previous one first.
        if (runtobp != null) {
            clearBreakpoint(runtobp);
        }
        // Must match how the PC is stored, or on PIC32 and ARM the comparison in the HALT handler
        // would never see the breakpoint address.
        address = CheckEvenAddress(address);
        // The returned wrapper records whether the breakpoint was created here or borrowed from an
        // existing one, which clearBreakpoint needs later.
        if ((runtobp = setTemporaryBreakpoint(address)) != null) {
            Run();
        } else if (StepToTargetAddress()) {
            // try to animate, but this won't work...
            // leave this code here just in case at some time
            // in the future we can make this work
        } else {
            logger.log(Level.INFO, "MCDebugger: No breakpoints available for RunTo function");
        }
    }

    private boolean Step(String file, long line, long pc) throws Exception {


        boolean linechanged = false;
        // Just in case we missed a break, check for the pc values
        //  being less than the previous pc
        dbgtool.FastStep();
        // A negative PC from the tool is treated as no line change, so the caller keeps stepping.
        long newpc = UpdatePC();
        if (newpc >= 0) {
            try {
                // If we are in the middle of a call function
                // we have to continue running to the line
                //  we are stepping, otherwise it will
                //  be picked up as a different file and
                //  line.

                ITranslator.SrcLinesFromAddr slines = translatorExt.sourceLinesFromAddress(newpc, true);
                // No line mapping for the new PC means the step stays unfinished and the caller
                // continues.
                if (slines == null || slines.result.isEmpty() == true) {
                    return linechanged;
                }

                ISourceLine sline = null;
                Optional<ISourceLine> minDepthObject = null;
                // With several lines for one address, the shallowest inlined line placed out of
                // line is preferred, otherwise the first entry, the same rule as GetSourceLine.
                if (slines.result.size() > 1) {
                    minDepthObject = slines.result.stream().filter(ln -> ln.inlinedFunction() && ln.OutOfLine()).min(Comparator.comparingLong(ISourceLine::Depth));
                }
                if (slines.result.size() > 1 && minDepthObject.isPresent() == true) {
                    sline = minDepthObject.get();
                } else {
                    sline = slines.result.iterator().next();
                }
                String newfile = sline.File();
                long newline = sline.Line();

                // Landing in the middle of a line's code, for example after returning from a call,
                // does not end the step; only the line's first address does.
                if (slines.bFirstAddress == true) {
                    // newpc <= pc catches loops that jump back to the start of the same line.
                    if (newpc <= pc || newline != line || newfile.equals(file) == false) {
                        linechanged = true;
                    }
                }
            } catch (TranslatorException ex) {
                // With no line info, arriving in boot memory ends the step, so stepping does not
                // run MAXSTEPS instructions through boot code.
                MCMemoryModel bootMem = (MCMemoryModel) assembly.lookup(BootMemory.class);
                if (bootMem != null && bootMem.GetVirtualMemory().IsValidAddress(newpc)) {
                    linechanged = true;
                }
                logger.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc));
            }
        }
        return linechanged;
    }

    // Loops over single steps until a new source line is reached, skipping calls. A call that is
    // an expanded inline is stepped into; any other call is left with a temporary breakpoint after
    // it and a false return, and the HALT handler resumes the step over from stepoverfile and
    // stepoverline. A Halt that moves the state off STEPPING ends the loop.
    private boolean StepOver(String file, long line, long pc) throws Exception {
        boolean newline = false;
        boolean fastOpEnabled = false;

        // With no executable memory models nothing is stepped and false is returned.
        Set<MemoryModel> executableMemories = getExecutableMemories();
        if (executableMemories.isEmpty() == false) {
            try {
                DisAsm.Instruction instr = new DisAsm.Instruction();
                SetState(STATE.STEPPING);
                // A driver that refuses fast operation ends the step over at once as if a new line
                // had been reached.
                if (dbgtool.BeginFastOp()) {
                    fastOpEnabled = true;
                    // The PC is re-read after every step. This loop has no step limit, unlike
                    // MAXSTEPS in StepIn; it ends on a new line, a call hand-off, a halt request
                    // or an exception.
                    while (newline == false) {
                        boolean callLine = false;

                        for (MemoryModel memModel : executableMemories) {
                            try {
                                // Call detection runs against each executable memory that holds
                                // the PC and stops at the first one where the instruction decodes
                                // as a call.
                                if (memModel.GetVirtualMemory().IsValidAddress(pc) && disasm.IsCall(memModel.GetVirtualMemory().ReadWord(pc), dbgtool.GetPC(), instr)) {
                                    callLine = true;
                                    Collection<ISourceLine> slines = GetSourceLines(pc);
                                    // More than one line mapped to the PC, with the first not out
                                    // of line, marks an inline expansion; there is no real call to
                                    // skip, so it is stepped like plain code.
                                    if (slines != null && slines.size() > 1 && slines.iterator().next().OutOfLine() == false) {
                                        // the current source line will have a slines size one
                                        // so having more than one indicates an expanded inline
                                        newline = Step(file, line, pc);
                                    } else {
                                        // The fast operation must end before RunTo starts the
                                        // target normally.
                                        dbgtool.EndFastOp();
                                        stepoverfile = file;
                                        stepoverline = line;
                                        // checkstack is true, so a recursive hit on the return
                                        // address at a different stack depth keeps running.
                                        RunTo(pc + instr.inc, true);
                                        return false;
                                    }
                                    break;
                                }
                            } catch (Exception ex) {
                                MDBCommonExceptionTrapLogger.LogException(String.format("Debugger StepOver() - Exception encountered while evaluating \"IsCall\" status for opcode: %s ...", instr.opcode), ex, Level.ALL, true);
                            }
                        }
                        // An instruction that is not a call in any memory is single stepped.
                        if (callLine == false) {
                            newline = Step(file, line, pc);
                        }
                        // GetPC only reads the value Step just refreshed, so it costs nothing per
                        // iteration.
                        pc = GetPC(); // GetPC() is fast -
                        // Halt during stepping sets HALTING, and that ends the loop here instead
                        // of waiting for the line to change.
                        if (state != STATE.STEPPING) {
                            newline = true;
                        }
                    }
                    dbgtool.EndFastOp();
                } else {
                    // No fast operation available: the step over is reported done without moving.
                    newline = true;
                }
                SetState(STATE.READY);
            } catch (Exception e) {
                // EndFastOp must pair with BeginFastOp even on failure, or the driver would stay
                // in fast mode.
                if (fastOpEnabled == true) {
                    dbgtool.EndFastOp();
                }
                SetState(STATE.READY);
                throw e;
            } finally {
                try {
                    // Runs in every outcome, so the translator's view of the session PC matches
                    // the cached one.
                    translatorExt.updateCurrentDebugSessionProgramCounter(_pc);
                } catch (TranslatorException ex) {
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.FINE);
                }
            }
        }

        return newline;
    }

    // Includes file registers on PIC32 when data memory holds executable code
    private Set<MemoryModel> getExecutableMemories() {
        // A set, so a lookup returning the same model for two classes is not decoded twice.
        // Program and boot memory are always looked up; file registers are added only on PIC32
        // when the translator reports executable data memory.
        Set<MemoryModel> instMemMods = new HashSet<>();
        instMemMods.add(assembly.lookup(ProgramMemory.class));
        instMemMods.add(assembly.lookup(BootMemory.class));
        try {
            if (assembly.GetDevice().getFamily() == Family.PIC32 && (translatorExt.getMemoryUsage(ITranslator.eMemUsageTypes.PRG_MEM_DATA_EXEC).isEmpty() == false)) {
                instMemMods.add(assembly.lookup(FileRegisters.class));
            }
        } catch (TranslatorException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.WARNING);
        }
        // Lookups that found nothing leave a null entry, which is removed so callers can
        // dereference each model.
        instMemMods.remove(null);

        return instMemMods;
    }

    @Override
    public void ReturnFromFunction() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Acts according to the current state. RUNNING and READING send a halt to the driver and leave
    // HALTING, and READY arrives with the tool's HALT event. STEPPING and ANIMATING only set
    // HALTING for the stepping loops to notice. READY re-announces the halt, with special handling
    // for live connect. DISCONNECTED, CONNECTING, HALTING and the remaining states are ignored.
    @Override
    public void Halt() throws DebugException {
        switch (state) {
            case RUNNING:
            case READING:
                SetState(STATE.HALTING);
                logger.log(Level.FINE, "MCDebugger: Sending halt command to debugger");
                try {
                    // If the halt command throws, the target is treated as stopped: READY is set
                    // and HALT sent before the error is rethrown.
                    dbgtool.HaltTarget();
                } catch (Exception e) {
                    SetState(STATE.READY);
                    Notify(HALT_EVENT);
                    throw new DebugException(e);
                }
                break;
            // No tool command is needed; StepOver and the other loops check for a state other than
            // STEPPING after each step.
            case STEPPING:
            case ANIMATING:
                SetState(STATE.HALTING);
                break;
            // Already stopped: for ordinary sessions observers just receive another HALT, so views
            // refresh.
            case READY:
                try {
                    // Live debug session halt for debuggers
                    debuggerIsHalting = true;
                    // In a live-connect session the target can be running while the state reads
                    // READY, so a real halt may be needed.
                    if (connection == CONNECTION_TYPE.DEBUGGER_LIVE_CONNECT) {
                        logger.log(Level.FINE, "MCDebugger: Live Debug Session connect type - Sending halt command to debugger");

                        // Empty when the assembly has no tool name, which makes all three contains
                        // checks below false.
                        String toolName = Optional.ofNullable(assembly.GetToolName()).orElse("");

                        // Tools whose names match take a PC refresh and a HALT event instead of a
                        // halt command.
                        if (toolName.toUpperCase().contains("ICD3") || toolName.toUpperCase().contains("PICKIT3") || toolName.toUpperCase().contains("REALICE")) {
                            // For these debuggers, update the PC and raise a HALT event
                            UpdatePC();
                            Notify(HALT_EVENT);
                        } else {
                            SetState(STATE.HALTING);

                            // A false reply means the tool did not halt, so the session goes back
                            // to READY at once instead of waiting in HALTING for an event that
                            // will not come.
                            if (dbgtool.HaltTarget() == false) {
                                SetState(STATE.READY);
                            }
                        }
                    }
                } catch (Exception ex) {
                    SetState(STATE.READY);
                    throw new DebugException(ex);
                } finally {
                    // Live-connect sessions get their HALT from the tool or from the branch above,
                    // so only the other connection types are notified here.
                    if (connection != CONNECTION_TYPE.DEBUGGER_LIVE_CONNECT) {
                        Notify(HALT_EVENT);
                        logger.log(Level.FINEST, "MCDebugger: Received halt when already halted");
                    }
                }
                break;
        }
    }

    // Each call adds one level of pause and, if the target is running, halts it; halt errors are
    // ignored. The count goes up even when the target was already stopped. Returns the new nesting
    // depth.
    @Override
    public int Pause() {
        synchronized (pauselock) {
            // While the count is above zero, Run and RunTo are ignored and the HALT handler leaves
            // state and breakpoints alone.
            pausecount++;
            if (state == STATE.RUNNING) {
                try {
                    debuggerIsHalting = true;
                    dbgtool.HaltTarget();
                } catch (Exception e) {
                }
            }
        }
        return pausecount;
    }

    // Undoes one Pause. When the count falls back to zero it issues Run, whatever the state was
    // when Pause was called. For example, two Pause calls followed by two Continue calls run the
    // target only on the second Continue.
    @Override
    public int Continue() {
        // Extra Continue calls at zero leave the count at zero instead of going negative.
        if (pausecount > 0) {
            synchronized (pauselock) {
                pausecount--;
                if (pausecount == 0) {
                    Run();
                }
            }
        }
        return pausecount;
    }

    // Cancels a long tool operation. Debug file references are dropped first, then the driver
    // aborts, and the state returns to DISCONNECTED if a connect was cancelled or to READY
    // otherwise. Nothing happens in DISCONNECTED or READY.
    @Override
    public void Abort() throws DebugException {
        if (state != STATE.DISCONNECTED && state != STATE.READY) {
            logger.log(Level.FINE, "MCDebugger: Aborting operation");
            try {
                safelyReleaseTranslatorDebugFileReferences();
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

    // Sends a hardware reset only for the two reset operations that include one; the state is set
    // to RUNNING first, so the tool's events during the reset are handled as execution events. On
    // failure the session goes back to READY before the error is thrown.
    private void applyCoordinatedToolReset() throws DebugException {
        CommonEnumerations.coordinatedResetOperation resetOp = CommonUtils.coordinatedResetAndProgramOpRequired(assembly, true);
        try {
            // The entry-address-on-reset case is listed here too, so it gets both the reset and
            // the reprogramming below.
            if ((resetOp == CommonEnumerations.coordinatedResetOperation.eNormalReset) || (resetOp == CommonEnumerations.coordinatedResetOperation.eProgramAlwaysInitializeEntryAddressOnReset)) {
                logger.log(Level.FINE, "MCDebugger: Sending reset command to debugger");
                SetState(STATE.RUNNING);
                dbgtool.ResetTarget();
            }
        } catch (Exception e) {
            SetState(STATE.READY);
            throw new DebugException(e);
        }
    }

    // For the two program-and-initialize reset operations it reprograms when the operation asks
    // for it each time, then points the PC at the SRAM Reset_Handler when the translator reports
    // one. Other reset operations do nothing here.
    private void applyCoordinatedResetOperations() throws DebugException {
        CommonEnumerations.coordinatedResetOperation resetOp = CommonUtils.coordinatedResetAndProgramOpRequired(assembly, true);
        switch (resetOp) {
            case eProgramAlwaysInitializeEntryAddressOnReset:
            case eProgramOnceInitializeEntryAddressBypassReset:
                try {
                    // Only the always-reprogram case reprograms; the once case only sets the entry
                    // address.
                    if (resetOp == CommonEnumerations.coordinatedResetOperation.eProgramAlwaysInitializeEntryAddressOnReset) {
                        // Program refuses to run unless READY, and the reset above left the state
                        // RUNNING.
                        SetState(STATE.READY);
                        Program(PROGRAM_OPERATION.AUTO_SELECT);
                    }

                    // set the PC to the SRAM Reset_Handler address, if there is one
                    long sramResetHandlerAddress = translatorExt.getArmSramResetHandlerAddress();
                    // -1 is the translator's no-handler result, and the PC is then left as the
                    // reset set it.
                    if (sramResetHandlerAddress != -1L) {
                        try {
                            dbgtool.SetPC(sramResetHandlerAddress);
                        } catch (MDBCommonToolException ex) {
                            MDBCommonExceptionTrapLogger.LogException("MCDebugger: Could not set PC to Reset_Handler address after programming completed!", ex, Level.FINE);
                        }
                    }
                } catch (NullPointerException | DebugException ex) {
                    String msg = "MCDebugger: Could not set PC to Reset_Handler address after programming completed!";
                    MDBCommonExceptionTrapLogger.LogException(msg, ex, Level.FINE);
                    throw new DebugException(msg, ex);
                }
        }
    }

    // Resets the target, applies the reprogram and entry-address steps, and refreshes the PC. With
    // main set it tries to run to the main symbol; when it does, the method returns and the HALT
    // at main completes the reset. Otherwise the session ends READY with a RESET event. It does
    // nothing unless READY.
    @Override
    public void Reset(boolean main) throws DebugException {
        if (state == STATE.READY) {
            // Must come before the reprogram step, because the reprogram step expects the reset
            // state and then forces READY.
            applyCoordinatedToolReset();
            applyCoordinatedResetOperations();
            UpdatePC();
            if (main) {
                logger.log(Level.FINE, "MCDebugger: running to 'main'");
                try {
                    // Looks up the symbol main; a translator failure is logged and the reset still
                    // finishes without running to main.
                    ISymbol sym = translatorExt.symbolFromName("main", 0L);
                    boolean bpAvailable;
                    // The assignment records breakpoint availability for the error below. A zero
                    // main address counts as usable when the PC is nonzero or the device is
                    // 32-bit.
                    if ((bpAvailable = IsBreakpointAvailable())
                            && (is32bitArchitecture() || (sym.Address() != 0) || (GetPC() != 0))) {
                        RunTo(sym.Address(), false);
                        // A RESET event is not sent on this path; observers see the HALT at main
                        // instead.
                        return; // Do not fall through to the regular reset actions - We're handling this in RunTo
                    }
                    SetState(STATE.READY);
                    Notify(new ToolEvent(ToolEvent.EVENTS.RESET));
                    // Code 10 marks the missing-breakpoint case, the same code the public RunTo
                    // uses.
                    if (!bpAvailable) {
                        throw new DebugException(NbBundle.getMessage(MCDebugger.class, "ERR_NoBreakpointReset"), 10);
                    }
                } catch (TranslatorException ex) {
                    // A missing main is only a warning; the reset completes at the reset vector.
                    String auxMsg = " Translator Exception Message: " + ex.getMessage();
                    logger.log(Level.WARNING, "MCDebugger: 'main' could not be found." + auxMsg);
                }
            }
            SetState(STATE.READY);
            NotifyMemoryChange();
            Notify(new ToolEvent(ToolEvent.EVENTS.RESET));
        }
    }

    // Returns the value cached by the last UpdatePC without asking the tool, so it stays cheap
    // enough to call in stepping loops.
    @Override
    public long GetPC() {
        return _pc;
    }

    @Override
    public long GetPreviousPC() {
        return _prevpc;
    }

    // Writes a new PC to the target, refreshes the cached copy and resyncs memory, then sends HALT
    // so views move to the new location. A tool failure is rethrown before any notification.
    @Override
    public void SetPC(long address) throws DebugException {
        logger.log(Level.FINE, "MCDebugger: Sending reset command to debugger");
        try {
            dbgtool.SetPC(address);
        } catch (Exception e) {
            throw new DebugException(e);
        }
        UpdatePC();
        NotifyMemoryChange();
        Notify(HALT_EVENT);
    }

    private long GetSP() {
        long sp = 1;
        // will need to be hardware specific
        // and only return the true stack pointer if
        // the stack pointer is reachable at the time
        // of the call (e.g., a breakpoint is hit).
        // Some chips may require stepping the chip to determine the
        // stack pointer.
        return sp;
    }

    // Programs the target only when READY; in any other state it returns silently. Success waits
    // up to 500 ms for the READY that the tool's PROGRAM_DONE event sets through Update. On
    // timeout it forces READY and sends PROGRAM_DONE with an error instead of throwing. Failures
    // send PROGRAM_DONE carrying the exception, return to READY and rethrow.
    @Override
    public void Program(PROGRAM_OPERATION op) throws DebugException {
        boolean exceptionFailure = false;
        logger.log(Level.FINE, String.format("MCDebugger: Entering Program, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        if (state == STATE.READY) {
            logger.log(Level.FINE, "MCDebugger: Sending program command to debugger");
            try {
                // On ARM32BIT targets driven by an MDBDebugTool2, debug operation is enabled
                // before programming; a failure or lack of support is only logged.
                if (MDBDebugTool2.class.isAssignableFrom(dbgtool.getClass()) && assembly.GetDevice().getFamily() == Family.ARM32BIT) {
                    try {
                        ((MDBDebugTool2) dbgtool).EnableTargetDebugOperation();
                    } catch (MDBCommonToolException | UnsupportedOperationException ex) {
                        MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
                    }
                }

                // Scripts get PRE_PROGRAM while the state is still READY, before the state
                // changes.
                NotifyDebugScriptObservers(STATE.PRE_PROGRAM);
                // The PROGRAMMING state makes Run refuse to start and makes memory events be
                // logged and ignored during the download.
                SetState(STATE.PROGRAMMING);
                // A false return is a failure the tool did not explain, so a generic message is
                // thrown.
                if (dbgtool.ProgramTarget(op) == false) {
                    // FIXME translate error message
                    DebugException de = new DebugException("Failed to program the target device");
                    throw de;
                }

            } catch (DebugException e) {
                exceptionFailure = true;
                Notify(new ToolEvent(ToolEvent.EVENTS.PROGRAM_DONE, e));
                throw e;
            } catch (Exception e) {
                exceptionFailure = true;
                DebugException de = new DebugException("Failed to program the target device", e);
                Notify(new ToolEvent(ToolEvent.EVENTS.PROGRAM_DONE, de));
                throw de;
            } finally {
                // The finally block decides the final PROGRAM_DONE; a failure already sent its own
                // in the catch.
                if (exceptionFailure == false) {
                    // Update sets READY when the tool reports PROGRAM_DONE. A missing event is
                    // tolerated by forcing READY, so later commands are not blocked.
                    if (waitForStateUpdate(STATE.READY, 500) == false) {
                        SetState(STATE.READY);
                        DebugException de = new DebugException("MCDebugger.Program(). Timed out waiting for STATE.READY change");
                        Notify(new ToolEvent(ToolEvent.EVENTS.PROGRAM_DONE, de));
                    } else {
                        if (waitForStateUpdate(STATE.READY, 250))   // small delay to allow HALT and notification
                        {
                            UpdateActivePartition();
                        }
                        Notify(new ToolEvent(ToolEvent.EVENTS.PROGRAM_DONE));
                    }
                } else {
                    // After a failure the session is put back to READY directly, with no waiting.
                    SetState(STATE.READY);
                }
            }
        }
    }

    // Returns the device ID text reported by the target, or an empty string when the session is
    // not READY or the driver is not an MDBDebugTool2. The READING state covers the query and is
    // reset to READY afterwards.
    @Override
    public String GetDeviceIDInfo() throws DebugException {
        logger.log(Level.FINE, String.format("MCDebugger: Entering Get Device Info, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        if (state == STATE.READY) {
            SetState(STATE.READING);
            logger.log(Level.FINE, "MCDebugger: Retrieving Device ID Info from Target");
            try {
                if (dbgtool2 != null) {
                    return dbgtool2.GetDeviceIDInfoOnTarget();
                } else {
                    logger.log(Level.FINE, "MCDebugger: Target Tool does not appear to support acquisition of Device ID Info!");
                }
            } catch (Exception e) {
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
            return "";
        }
        return "";
    }

    // Returns the tool's manifest object, or null when the session is not READY. A driver without
    // MDBDebugTool2 leads to a DebugException wrapping OperationNotSupportedException, not to a
    // null return.
    @Override
    public Object GetToolManifest() throws DebugException {
        logger.log(Level.FINE, String.format("MCDebugger: Entering GetToolManifest, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        if (state == STATE.READY) {
            SetState(STATE.READING);
            logger.log(Level.FINE, "MCDebugger: Retrieving Device information from Debug Tool");
            try {
                if (dbgtool2 == null) {
                    logger.log(Level.FINE, "MCDebugger: Tool does not appear to support acquisition of tool manifest !");
                    throw new OperationNotSupportedException();
                } else {
                    return dbgtool2.GetToolManifest();
                }
            } catch (Exception e) {
                logger.log(Level.FINE, "MCDebugger: Tool does not appear to support acquisition of tool details !");
                throw new DebugException(e);
            } finally {
                SetState(STATE.READY);
            }
        }
        return null;

    }

    // Exposes the current driver, which is null whenever the session is disconnected.
    public MDBDebugTool getDbgTool() {
        return dbgtool;
    }

    // Verifies the target against the loaded image when READY, with READING set for the duration.
    // It returns false without asking the tool in other states.
    @Override
    public boolean Verify() throws DebugException {
        boolean ret = false;
        if (state == STATE.READY) {
            SetState(STATE.READING);
            logger.log(Level.FINE, "MCDebugger: Sending verify command to debugger");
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

    // Erases the target when READY. A false reply from the tool becomes a DebugException, and the
    // state returns to READY in all outcomes.
    @Override
    public void Erase() throws DebugException {
        if (state == STATE.READY) {
            SetState(STATE.PROGRAMMING);
            logger.log(Level.FINE, "MCDebugger: Sending erase command to debugger");
            try {
                if (dbgtool.EraseTarget() == false) {
                    // FIXME translate error message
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

    // Reports whether the target is blank, asked only when READY; in other states the answer is
    // false without a tool call.
    @Override
    public boolean BlankCheck() throws DebugException {
        boolean ret = false;
        if (state == STATE.READY) {
            SetState(STATE.READING);
            logger.log(Level.FINE, "MCDebugger: Sending blank check command to debugger");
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

    // Reads the device image with the debug bit cleared by the loader; the raw variant below keeps
    // it.
    @Override
    public int Upload() throws DebugException {
        return Upload(true);
    }

    // Checks the model's partition mode against the target's boot mode, then reads the target
    // image and asks the loader whether the image has debug enabled. It returns 1 for enabled and
    // 0 for not enabled, no loader, or a session that is not READY.
    private int Upload(boolean clearDebugBit) throws DebugException {
        int ret = 0;
        if (state == STATE.READY) {
            logger.log(Level.FINE, "MCDebugger: Sending read target command to debugger");
            try {
                // Runs before READING is set and throws when the configured partition mode
                // disagrees with the target's, so no image is read into the wrong layout.
                updateMultiPartitionModeFromTargetImage();
                SetState(STATE.READING);
                // A false reply from the tool is a read failure and becomes a DebugException.
                if (dbgtool.ReadTarget() == false) {
                    // FIXME translate error message
                    throw new DebugException("Failed to read target device");
                } else {
                    // The flag decides whether the loader clears the debug bit while answering.
                    MCLoader loader = assembly.lookup(MCLoader.class);
                    if (loader != null) {
                        if (clearDebugBit) {
                            ret = loader.IsDebugEnabled(true) ? 1 : 0;
                        } else {
                            ret = loader.IsDebugEnabled(false) ? 1 : 0;
                        }
                    }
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

    @Override
    public int UploadRawDebugImage() throws DebugException {
        return Upload(false);
    }

    // Registers whose names contain BKUP are backup copies of configuration registers and must not
    // be taken as the live boot mode register.
    private boolean isBackupDCRegister(DCR reg) {
        final String backup = "BKUP"; // Backup DCR registers
        return reg.getName().contains(backup);
    }

    // Reads the FBOOT configuration word from the target and checks that its BTMODE bits agree
    // with the partition mode of the program and configuration memory models. A mismatch throws
    // code 11 with both modes and the value read. Devices without partition data or without a
    // primary FBOOT/BTMODE field pass without a check.
    private void updateMultiPartitionModeFromTargetImage() throws DebugException {
        try {
            long fbootAddr = -1L;                           // DCR configuration word address
            long btMode = -1L;                              // DCR BTMODE mask
            // Only devices with an ID-to-partition mapping are checked at all.
            if (false == assembly.GetDevice().getIDOntoPartition().isEmpty()) {

                // same search as in UpdatePartitionMode(), used to compare the target boot mode
                // bits with the partition mode currently in use
                for (Map.Entry<Long, DCR> e : assembly.GetDevice().getMainPartition().getRegisterMap().getDCRsByAddress().entrySet()) {
                    final DCR dcr = e.getValue();
                    for (final Bitfield field : dcr.getBitfields()) {
                        // Matches the non-backup FBOOT register that contains a BTMODE field.
                        if (dcr.getName().equalsIgnoreCase("FBOOT") && field.getName().equalsIgnoreCase("BTMODE") && (isBackupDCRegister(dcr) == false)) {
                            fbootAddr = e.getKey();
                            // Positions the field mask at its place in the register; for example a
                            // mask of 0x3 at place 4 gives 0x30.
                            btMode = field.getMask() << field.getPlace();
                            break;
                        }
                    }
                    // Stops scanning registers as soon as both values are found.
                    if (fbootAddr != -1L && btMode != -1L) {
                        break;
                    }
                }

                // Bail if no support...
                if (fbootAddr == -1L || btMode == -1L) {
                    // No primary FBOOT/BTMODE found: partition mode cannot be checked, so the
                    // upload goes ahead.
                    return;
                }

                // Bytes 0 to 3 receive the configuration word, and byte 4 receives the byte count
                // returned by Read, used below as the read status.
                byte[] buff = new byte[5];
                final long fbootaddress = fbootAddr; //  DCR address
                // Without a configuration bits model the buffer stays zero, and the status check
                // below then throws.
                Optional.ofNullable(assembly.getLookup().lookup(ConfigurationBits.class)).ifPresent((MemoryModel mem) -> {
                    Optional<Collection<MemoryRange>> ranges = java.util.Optional.ofNullable(new ArrayList<>());
                    ranges.ifPresent(r -> {
                        // A 4-byte range at the FBOOT address, expressed in the configuration
                        // memory's own word size and increment.
                        r.add(new MemoryRange(mem.GetVirtualMemory().GetMemoryModel().WordSize(), mem.GetVirtualMemory().GetMemoryModel().WordIncrement(), fbootaddress, 4));
                    });
                    // This debugger observes only that range, and only for the refresh below; the
                    // Detach right after it must remove the same range.
                    mem.GetVirtualMemory().Attach(MCDebugger.this, ranges.get());
                    // Asks the target for 5 bytes starting at the FBOOT address, while only 4 are
                    // read back from the model below.
                    mem.GetVirtualMemory().RefreshFromTarget(fbootaddress, buff.length);
                    mem.GetVirtualMemory().Detach(MCDebugger.this, ranges.get());
                    // Read returns how many bytes it copied. Stored in the last slot, it must
                    // equal 4 for the value to be trusted.
                    buff[buff.length - 1] = (byte) mem.GetVirtualMemory().Read(fbootaddress, buff.length - 1, buff);
                });

                // contruct value from buffer read from target
                long val = ((buff[3] << 24) & 0xFF000000L) | ((buff[2] << 16) & 0x00FF0000L) | ((buff[1] << 8) & 0x0000FF00L) | (buff[0] & 0x000000FFL);

                // Confirm valid read status
                if (buff[buff.length - 1] != (buff.length - 1) || val == 0) {
                    // Thrown when fewer than 4 bytes came back or the word reads as all zeros.
                    throw new DebugException(NbBundle.getMessage(this.getClass(), "EXC_FBOOT_READ_FAILURE"));
                }

                // Not all BTMODE bits set means the target boots in dual-partition mode. For
                // example, with btMode 0x30 and value 0x...10, (0x10 ^ 0x30) is 0x20, which is not
                // zero, so both models must be in MULTIPLE mode.
                if (((val & btMode) ^ btMode) != 0) {
                    ProgramMemory pmem = assembly.getLookup().lookup(ProgramMemory.class);
                    ConfigurationBits cfgmem = assembly.getLookup().lookup(ConfigurationBits.class);

                    // Both program and configuration memory must agree with the target; either one
                    // left in the wrong mode triggers the error.
                    if (pmem.GetMode() == MultiPartition.MODE.MULTIPLE && cfgmem.GetMode() == MultiPartition.MODE.MULTIPLE) {
                        // we're ok
                    } else {
                        throw new DebugException(
                                NbBundle.getMessage(this.getClass(),
                                        "FORMATTED_EXC_MSG_MULTI_PARTITION_CONFIG_FAILURE",
                                        NbBundle.getMessage(this.getClass(), "FBOOT_MODE_DUAL_PARTITION"),
                                        NbBundle.getMessage(this.getClass(), "FBOOT_MODE_SINGLE_PARTITION"),
                                        String.format("0x%X", val)),
                                11);
                    }

                } else if (false == (((val & btMode) ^ btMode) != 0)) {
                    // All BTMODE bits set: the target is single partition, so both models must be
                    // in UNIFIED mode.
                    ProgramMemory pmem = assembly.getLookup().lookup(ProgramMemory.class);
                    ConfigurationBits cfgmem = assembly.getLookup().lookup(ConfigurationBits.class);

                    if (pmem.GetMode() == MultiPartition.MODE.UNIFIED && cfgmem.GetMode() == MultiPartition.MODE.UNIFIED) {
                        // we're ok
                    } else {
                        throw new DebugException(
                                NbBundle.getMessage(this.getClass(),
                                        "FORMATTED_EXC_MSG_MULTI_PARTITION_CONFIG_FAILURE",
                                        NbBundle.getMessage(this.getClass(), "FBOOT_MODE_SINGLE_PARTITION"),
                                        NbBundle.getMessage(this.getClass(), "FBOOT_MODE_DUAL_PARTITION"),
                                        String.format("0x%X", val)),
                                11);
                    }
                }
            }
        } catch (DebugException e) {
            throw e;
        } catch (Exception e) {
            throw new DebugException(e);
        }
    }

    // Holds the target in reset, only for programmer connections and only when READY; debugger
    // sessions ignore the request.
    @Override
    public void HoldInReset() throws DebugException {
        if ((connection == CONNECTION_TYPE.PROGRAMMER || connection == CONNECTION_TYPE.PROGRAMMER_TO_GO) && (state == STATE.READY)) {
            logger.log(Level.FINE, "MCDebugger: Hold target in reset");
            try {
                dbgtool.HoldTargetInReset();
            } catch (Exception e) {
                throw new DebugException(e);
            }
        }
    }

    // Releases a held target for programmer connections. It waits up to 250 ms for READY first,
    // and a timeout is logged without releasing the target or throwing.
    @Override
    public void ReleaseFromReset() throws DebugException {
        if (connection == CONNECTION_TYPE.PROGRAMMER || connection == CONNECTION_TYPE.PROGRAMMER_TO_GO) {

            if (waitForStateUpdate(STATE.READY, 250) == true) {
                logger.log(Level.FINE, "MCDebugger: Release held target from reset");
                try {
                    dbgtool.ReleaseTargetFromReset();
                } catch (Exception e) {
                    throw new DebugException(e);
                }
            } else {
                MDBCommonExceptionTrapLogger.LogException("ReleaseFromReset() - Timed out wating for state change to state == STATE.READY", new Exception(), Level.ALL);
            }
        }
    }

    // Runs the driver's self tests; it needs a connected driver because dbgtool is used without a
    // null check.
    @Override
    public void RunSelfTest() {
        logger.log(Level.FINE, "MCDebugger: Running debug tool self tests");
        dbgtool.TestTool();
    }

    // Null when no driver is connected, so callers must allow for a missing stopwatch value.
    @Override
    public Long GetStopwatchCount() {
        Long RetVal = null;
        if (dbgtool != null) {
            RetVal = dbgtool.GetStopwatchValue();
        }

        return RetVal;
    }

    @Override
    public boolean SupportsDebugModeRead() {
        if (dbgtool != null) {
            return dbgtool.SupportsDebugModeRead();
        }
        return false;
    }

    // Collects project status from the driver. With no connection it connects in QUICK mode just
    // for this query and disconnects again. It returns null if that temporary connect fails.
    @Override
    public Collection<ProjectStatusInfo> GetProjectStatusInfo() {
        boolean disconnect = false;
        Collection<ProjectStatusInfo> info = null;
        // A null connection type is the sign that no session is open.
        if (connection == null) {
            try {
                Connect(CONNECTION_TYPE.QUICK);
                disconnect = true;
            } catch (Exception e) {
                return null;
            }
        }
        // The temporary session is closed only when this method opened it, so an existing session
        // stays connected.
        info = dbgtool.GetProjectStatusInfo();
        if (disconnect) {
            Disconnect();
        }
        return info;

    }

    // Resolves the register by name, reads its current value from the target and returns it. A
    // null register provider or an unresolved register surfaces as a NullPointerException and is
    // reported as a resolve failure; a provider error names the register.
    @Override
    public long ReadRegisterValue(String regName) throws DebugException {
        long regVal = 0L;
        try {
            SFRegister reg = sfrs.resolve(regName);
            // The true flag makes the provider read from the target instead of returning a cached
            // value.
            sfrs.readSFRValue(reg, true);
            regVal = reg.getCurrentValue();
        } catch (NullPointerException ex) {
            throw new DebugException(NbBundle.getMessage(this.getClass(), "ERR_RESOLVE_REGISTER_NPE"), ex);
        } catch (RegisterViewException exx) {
            throw new DebugException(NbBundle.getMessage(this.getClass(), "FORMATTED_ERR_RESOLVE_REGISTER", regName), exx);
        }
        return regVal;
    }

    // Writes a register by name only when the target's current value differs from the requested
    // one. Writing the value the register already holds causes no target write.
    @Override
    public void WriteRegisterValue(String regName, long val) throws DebugException {
        long regVal = 0L;
        try {
            SFRegister reg = sfrs.resolve(regName);
            sfrs.readSFRValue(reg, true);
            regVal = reg.getCurrentValue();
            // The comparison uses a fresh read from the target, so an equal cached value cannot
            // suppress a needed write.
            if (regVal != val) {
                reg.setCurrentValue(val);
                sfrs.writeSFRValue(reg);
            }
        } catch (NullPointerException ex) {
            throw new DebugException(NbBundle.getMessage(this.getClass(), "ERR_RESOLVE_REGISTER_NPE"), ex);
        } catch (RegisterViewException exx) {
            throw new DebugException(NbBundle.getMessage(this.getClass(), "FORMATTED_ERR_RESOLVE_REGISTER", regName), exx);
        }
    }

    // Binds the debugger to an assembly and caches its translator, disassembler, register
    // provider, NVMCON register and memory access flags. It must run before Connect, since nearly
    // every method dereferences the assembly. A null assembly is logged, and the cached services
    // keep their old values.
    public void Engage(Assembly assembly) {
        this.assembly = assembly;
        if (assembly != null) {
            deviceFamily = assembly.GetDevice().getFamily();

            // Any of these lookups may return null; later code mostly dereferences them without
            // checking.
            translatorExt = assembly.getLookup().lookup(TranslatorExtension.class);

            disasm = assembly.getLookup().lookup(DisAsm.class);

            // Registers are initialized before NVMCON is resolved; an unresolved NVMCON is kept as
            // null, which disables NVMCON-based partition tracking.
            sfrs = assembly.getLookup().lookup(RegisterViewProvider.class);
            if (sfrs != null) {
                sfrs.getInitializedRegisters(false);
                try {
                    NVMCON = sfrs.resolve("NVMCON");
                } catch (RegisterViewException ex) {
                    NVMCON = null;
                }
            }

            // Needs this.assembly, assigned above, because it reads the device back through the
            // field.
            evaluateMemoryAccessFlags(assembly);

        } else {
            MDBCommonExceptionTrapLogger.LogException(new Exception("MPLAB Debugger assembly object is null!"), Level.ALL);
        }
    }

    // Decides virtual addressing and read alignment for the device family. PIC32MZ and MEC
    // subfamilies, and enhanced mid-range parts that need address translation, use virtual memory.
    // dsPIC33 and PIC24 always align file register reads, while other families align unless the
    // device properties say odd addresses are accessible.
    private void evaluateMemoryAccessFlags(Assembly assembly) {
        assert (assembly != null);
        Family family = assembly.GetDevice().getFamily();
        SubFamily sub = assembly.GetDevice().getSubFamily();

        // Reset on every Engage, so the choice from an earlier device does not carry over.
        setVirtual((sub == SubFamily.PIC32MZ
                || sub == SubFamily.MEC) ? true : false);

        xPIC pic = this.assembly.GetDevice();
        if (java.util.Optional.ofNullable(pic).isPresent()) {
            if (family == Family.DSPIC33 || family == Family.PIC24) {
                alignFileRegisterReads = true;
                // PC alignment is enabled only for the dsPIC33 light and PIC24EP subfamilies
                // within this branch.
                alignProgramCounter = (sub == SubFamily.DSPIC33LIGHT || sub == SubFamily.PIC24EP ? true : false);
            } else {
                // A missing property parses as false, so alignment is turned on unless the device
                // says odd addresses work.
                alignFileRegisterReads = !Boolean.parseBoolean(((PIC) pic).getProperties().getProperty("file.registers.are.odd.address.accessible"));
            }
            if (SubFamily.MidrangeEnh == sub) {
                if (VATT.VirtualAddressType.picRequiresAddressTranslation((PIC) pic)) {
                    setVirtual(true);
                }
            }
        }
    }

    // Disconnects first so the teardown can still use the assembly and translator, then drops the
    // cached references; Engage must run again before the next Connect.
    public void Dismiss() {
        Disconnect();
        translatorExt = null;
        disasm = null;
        assembly = null;
        sfrs = null;
        NVMCON = null;
    }

    // Registers an observer in one of three ways. ScriptMediator instances go to the script list,
    // observers attached with a DEBUGGER or DEBUGGER_LIVE_CONNECT type go to the front of the main
    // list, and all others are appended. Returns false for an observer that is already present.
    @Override
    public boolean Attach(Observer who, Object what) {

        if (ScriptMediator.class.isAssignableFrom(who.getClass())) {
            if (scriptObservers.contains(who) == false) {
                return scriptObservers.add(who);
            }
        } else if ((what != null) && (CONNECTION_TYPE.class.isAssignableFrom(what.getClass()))
                && (what.equals(Debugger.CONNECTION_TYPE.DEBUGGER) || what.equals(Debugger.CONNECTION_TYPE.DEBUGGER_LIVE_CONNECT))) {
            // Front insertion means debugger-type observers hear each event before ordinary
            // observers.
            if (observers.contains(who) == false) {
                observers.add(0, who);
                return true;
            }
        } else {
            if (observers.contains(who) == false) {
                return observers.add(who);
            }
        }
        return false;
    }

    // Removes the observer from the list its type selects and returns whether it was there.
    // Detaching any non-script observer also releases the translator's cached debug file
    // references.
    @Override
    public boolean Detach(Observer who, Object what) {
        if (ScriptMediator.class.isAssignableFrom(who.getClass())) {
            return scriptObservers.remove(who);
        } else {
            safelyReleaseTranslatorDebugFileReferences();
            return observers.remove(who);
        }
    }

    // Broadcasts an event. RUN and HALT clear the read cache, script observers are told first, a
    // requested post-event action is applied, and the remaining observers are told unless the
    // action suppressed them. A null event is ignored.
    public void Notify(Object what) {
        if (what == null) {
            return;
        }

        boolean notifyNonScriptObservers = true;
        ToolEvent toolEvent = (what instanceof ToolEvent) ? (ToolEvent) what : null;
        if (toolEvent != null) {
            ToolEvent.EVENTS event = toolEvent.GetEvent();
            // Target memory may have changed on RUN and HALT, so the ranges cached as already read
            // are no longer valid.
            if (event == ToolEvent.EVENTS.RUN || event == ToolEvent.EVENTS.HALT) {
                refreshedAndCachedMemoryRanges.clear();
            }
        }

        // always pass notifications to debug script observers first
        NotifyDebugScriptObservers(what);

        // process any post Tool Event action requested on the event, so that debug
        // scripts see the correct debugger context (pc updated etc.) when handling it
        if (toolEvent != null) {
            // The action is read from the event object, which is often a shared instance, so each
            // branch clears it so the next use of that instance does not repeat it.
            switch (toolEvent.getRequestedAction()) {
                // A script asked to continue: unless a halt was requested, the target is restarted
                // and other observers never see this stop.
                case RESUME_EXECUTION:
                    if (debuggerIsHalting == false) {
                        toolEvent.clearEventAction();
                        Run();
                        notifyNonScriptObservers = false;
                    }
                    break;
                // A script-only stop: unless a halt was requested, only scripts hear of it.
                case SCRIPT_NOTIFICATION:
                    if (debuggerIsHalting == false) {
                        toolEvent.clearEventAction();
                        notifyNonScriptObservers = false;
                    }
                    break;
                // Always applied; on a HALT the translator gets the new PC and call frame before
                // any observer reacts, and symbols for the current scope are loaded.
                case DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS:
                    toolEvent.clearEventAction();
                    if (toolEvent.GetEvent() == ToolEvent.EVENTS.HALT) {
                        try {
                            translatorExt.updateCurrentDebugSessionProgramCounter(_pc);
                            translatorExt.updateCurrentCallFrameCFA(GetPC());
                        } catch (Exception ex) {
                            MDBCommonExceptionTrapLogger.LogException(ex, Level.FINE);
                        }
                    }

                    evaluateDebugSymbolsForScope(GetPC(), true);

                    break;
                case DO_NOTHING:
                    break;
                default:
                    // An unknown action is logged, and the event is still delivered.
                    MDBCommonExceptionTrapLogger.LogException(new DebugException("Unrecognized post Tool Event action requested!"), Level.ALL);
                    break;
            }
        }

        // The HALT flag is reset only when the halt actually reached the other observers, so a
        // suppressed stop keeps a pending halt request alive.
        if (notifyNonScriptObservers) {
            observers.forEach((o) -> {
                o.Update(what);
            });

            // Prepare for next pass...
            if (toolEvent != null && toolEvent.GetEvent() == ToolEvent.EVENTS.HALT) {
                debuggerIsHalting = false;
            }
        }
    }

    // Script observers expect states for disconnect events: a DISCONNECT event becomes
    // DISCONNECTING and a DISCONNECTED event becomes the DISCONNECTED state; everything else is
    // passed through unchanged.
    private void NotifyDebugScriptObservers(Object what) {
        // map requested "what" to debug scripts expectation of context ie STATE or ToolEvent etc..
        Object translatedWhat = what;
        if (ToolEvent.class.isAssignableFrom(what.getClass())) {
            if (((ToolEvent) what).GetEvent() == ToolEvent.EVENTS.DISCONNECT) {
                translatedWhat = MCDebugger.STATE.DISCONNECTING;
            } else if (((ToolEvent) what).GetEvent() == ToolEvent.EVENTS.DISCONNECTED) {
                translatedWhat = MCDebugger.STATE.DISCONNECTED;
            }
        }

        for (Observer o : scriptObservers) {
            o.Update(translatedWhat);
        }
    }

    private void waitForStateUpdate(STATE waitFor) {
        synchronized (statechange) {
            while (state != waitFor) {
                try {
                    statechange.wait();
                    // burn some time...
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    // True only for ARM32BIT and PIC32; Reset uses it to accept a main symbol at address 0.
    private boolean is32bitArchitecture() {
        try {
            return (deviceFamily.equals(Family.ARM32BIT) || deviceFamily.equals(Family.PIC32));
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * <p>
     * Similar to waitForStateUpdate(STATE), blocks and awaits state change, but
     * can bail if state isn't changed before timeout (in milliseconds)
     * </p>
     *
     * @param waitFor The state to wait for
     * @param timeout Max time to wait for change
     * @return False if state not changed before timeout, otherwise True
     */
    public boolean waitForStateUpdate(STATE waitFor, long timeout) {
        // Each slice of waiting adds 50 ms to the count, whether it timed out or was woken early.
        // With a 250 ms timeout that allows at most five waits; a zero or negative timeout allows
        // one. It returns true at once when the state already matches.
        boolean ret = true;
        long count = 0L;
        final long DELAY = 50L;

        // Guarantees at least one wait slice, so a zero timeout still gives the state a chance to
        // change.
        if (timeout <= 0L) {
            timeout = DELAY;    //one tick of "burning some time"
        }

        synchronized (statechange) {
            while (state != waitFor) {
                try {
                    statechange.wait(DELAY);
                    count += DELAY;
                    // The count grows by slices, not by clock time, so a slice woken early still
                    // uses up 50 ms of the budget.
                    if (count < timeout) {
                        continue;
                    }

                    ret = false;
                    break;
                } catch (InterruptedException ex) {
                    // An interrupted wait adds nothing to the count, so the loop keeps waiting
                    // after logging it.
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return ret;
    }

    // Single entry point for callbacks from the driver, the memory models and the comm provider.
    // Driver events arrive either as ToolEvent objects or as bare EVENTS values, which are handled
    // the same way. Memory events become target reads and writes, and comm events track whether
    // the hardware link is up.
    @Override
    public void Update(Object what) {
        ControlPointMediator cpm = null;
        if (what instanceof ToolEvent) {
            ToolEvent te = (ToolEvent) what;
            switch (te.GetEvent()) {
                // The target has started: RUNNING is set and the control point mediator told, so
                // breakpoint edits know the target is live, then the event is forwarded.
                case RUN:
                    SetState(STATE.RUNNING);
                    logger.log(Level.FINE, "MCDebugger: Debugger is running");
                    cpm = assembly.getLookup().lookup(com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator.class);
                    if (cpm != null) {
                        cpm.setToolState(ControlPointMediator.ToolState.RUNNING);
                    }
                    Notify(te);
                    break;
                // A HALT is acted on only when it ends a run or a requested halt; in any other
                // state it is dropped without notifying.
                case HALT:
                    logger.log(Level.FINE, "MCDebugger: Debugger halted");
                    if (state == STATE.RUNNING || state == STATE.HALTING) {
                        // The PC is refreshed first, because the breakpoint checks below compare
                        // against it.
                        long pc = UpdatePC();
                        // While paused, the state stays as it is and the temporary breakpoint is
                        // left, ready for the Run that Continue will issue.
                        if (pausecount == 0) {
                            if (runtobp != null) {
                                // Stopped on the RunTo address at a different stack depth than
                                // when RunTo started: keep running and leave the breakpoint in
                                // place.
                                if (runtobp.getBreakAddress() == pc
                                        && checkstack && runtosp != GetSP()) {
                                    // in case we hit critical section code while
                                    // running run to, keep running
                                    Run();
                                    // return without clearing the breakpoint
                                    return;
                                }
                                // Any other stop completes the RunTo, whether at the target
                                // address or at another breakpoint; the temporary breakpoint is
                                // removed either way.
                                clearBreakpoint(runtobp);
                                SetState(STATE.READY);
                                runtobp = null;

                                // if halted during a step over,
                                // check if we are still on the same line
                                if (stepoverfile != null && stepoverline > 0) {
                                    // After stepping over a call, a return that lands on the same
                                    // source line continues the step over from here.
                                    ISourceLine sline = GetSourceLine(pc);
                                    // The line is compared before the file, so the string
                                    // comparison only runs when the line number matches.
                                    if (sline != null && sline.Line() == stepoverline
                                            && sline.File().equals(stepoverfile)) {
                                        try {
                                            // step over is the end of function
                                            StepOver(stepoverfile, stepoverline, pc);
                                        } catch (Exception e) {
                                            // keep the exception quiet because
                                            // we know this is just a possibility
                                        }
                                    }
                                    // The pending step over is cleared either way, so a later
                                    // unrelated halt does not resume it.
                                    stepoverfile = null;
                                    stepoverline = -1;
                                }
                            } else {
                                // A halt with no RunTo pending just returns the session to READY.
                                SetState(STATE.READY);
                            }
                            cpm = assembly.getLookup().lookup(com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator.class);
                            if (cpm != null) {
                                cpm.setToolState(ControlPointMediator.ToolState.HALTED);
                            }
                            // Memory views resync only for unpaused halts; a paused halt keeps
                            // them as they were.
                            NotifyMemoryChange();
                        }
                        // Partition state is refreshed on every accepted halt, paused or not,
                        // since the running code may have switched partitions.
                        UpdateActivePartition();
                        // The halt is forwarded with the dispatch action, so the translator and
                        // symbols are updated before observers run.
                        te.registerPostEventAction(ToolEventActionExtensions.ePostEventActionRequest.DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS);
                        Notify(te);
                    }
                    break;
                // KILL drops any RunTo and step-over context without touching the control point
                // store and returns to READY.
                case KILL:
                    runtobp = null;
                    stepoverfile = null;
                    stepoverline = -1;
                    SetState(STATE.READY);
                    Notify(te);
                    break;
                // The driver lost the target, so the whole session is torn down.
                case DISCONNECT:
                    Disconnect();
                    break;
                // These events are consumed here and not forwarded to observers.
                case PROGRAM_START:
                case UPLOAD_START:
                case UPLOAD_DONE:
                case CONNECTED:
                    break;
                // PROGRAM_DONE only sets READY, which releases Program's wait; Program sends its
                // own PROGRAM_DONE to observers.
                case PROGRAM_DONE:
                    SetState(STATE.READY);
                    break;
                // Every other driver event is passed through to observers unchanged.
                default:
                    Notify(te);
                    break;
            }
        } else if (what instanceof ToolEvent.EVENTS) {
            // Same handling as the ToolEvent branch above. Since no event object exists, the
            // shared RUN_EVENT and HALT_EVENT or a new ToolEvent carry the notification.
            switch ((ToolEvent.EVENTS) what) {
                case RUN:
                    SetState(STATE.RUNNING);
                    logger.log(Level.FINE, "MCDebugger: Debugger is running");
                    cpm = assembly.getLookup().lookup(com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator.class);
                    if (cpm != null) {
                        cpm.setToolState(ControlPointMediator.ToolState.RUNNING);
                    }
                    Notify(RUN_EVENT);
                    break;
                case HALT:
                    logger.log(Level.FINE, "MCDebugger: Debugger halted");
                    if (state == STATE.RUNNING || state == STATE.HALTING) {
                        long pc = UpdatePC();
                        // Identical pause and RunTo handling to the ToolEvent branch above; the
                        // two branches must be kept in step.
                        if (pausecount == 0) {
                            if (runtobp != null) {
                                if (runtobp.getBreakAddress() == pc
                                        && checkstack && runtosp != GetSP()) {
                                    // in case we hit critical section code while
                                    // running run to, keep running
                                    Run();
                                    // return without clearing the breakpoint
                                    return;
                                }
                                clearBreakpoint(runtobp);
                                SetState(STATE.READY);
                                runtobp = null;

                                // if halted during a step over,
                                // check if we are still on the same line
                                if (stepoverfile != null && stepoverline > 0) {
                                    ISourceLine sline = GetSourceLine(pc);
                                    if (sline != null && sline.Line() == stepoverline
                                            && sline.File().equals(stepoverfile)) {
                                        try {
                                            // step over is the end of function
                                            StepOver(stepoverfile, stepoverline, pc);
                                        } catch (Exception e) {
                                            // keep the exception quiet because
                                            // we know this is just a possibility
                                        }
                                    }
                                    stepoverfile = null;
                                    stepoverline = -1;
                                }
                            } else {
                                SetState(STATE.READY);
                            }
                            cpm = assembly.getLookup().lookup(com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator.class);
                            if (cpm != null) {
                                cpm.setToolState(ControlPointMediator.ToolState.HALTED);
                            }
                            NotifyMemoryChange();
                        }
                        UpdateActivePartition();
                        // The action is registered on the shared instance, and Notify clears it
                        // while processing.
                        HALT_EVENT.registerPostEventAction(ToolEventActionExtensions.ePostEventActionRequest.DISPATCH_MANAGED_DEBUG_HALT_OPERATIONS);
                        Notify(HALT_EVENT);
                    }
                    break;
                case KILL:
                    runtobp = null;
                    stepoverfile = null;
                    stepoverline = -1;
                    SetState(STATE.READY);
                    // KILL is wrapped in a new ToolEvent without a cause, unlike the driver's own
                    // event objects.
                    Notify(new ToolEvent((ToolEvent.EVENTS) what));
                    break;
                case DISCONNECT:
                    Disconnect();
                    break;
                case PROGRAM_START:
                case UPLOAD_START:
                case UPLOAD_DONE:
                case CONNECTED:
                    break;
                case PROGRAM_DONE:
                    SetState(STATE.READY);
                    break;
                default:
                    Notify(new ToolEvent((ToolEvent.EVENTS) what));
                    break;
            }
        } else if (what instanceof MemoryEvent) {
            // Memory traffic is serviced while running, ready, animating or reading; during
            // programming, stepping, halting or connecting it is logged and ignored.
            if (state == STATE.RUNNING || state == STATE.READY || state == STATE.ANIMATING || state == STATE.READING) {
                MemoryEvent e = (MemoryEvent) what;
                switch (e.EventType()) {
                    // A view wants fresh target data; while running only the ranges marked for
                    // live access are read, and the rest are left untouched.
                    case REFRESH_REQUESTED:
                        logger.log(Level.FINER, "MCDebugger: Received request to read in target memory");
                        // When the target is stopped, all affected ranges are read.
                        if (state == STATE.RUNNING) {
                            // Throws if called outside RUNNING, which the test just above rules
                            // out.
                            Collection<MemoryRange> liveRanges = evaluateRunningTargetMemoryAccess(e);
                            if (liveRanges.isEmpty() == false) {
                                ReadTargetMemory(e.Memory(), liveRanges);
                            } else {
                                MDBCommonExceptionTrapLogger.LogDebugTraceMessage("Core Debugger.Update() - Invalid Memory REFRESH_REQUESTED while Running!\n", Optional.of(Color.red), Level.WARNING, false, true);
                            }
                        } else {
                            ReadTargetMemory(e.Memory(), e.AffectedAddresses());
                        }
                        break;
                    // A view edited memory, and the change is pushed to the target.
                    case MEMORY_CHANGED:
                        // changes originating from the debug tool itself are not written back
                        if (e.Originator() != null && e.Originator() != dbgtool) {
                            // Events with no originator, or from the driver itself, are skipped,
                            // so data the driver wrote is not written straight back.
                            logger.log(Level.FINER, "MCDebugger: Received request to write to target memory");
                            // While running, only live-access ranges are written; the rest of the
                            // change stays only in the model.
                            if (state == STATE.RUNNING) {
                                Collection<MemoryRange> liveRanges = evaluateRunningTargetMemoryAccess(e);
                                if (liveRanges.isEmpty() == false) {
                                    WriteTargetMemory(e.Memory(), liveRanges);
                                } else {
                                    MDBCommonExceptionTrapLogger.LogDebugTraceMessage("Core Debugger.Update() - Invalid Memory MEMORY_CHANGED while Running!\n", Optional.of(Color.red), Level.WARNING, false, true);
                                }
                            } else {
                                WriteTargetMemory(e.Memory(), e.AffectedAddresses());
                            }
                        }
                        break;
                    // The configuration model changed, so the partition mode is worked out again.
                    case MODEL_CHANGED:
                        if (assembly.GetDevice().hasDualPartitionFeature() == true) {
                            // The event's own memory is used when it is configuration memory;
                            // otherwise the configuration bits model is looked up.
                            if (GetMemoryType(e.Memory()) == MDBDebugTool.MEMTYPE.CONFIG_MEMORY) {
                                UpdatePartitionMode(e.Memory());
                            } else {
                                UpdatePartitionMode((MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class));
                            }
                        }
                        break;
                }
            } else {
                // Ignored event: its ranges are merged into a table so the log shows each
                // canonical range once.
                MemoryEvent e = (MemoryEvent) what;
                if (e.HasAddresses()) {
                    MemoryRangeTable mrt = new MemoryRangeTable();
                    String ranges = "Ranges: ";
                    e.AffectedAddresses().stream().forEach((r) -> {
                        mrt.Add(r);
                    });
                    for (MemoryRange cRange : mrt.GetCanonicalMemoryRanges()) {
                        ranges = ranges.concat(" Addr: 0x").concat(Long.toHexString(cRange.Address()).concat(", Size: ").concat(Long.toString(cRange.Size())));
                    }

                    String msg = String.format("Debug tool ignored memory event; Debug State: %s, Memory Event: %s, from memory: %s with ranges: %s\n", state.name(), e.EventType().name(), e.Memory().toString(), ranges);
                    MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.of(Color.blue), Level.INFO, false, false);
                } else {
                    String msg = String.format("Debug tool ignored memory event; Debug State: %s, Memory Event: %s, from memory: %s\n", state.name(), e.EventType().name(), (e.Memory() != null) ? e.Memory().toString() : "unknown");
                    MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.of(Color.blue), Level.INFO, false, false);
                }
            }
        } else if (what instanceof MPLABCommEvent) {
            // Comm events are shared by every tool the provider manages, so only events for this
            // session's comm tool are handled.
            MPLABCommEvent e = (MPLABCommEvent) what;
            // events may arrive for other tools, so check it is ours
            if (e.Tool == comtool) {
                switch (e.EventType) {
                    // Event type 0 is handled as the hardware link going down: the connected flag
                    // drops and observers get DISCONNECTED, while the state is left as it is.
                    case 0:
                        toolcnctd = false;
                        Notify(new ToolEvent(ToolEvent.EVENTS.DISCONNECTED));
                        break;
                    // Event type 1 is handled as the link coming back: the flag is set and
                    // observers get CONNECTED.
                    case 1:
                        toolcnctd = true;
                        Notify(new ToolEvent(ToolEvent.EVENTS.CONNECTED));
                        break;
                }
            }
        }
    }

    private void dumpMemoryRequestInfo(String id, int minSize, Collection<MemoryRange> ranges, Optional<StackTraceElement[]> stack) {
        boolean debugActive = false;
        assert (debugActive = true);
        if (!debugActive) {
            return;
        }

        boolean ignore = ranges.stream().anyMatch((r) -> (r.Size() > minSize)) == false;
        if (!ignore) {
            MDBCommonExceptionTrapLogger.LogDebugTraceMessage(id, Optional.of(Color.red), Level.ALL, false);

            ranges.stream().forEach((range) -> {
                String rangeStatus = String.format("Address: 0x%X, Size: 0x%X\n",
                        range.Address(),
                        range.Size());
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(rangeStatus, Optional.of(Color.black), Level.ALL, false);
            });

            if (stack.isPresent()) {
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage("\nStack trace:\n", Optional.of(Color.red), Level.ALL, false);
                final int len = stack.get().length;
                final StringBuilder stackdump = new StringBuilder();
                for (int i = 2; i < len - 1; ++i) {
                    stackdump.append(String.format("%s\n", stack.get()[i].toString()));
                    if (i == len - 1) {
                        stackdump.append("\n");
                    }
                }
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(stackdump.toString(), Optional.of(Color.blue), Level.ALL, false);
            }
        }
    }

    // Returns the affected ranges that are marked for live access, in event order, or an empty
    // list when there are none or the event has no addresses. It throws for any event type other
    // than refresh or change, or when the session is not RUNNING.
    private Collection<MemoryRange> evaluateRunningTargetMemoryAccess(MemoryEvent evt) {
        final Collection<MemoryRange> liveRanges = new ArrayList<>();
        if (((evt.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED) || (evt.EventType() == MemoryEvent.EVENTS.REFRESH_REQUESTED))
                && (state == STATE.RUNNING)) {
            boolean liveTargetAccessSupported = false;

            // The originator is asked whether it supports live access only when it implements
            // RunningTargetSupport.
            if (evt.Originator() != null && RunningTargetSupport.class.isAssignableFrom(evt.Originator().getClass())) {
                liveTargetAccessSupported = ((RunningTargetSupport) evt.Originator()).LiveTargetAccessSupported();
            }

            if (evt.HasAddresses()) {
                // Ranges without the live-access mark are dropped.
                evt.AffectedAddresses().stream().filter((p) -> (p.isLiveAccess())).forEachOrdered((m) -> {
                    liveRanges.add(m);
                });
                if (!liveRanges.isEmpty() && !liveTargetAccessSupported) {
                }
            }
        } else {
            throw new UnsupportedOperationException("Method should only be called for valid memory events while Debugger is in Running state!");
        }
        return liveRanges;
    }

    // Lists the provider's current tool descriptors that match both the assembly's serial number
    // tag and one of its product IDs. Any missing input returns an empty list without querying the
    // provider.
    private List<String> resolveToolIDCandidates(MPLABCommProviderInterface pvd, String id, List<String> pidList) {
        if (pvd == null || id == null || id.isEmpty() || pidList == null || pidList.isEmpty()) {
            return Collections.emptyList();
        }

        // acquire reference to current list of available tools
        Map<Integer, String> currentFullToolMap = pvd.GetCurrentToolList(null, PlatformToolBrowser.getMPLABCommLookupString(), "0xx4242_0xx4242", null);

        return findToolIDCandidates(id, currentFullToolMap, pidList);
    }

    // Takes the "<sn>" tag with its alphanumeric value out of the assembly's tool ID and keeps
    // every descriptor that contains that tag and a product ID with "0x" removed. For example, the
    // ID "a:=<sn>ABC123:=b" yields "<sn>ABC123", and the pid "0x1234" is matched as "1234". When
    // the ID has no such tag, the default text assigned below is used.
    private List<String> findToolIDCandidates(String id, Map<Integer, String> currentToolMap, List<String> pidList) {
        List<String> toolIDList = new ArrayList<>();

        // isolate the target assembly's tool serial number from its ID
        String sn = "<sn>XXXXXXXXXXXX";
        Matcher matcher = null;

        try {
            // The leading .* is greedy, so the optional whitespace inside the group matches
            // nothing and the group starts at "<"; it ends at the last alphanumeric of the value.
            Pattern p1 = Pattern.compile(".*(\\s*<\\s*sn\\s*>\\s*[A-Za-z0-9]+)\\s*.*");
            matcher = p1.matcher(id);
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        if (matcher != null) {
            if (matcher.matches()) {
                sn = matcher.group(1);
            }
        }

        // tentative tool ID search
        for (String toolID : currentToolMap.values()) {

            // here we search list of full tool descriptor ID strings for match of any pid
            // in pidList and sn
            for (String pid : pidList) {
                // A descriptor that matches two product IDs is added once for each, so the list
                // can hold duplicates.
                pid = pid.replace("0x", "");
                // Both conditions must hold: a product ID alone could match another unit of the
                // same model.
                if (toolID.contains(pid)) {
                    if (toolID.contains(sn)) {
                        toolIDList.add(toolID);
                    }
                }
            }
        }
        return toolIDList;
    }

    // Chooses how to reserve the hardware. The test-interface property yields no comm tool, a
    // missing tool ID throws, and a product ID list selects the matching search; otherwise the
    // legacy lookup by full ID runs. The result is also stored in comtool.
    private MPLABCommTool resolveMPLABCommTool(Assembly assembly) throws DebugException {

        // Only the exact value true, in any case, enables the bypass.
        boolean testBypass = System.getProperty("gen4.test.interfaces", "false").toLowerCase().equals("true");
        if (testBypass == false) {

            List<String> allToolPIDs = assembly.GetAllPIDs();

            String toolID = assembly.GetToolID();

            // An empty or missing tool ID means the assembly names no physical unit, so connecting
            // cannot proceed.
            if (toolID == null || "".equalsIgnoreCase(toolID)) {
                String msg = String.format(NbBundle.getMessage(MCDebugger.class, "ERR_NoConnectedTool"), assembly.GetToolName(), toolID);
                throw new DebugException(msg);
            }

            if (allToolPIDs != null && !allToolPIDs.isEmpty()) {
                comtool = GetMPLABCommTool(toolID, allToolPIDs);
            } else {
                // Without product IDs, the tool is found by its full descriptor, and the gap is
                // logged.
                comtool = GetMPLABCommTool(toolID);
                MDBCommonExceptionTrapLogger.LogException("Error! Assembly contains incomplete Tool PID list. Defaulting to legacy connect method using most recent full description tool ID", Level.ALL);
            }
        } else {
            comtool = null;
        }

        return comtool;
    }

    // Tries each matching descriptor and keeps the first tool that reports status 1, releasing the
    // others. A unit reserved by another process is remembered, and its message is used if nothing
    // else succeeds. With no candidates it falls back to the full ID. On success it subscribes to
    // provider events; otherwise it throws a DebugException.
    private MPLABCommTool GetMPLABCommTool(String id, List<String> toolPIDs) throws DebugException {
        MPLABCommTool tool = null;

        String whichToolID = id;
        // Returns null instead of throwing for missing input, which the caller then passes on as
        // the comm tool.
        if (id == null || id.isEmpty() || toolPIDs == null || toolPIDs.isEmpty()) {
            MDBCommonExceptionTrapLogger.LogException("Error! tool ID string is null or Assembly contains incomplete tool PID list", Level.ALL);
            return null;
        }

        // acquire reference to core mplabcomm provider interface for tool instantiation
        MPLABCommProviderInterface pvd = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);

        // The provider's current list is read here, so candidates reflect the units attached right
        // now.
        List<String> toolIDCandidates = resolveToolIDCandidates(pvd, id, toolPIDs);
        String exceptionMsg = null;

        if (toolIDCandidates != null && !toolIDCandidates.isEmpty()) {

            for (String toolID : toolIDCandidates) {

                whichToolID = toolID;

                // get the tool index (which is what MPLABComm uses)
                tooldex = pvd.GetToolIndex(0, toolID);
                // Priority reservation means the first debugger instance to ask gets the tool; a
                // second instance asking for the same unit is refused.
                try {
                    // get the index with priority set to true.
                    // this will allow two different debugger
                    // instances to attempt to connect and
                    // the first to the class, gets it
                    tool = pvd.GetTool(tooldex, true);
                    // A tool with status 1 is kept and the search ends; any other status is handed
                    // back so other sessions can use the unit.
                    if (tool != null) {
                        if (tool.GetStatus(0) == 1) {
                            break;
                        }
                        // if no connection, release it back
                        pvd.ReleaseTool(tooldex, tool);
                        // Cleared so that, if this was the last candidate, the failure path below
                        // is taken.
                        tool = null;
                    }
                } catch (ToolReservedByExternalProcess ex) {
                    // An empty message from the provider is replaced by the standard
                    // comm-resources text naming the unit.
                    String msg = ex.getMessage();
                    if (msg == null || "".equals(msg)) {
                        msg = createFailedToolInfo(whichToolID);
                    } else {
                        msg = assembly.GetToolName() + ": " + msg;
                    }
                    // Only the last reservation message is kept, and it is reported only if no
                    // candidate succeeds.
                    exceptionMsg = msg;
                    tool = null;
                }
            }
        } else { // no candidates found from the PID list,
            // fall back to a lookup by the full tool ID
            tooldex = pvd.GetToolIndex(0, id);
            // Fallback without candidates: the full ID is tried once, with no status check.
            tool = pvd.GetTool(tooldex, true);
        }

        // Provider events for this tool reach Update from now on, where only events for this tool
        // are acted on.
        if (tool != null) {
            pvd.Attach(this, null);
            return tool;
        } else {
            String msg;
            // A reservation message from another process is reported in preference to the generic
            // text.
            if (exceptionMsg != null) {
                msg = exceptionMsg;
            } else {
                msg = createFailedToolInfo(whichToolID);
            }
            throw new DebugException(msg);
        }
    }

    // Legacy lookup by full descriptor. It refreshes the provider's list, reserves the tool at the
    // matching index and subscribes to provider events, throwing when the tool is not available.
    // With no provider registered it returns null without an error.
    private MPLABCommTool GetMPLABCommTool(String toolID) throws DebugException {
        MPLABCommTool tool = null;
        MPLABCommProviderInterface pvd = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if (pvd != null) {
            // refresh the current list of available tools
            pvd.GetCurrentToolList(null, PlatformToolBrowser.getMPLABCommLookupString(), null, null);
            // get the tool index (the assembly is now used by MPLABComm)
            tooldex = pvd.GetToolIndex(0, toolID);
            // get the index with priority set to true.
            // this will allow two different debugger
            // instances to attempt to connect and
            // the first to the class, gets it
            tool = pvd.GetTool(tooldex, true);
            // A null tool means the index is invalid or another session holds the unit.
            if (tool == null) {
                throw new DebugException(createFailedToolInfo(toolID));
            }
            // after acquiring it, listen to the provider's events
            pvd.Attach(this, null);
        }
        return tool;
    }

    // Builds the comm-resources error text. The 8th field of a ":="-separated descriptor is used
    // as the serial number when there are more than seven fields; otherwise the whole ID is shown.
    // For example, "a:=b:=c:=d:=e:=f:=g:=SN1:=h" gives SN1.
    private String createFailedToolInfo(String toolID) {
        String[] fields = toolID.split(":=");
        String serialNumber = toolID;
        if ((fields != null) && (fields.length > 7)) {
            serialNumber = fields[7];
        }
        return String.format(NbBundle.getMessage(MCDebugger.class, "ERR_CommResources"), assembly.GetToolName(), serialNumber);
    }

    // Unsubscribes from the provider and returns the tool under the index it was reserved with,
    // then forgets both. A null tool, as for the simulator, or a missing provider leaves
    // everything unchanged.
    private void ReleaseMPLABCommTool(MPLABCommTool tool) {
        MPLABCommProviderInterface pvd = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if (pvd != null && tool != null) {
            pvd.Detach(this, null);
            pvd.ReleaseTool(tooldex, tool);
            // Reset so a later release cannot reuse a stale index.
            tooldex = -1;
            comtool = null;
        }
    }

    // Tolerates calls before Engage or after Dismiss, when no translator is set.
    private void safelyReleaseTranslatorDebugFileReferences() {
        if (translatorExt == null) {
            return;
        }
        translatorExt.releaseCachedDebugFileReferences();
    }

    // Registers or removes this debugger as observer of the target-backed RAM in every memory
    // model, plus the program memory's dynamic external regions. A repeated attach, or any call
    // for the simulator, does nothing and returns false; a detach outside the simulator always
    // runs. Attach and detach walk the same models and ranges, so a detach undoes exactly what an
    // attach did.
    private boolean resolveRefreshableMemoryRegistration(boolean attach) {
        // forbid multiple attaches to our dynamic memory resources
        if ((attach == true && ramMemoryListenerAttachState == attach) || assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
            // A second attach on hardware is reported with a stack trace, since it points to an
            // unbalanced connect sequence.
            if (!assembly.GetToolFlavor().equalsIgnoreCase("simulator")) {
                DebugException ex = new DebugException("MCDebugger - Syncronization warning! already attached to RAM memories!");
                ex.fillInStackTrace();
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(ex.getMessage(), Optional.of(Color.red), Level.ALL, true);
            }
            // The simulator holds its memory itself, so there is nothing to register.
            return false;
        } else {
            // The flag changes before registration, so a detach re-arms the next attach.
            ramMemoryListenerAttachState = attach;
        }

        // Each model is registered through its virtual or physical memory, as isVirtual decides,
        // so the events arrive in the same address space the reads and writes use.
        Optional
                .ofNullable(
                        (Collection<MCMemoryModel>) assembly.getLookup().lookupAll(MCMemoryModel.class))
                .ifPresent(
                        (memories) -> {
                            memories
                            .stream()
                            .forEachOrdered((model) -> {
                                // fileRegisters are always attached whole
                                if (model.getClass().isAssignableFrom(FileRegisters.class)) {
                                    // The file register model is registered without a range,
                                    // covering its whole space.
                                    if (isVirtual()) {
                                        if (attach) {
                                            model.GetVirtualMemory().Attach(this, null);
                                        } else {
                                            model.GetVirtualMemory().Detach(this, null);
                                        }
                                    } else {
                                        if (attach) {
                                            model.GetPhysicalMemory().Attach(this, null);
                                        } else {
                                            model.GetPhysicalMemory().Detach(this, null);
                                        }
                                    }
                                    // others are ranged when they have RAM components
                                } else {
                                    // Other models are registered only over their RAM component
                                    // ranges, because the rest (flash, configuration) does not
                                    // change while the target runs.
                                    Collection<MemoryRange> ranges = getRAMComponentRanges(model);
                                    // A model with no RAM components is still registered whole
                                    // when the memory itself reports being RAM.
                                    if (ranges.isEmpty() == false) {
                                        if (isVirtual()) {
                                            if (attach) {
                                                model.GetVirtualMemory().Attach(this, ranges);
                                            } else {
                                                model.GetVirtualMemory().Detach(this, ranges);
                                            }
                                        } else {
                                            if (attach) {
                                                model.GetPhysicalMemory().Attach(this, ranges);
                                            } else {
                                                model.GetPhysicalMemory().Detach(this, ranges);
                                            }
                                        }
                                    } else {
                                        if (isVirtual()) {
                                            if (model.GetVirtualMemory().IsRAM()) {
                                                if (attach) {
                                                    model.GetVirtualMemory().Attach(this, null);
                                                } else {
                                                    model.GetVirtualMemory().Detach(this, null);
                                                }
                                            }
                                        } else {
                                            if (model.GetPhysicalMemory().IsRAM()) {
                                                if (attach) {
                                                    model.GetPhysicalMemory().Attach(this, null);
                                                } else {
                                                    model.GetPhysicalMemory().Detach(this, null);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        });

        // now check for external instruction space refresh optimization
        boolean includeLegacyRegions = false;
        // Legacy external regions are left out here, and the same setting is used to build the
        // ranges below.
        if (deviceHasExternalMemory(includeLegacyRegions)) {
            // check for program memory and its support for dynamic ext memory
            MCMemoryModel mem = (MCMemoryModel) assembly.getLookup().lookup(ProgramMemory.class);
            // External regions are observed only when program memory supports dynamic external
            // memory.
            if (mem != null && mem.SupportsDynamicExternalMemory()) {
                // Optional.of around a list that is never null makes the presence check below
                // always pass; an empty list registers no ranges.
                Optional<Collection<MemoryRange>> ranges = Optional.of(getExternalMemoryRanges(mem, includeLegacyRegions));
                Optional
                        .ofNullable(ranges)
                        .ifPresent((memRanges) -> {
                            if (isVirtual()) {
                                if (attach) {
                                    mem.GetVirtualMemory().Attach(this, memRanges.get());
                                } else {
                                    mem.GetVirtualMemory().Detach(this, memRanges.get());
                                }
                            } else {
                                if (attach) {
                                    mem.GetPhysicalMemory().Attach(this, memRanges.get());
                                } else {
                                    mem.GetPhysicalMemory().Detach(this, memRanges.get());
                                }
                            }
                        });
            }
        }
        // True means registration ran; only the guard above returns false.
        return true;
    }

    // Builds one range per RAM component with a nonzero size, using the component's word size,
    // increment and size. In virtual mode a base address that is not valid in the model's virtual
    // memory is translated through the VATT, for example a physical base unknown to virtual memory
    // becomes its mapped virtual address.
    private Collection<MemoryRange> getRAMComponentRanges(MemoryModel model) {
        final ArrayList<MemoryRange> ranges = new ArrayList<>();
        // The VATT is looked up on every call in virtual mode. Once present it stays in the field,
        // and a null lookup throws from Optional.of.
        if (isVirtual()) {
            vatt = Optional.of(assembly.getLookup().lookup(VATT.class));
        }
        model.GetComponentMemories()
                .stream()
                .filter((comp) -> (comp.IsRAM() && comp.Size() > 0))
                .forEachOrdered((comp) -> {
                    long translatedBaseAddress = comp.BaseAddress();
                    // Bases that are already valid virtual addresses are kept, so devices with
                    // identity mapping need no translation.
                    if (vatt.isPresent() && !model.GetVirtualMemory().IsValidAddress(comp.BaseAddress())) {
                        translatedBaseAddress = vatt.get().GetVirtualAddress(comp.BaseAddress());
                    }
                    MemoryRange range = new MemoryRange(
                            comp.WordSize(), comp.WordIncrement(),
                            translatedBaseAddress,
                            comp.Size());
                    ranges.add(range);
                });
        return ranges;
    }

    // Registers the RAM listeners and, on partitioned devices, subscribes to configuration changes
    // so the partition mode can be updated. Missing assembly parts are logged and do not fail the
    // connect.
    private void AttachToMemories() {
        try {
            // ensure proper memory registration based on platform
            resolveRefreshableMemoryRegistration(true);

            // Only devices with a partition mapping need MODEL_CHANGED notices.
            if (false == assembly.GetDevice().getIDOntoPartition().isEmpty()) {
                MemoryModel mem = (MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class);
                if (mem != null) {
                    // Priority subjects receive priority 999, and Detach must pass the same value
                    // to remove the subscription.
                    if (PrioritySubject.class.isAssignableFrom(mem.getClass())) {
                        ((PrioritySubject) mem).Attach(this, MemoryEvent.EVENTS.MODEL_CHANGED, 999);
                    } else {
                        ((Subject) mem).Attach(this, MemoryEvent.EVENTS.MODEL_CHANGED);
                    }
                }
            }
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    // Mirror of AttachToMemories: removes the RAM listeners and the configuration subscription
    // with the same priority. Missing assembly parts are logged and ignored.
    private void DetachFromMemories() {
        try {
            // ensure proper memory release based on platform
            resolveRefreshableMemoryRegistration(false);

            if (false == assembly.GetDevice().getIDOntoPartition().isEmpty()) {
                MemoryModel mem = (MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class);
                if (mem != null) {
                    if (PrioritySubject.class.isAssignableFrom(mem.getClass())) {
                        ((PrioritySubject) mem).Detach(this, MemoryEvent.EVENTS.MODEL_CHANGED, 999);
                    } else {
                        ((Subject) mem).Detach(this, MemoryEvent.EVENTS.MODEL_CHANGED);
                    }
                }
            }
        } catch (NullPointerException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }
    }

    // Fills the model's memory from the target, one requested range at a time, under the read lock
    // and in READING state, restoring the previous state afterwards. Ranges are first aligned,
    // split at the EDS window start for file registers, and skipped when already cached. Per-range
    // failures are logged and the loop continues.
    private void ReadTargetMemory(MemoryModel memModel, Collection<MemoryRange> ranges) {
        logger.log(Level.FINE, String.format("MCDebugger: ReadTargetMemory, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));

        // Shares its lock with ReadTargetMemoryExplicit, so the state saved by one read is not
        // overwritten by another.
        synchronized (readTargetMemSync) {
            // The previous state, often RUNNING during live reads, is put back afterwards instead
            // of forcing READY.
            STATE oldstate = SetState(STATE.READING);
            try {
                byte[] data = null;
                long eds = 0;
                // Only file registers on devices with EDS have a window boundary that a single
                // read must not cross; for everything else eds stays 0 and never splits.
                if (GetMemoryType(memModel) == MDBDebugTool.MEMTYPE.FILE_REGISTERS) {
                    xPIC pic = assembly.GetDevice();
                    if (pic.hasEDS()) {
                        Pair<Long, Long> r = pic.getMainPartition().getEDSWindowRange();
                        eds = r.first;
                    }
                }
                // Chosen by isVirtual, matching the memory the listeners were attached to.
                Memory mem = getMemoryFromModel(memModel);

                for (MemoryRange requestedRange : ranges) {
                    // May change the requested range itself, moving its address down and padding
                    // its size.
                    MemoryRange r = checkRangeWordIncrementAlignment(memModel, requestedRange);
                    long addr = r.Address();
                    long size = r.Size();

                    // Java arrays are int indexed only
                    if (data == null || data.length < size) {
                        // The buffer only grows, so one array serves every range, sized by the
                        // largest so far.
                        data = new byte[(int) size];
                    }

                    // Splits a range that crosses the EDS start. With word size 2 and increment 2,
                    // a read of 0x200 bytes at 0x7F00 with the window at 0x8000 first reads 0x100
                    // bytes up to the window, then the remaining 0x100 bytes from 0x8000.
                    if (eds > addr && eds < addr + size * r.WordIncrement() / r.WordSize()) {
                        // Converts the address distance to the boundary into bytes, using the word
                        // size and increment.
                        long boundarySize = r.WordSize() * (eds - addr) / r.WordIncrement();
                        long result = readFromTargetWithOptimization(memModel, addr, boundarySize, data);
                        // The split applies only if the first part read completely (a cache hit
                        // returns -1); otherwise the whole range is read in one request.
                        if (result == boundarySize) {
                            mem.Write(addr, boundarySize, data);
                            size -= boundarySize;
                            addr = eds;
                        }
                    }

                    // UI paths could send 0 or neg length
                    if (size <= 0) {
                        // Sizes of zero or less are logged with a stack trace and skipped, not
                        // sent to the tool.
                        InvalidParameterException ex = new InvalidParameterException(String.format("MCDebugger: Invalid byte length: %d bytes, requested for read target memory", size));
                        ex.fillInStackTrace();
                        MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL, false);
                        continue;
                    }

                    try {
                        // Returns the byte count read, 0 for a failed read, or -1 when the cache
                        // already covers the range.
                        long numBytes = readFromTargetWithOptimization(memModel, addr, size, data);
                        // Only the bytes actually read are copied into the model, and its
                        // observers are then told that the contents changed.
                        if (numBytes > 0) {
                            mem.Write(addr, Math.min(size, numBytes), data);
                            mem.Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
                        } else if (numBytes == 0) {
                            DebugException ex = new DebugException(String.format("MCDebugger: Failed to read requested number of bytes: %d from target device memory: %s at address: 0x%X", size, memModel.getClass().getName(), addr));
                            ex.fillInStackTrace();
                            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL, false);
                        } else if (numBytes < 0) {
                            //the read was skipped because of the same value known earlier
                            //and cached
                        }
                    } catch (Exception ex) {
                        // One failed range is logged and the remaining ranges are still read.
                        MDBCommonExceptionTrapLogger.LogDebugTraceMessage(String.format("Debug tool failed target memory read request; address: 0x%X, size: %d (bytes)\n", addr, size), Optional.of(Color.red), Level.ALL, false, false);
                    }
                }
            } catch (Exception e) {
                // A failure outside the per-range loop, such as a missing device description,
                // abandons the whole request after logging.
                logger.log(Level.WARNING, "MCDebugger: Failed request to read target memory");
            } finally {
                SetState(oldstate);
            }
        }
    }

    // Skips the target read when the cache already covers the range and returns -1. For example,
    // after 0x100 bytes were read at 0x1000, a request for 0x20 bytes at 0x1010 is a hit.
    // Otherwise it reads through the driver, with optional timing, records the bytes read in the
    // cache and returns their count.
    private long readFromTargetWithOptimization(MemoryModel memModel, long addr, long size, byte[] data) throws MDBCommonToolException {
        // With the optimization disabled, every request goes to the target, though successful
        // reads are still recorded.
        if (useOptimizedRefreshCacheEnabled == true) {
            MemoryRangeTable rangeTable = refreshedAndCachedMemoryRanges.get(memModel);
            if (rangeTable != null) {
                MemoryRange targetRange = new MemoryRange(1, 1, addr, size);
                // Ranges are compared as byte ranges with word size 1, so any equal or enclosing
                // cached range counts as a hit.
                boolean cacheHit = rangeTable
                        .GetMemoryRanges()
                        .stream()
                        .anyMatch((range) -> (range.equals(targetRange) || range.isSupersetOf(targetRange)));
                if (cacheHit) {
                    return -1;
                }
            }
        }
        // The memory type is chosen per address, so RAM inside program memory is read as file
        // registers.
        long numBytes = enableReadTargetTimeStamp ? readTargetMemoryWithTimeStamp(dbgtool, GetMemoryType(memModel, addr, size), addr, size, data) : dbgtool.ReadTargetMemory(GetMemoryType(memModel, addr, size), addr, size, data);
        // Only positive counts are cached; a failed read leaves the range to be read again next
        // time.
        if (numBytes > 0) {
            updateRefreshedTargetMemoryCache(memModel, addr, numBytes, false);
        }
        return numBytes;
    }

    // Adds a range just read or removes a range just written for one memory model, creating the
    // model's table on the first add. A removal for a model with no table does nothing.
    private void updateRefreshedTargetMemoryCache(MemoryModel memModel, long addr, long size, boolean remove) {
        // Locked because reads and writes hold different locks and can update the cache at the
        // same time.
        synchronized (refreshedAndCachedMemoryRanges) {
            MemoryRangeTable rangeTbl = refreshedAndCachedMemoryRanges.get(memModel);
            if (rangeTbl != null) {
                if (remove) {
                    rangeTbl.Remove(addr, size);
                } else {
                    rangeTbl.Add(addr, size);
                }
            } else if (!remove) {
                MemoryRangeTable memTable = new MemoryRangeTable();
                memTable.Add(addr, size);
                refreshedAndCachedMemoryRanges.put(memModel, memTable);
            }
        }
    }

    // Reads target memory and, when assertions are enabled, logs how long it took. The color is
    // black up to 0.5 s, blue between 0.5 and 1 s and red above 1 s; exactly 1.0 s stays black.
    private long readTargetMemoryWithTimeStamp(MDBDebugTool debugTool, MDBDebugTool.MEMTYPE memtype, long address, long size, byte[] data) throws MDBCommonToolException {
        boolean isDebug = false;
        // The assignment inside assert runs only when assertions are enabled, so it works as a
        // switch for the timing.
        assert (isDebug = true);

        long t1 = 0;
        long t2 = 0;
        long result = 0;
        if (isDebug) {
            t1 = System.currentTimeMillis();
        }
        result = debugTool.ReadTargetMemory(memtype, address, size, data);
        if (isDebug) {
            t2 = System.currentTimeMillis();
            // Skips the log if the system clock went backwards during the read.
            if (t2 >= t1) {

                float timeSec = (float) ((t2 - t1) / 1000.00);
                Color color = Color.black;
                if (timeSec > 0.5 && timeSec < 1.0) {
                    color = Color.blue;
                } else if (timeSec > 1.0) {
                    color = Color.red;
                }

                String msg = String.format("\nReadTargetMemory() Memory Type: %s, Address: 0x%X, Length (bytes) %d: - Total Time (Sec/Msec): %f/%f\n", memtype.name(), address, size, timeSec, (float) (t2 - t1));
                MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.of(color), Level.ALL, false, false);
            }
        }
        return result;
    }

    // All target traffic goes through the memory that isVirtual selects, so reads and writes use
    // the same addresses as the registered listeners.
    private Memory getMemoryFromModel(MemoryModel memory) {
        if (isVirtual()) {
            return memory.GetVirtualMemory();
        } else {
            return memory.GetPhysicalMemory();
        }
    }

    // Aligns the range in place to the word increment and returns the same object. When
    // alignFileRegisterReads is set, a file register range starting mid-word moves down: with
    // increment 2, address 0x1001 and size 3 become 0x1000 and 4. Any range whose address falls in
    // file register space is padded to a whole word: a size of 5 becomes 6.
    private MemoryRange checkRangeWordIncrementAlignment(MemoryModel memModel, MemoryRange range) {

        // Address alignment depends on the model type and the device flag set in Engage.
        boolean alignAddress = alignFileRegisterReads && GetMemoryType(memModel) == MDBDebugTool.MEMTYPE.FILE_REGISTERS;
        // Size alignment depends on the address-specific type, so RAM inside program memory is
        // padded too.
        boolean alignSize = GetMemoryType(memModel, range.Address(), range.Size()) == MDBDebugTool.MEMTYPE.FILE_REGISTERS;
        // How far the start lies past the previous word boundary.
        long addressAlignDiff = range.Address() % range.WordIncrement();
        if (alignAddress && addressAlignDiff != 0) {
            range.Address(range.Address() - addressAlignDiff);
            // Only a size that is not already whole words is grown by that distance. A whole-word
            // size stays the same, so the range then ends one partial word earlier.
            if (range.Size() % range.WordIncrement() != 0) // allows ranges smaller than word size...
            {
                range.Size(range.Size() + addressAlignDiff);
            }
        }
        // Measured with the model's increment but padded with the range's increment; the two are
        // normally the same.
        long sizeAlignDiff = range.Size() % memModel.WordIncrement();
        if (alignSize && sizeAlignDiff != 0) {
            range.Size(range.Size() + (range.WordIncrement() - sizeAlignDiff));
        }
        return range;
    }

    // Copies each requested range from the model's memory to the target and removes it from the
    // read cache, with the same alignment and EDS split as reading. An exception on any range
    // stops the remaining ranges and is only logged.
    private void WriteTargetMemory(MemoryModel memModel, Collection<MemoryRange> ranges) {
        logger.log(Level.FINE, String.format("MCDebugger: WriteTargetMemory, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        // Writes are serialized against each other but not against reads, and they do not change
        // the state.
        synchronized (writeTargetMemSync) {
            try {
                byte[] data = null;
                long eds = 0;
                // Same EDS window boundary as in ReadTargetMemory, so a single write does not
                // cross it.
                if (GetMemoryType(memModel) == MDBDebugTool.MEMTYPE.FILE_REGISTERS) {
                    xPIC pic = assembly.GetDevice();
                    if (pic.hasEDS()) {
                        Pair<Long, Long> r = pic.getMainPartition().getEDSWindowRange();
                        eds = r.first;
                    }
                }
                Memory mem = getMemoryFromModel(memModel);
                // The caller's ranges are aligned in place here, as for reads.
                for (MemoryRange requestedRange : ranges) {
                    MemoryRange r = checkRangeWordIncrementAlignment(memModel, requestedRange);
                    long addr = r.Address();
                    long size = r.Size();
                    if (data == null || data.length < size) {
                        data = new byte[(int) size];
                    }
                    // Same split test as in ReadTargetMemory, with the same worked numbers.
                    if (eds > addr && eds < addr + size * r.WordIncrement() / r.WordSize()) {
                        long boundarySize = r.WordSize() * (eds - addr) / r.WordIncrement();
                        // Bytes up to the window boundary come from the model and go out as their
                        // own write.
                        mem.Read(addr, boundarySize, data);
                        dbgtool.WriteTargetMemory(GetMemoryType(memModel, addr, boundarySize), addr, boundarySize, data);
                        size -= boundarySize;
                        addr = eds;
                        // The cache is cleared for the first part, so a later refresh reads the
                        // written bytes back from the target.
                        updateRefreshedTargetMemoryCache(memModel, eds, boundarySize, true);
                    }
                    // The rest of the range, or all of it when no split happened, is written in
                    // one call.
                    mem.Read(addr, size, data);
                    dbgtool.WriteTargetMemory(GetMemoryType(memModel, addr, size), addr, size, data);
                    // Written ranges are removed from the cache, since the target may not hold
                    // exactly what was written.
                    updateRefreshedTargetMemoryCache(memModel, addr, size, true);
                }
            } catch (Exception e) {
                // The loop is inside this try, so one failure drops all later ranges of the
                // request.
                logger.log(Level.WARNING, "MCDebugger: Failed request to write to target memory");
            }
        }
    }

    // Tells memory views that target RAM may have changed, either at once or after the configured
    // delay. RAM models receive OUT_OF_SYNCH between MEM_SYNC_START and MEM_SYNC_DONE events, so
    // views can re-read. It resyncs only when READY; the delayed task retries until it is.
    private void NotifyMemoryChange() {
        // The partition is refreshed first, so any re-reads prompted below go to the right
        // partition.
        UpdateActivePartition();
        // The simulator is always resynced at once, whatever delay is configured.
        if (notifyMemoryDelay == 0 || assembly.isToolFlavor("simulator")) {
            // Outside READY the immediate path does nothing; a later halt will call this again.
            if (state == STATE.READY) {
                // For the simulator no resync is needed, and observers only receive MEM_SYNC_DONE.
                if (assembly.GetToolFlavor().equalsIgnoreCase("simulator") == false) {
                    Notify(MEM_SYNC_EVENT);
                    // Only models whose selected memory is RAM are marked out of sync; flash and
                    // configuration are left as they are.
                    if (isVirtual()) {
                        Optional
                                .ofNullable(
                                        (Collection<MCMemoryModel>) assembly.getLookup().lookupAll(MCMemoryModel.class))
                                .ifPresent((memModels) -> {
                                    memModels
                                    .stream()
                                    .filter((memModel) -> (memModel.GetVirtualMemory().IsRAM()))
                                    .forEachOrdered((mem) -> {
                                        mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
                                    });
                                });
                    } else {
                        Optional
                                .ofNullable(
                                        (Collection<MCMemoryModel>) assembly.getLookup().lookupAll(MCMemoryModel.class))
                                .ifPresent((memModels) -> {
                                    memModels
                                    .stream()
                                    .filter((memModel) -> (memModel.GetPhysicalMemory().IsRAM()))
                                    .forEachOrdered((mem) -> {
                                        mem.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
                                    });
                                });
                    }
                }
                Notify(MEM_SYNC_DONE_EVENT);
            }
        } else {
            // The delayed task is created once and reused, so repeated halts only push its start
            // back.
            if (NotifyMemoryTask == null) {
                // A one-thread processor runs the resync off the caller's thread, after
                // notifyMemoryDelay ms.
                NotifyMemoryTask = new RequestProcessor("MPLAB_Debugger_Memory_Notify_Thread", 1).post(new Runnable() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName("MCDebugger notify - " + Thread.currentThread().getName());
                        synchronized (NotifyMemory) {
                            // If the target is not READY when the task fires, the task reschedules
                            // itself instead of resyncing during execution.
                            if (state == STATE.READY) {
                                Notify(MEM_SYNC_EVENT);
                                if (isVirtual()) {
                                    Optional
                                            .ofNullable(
                                                    (Collection<MCMemoryModel>) assembly.getLookup().lookupAll(MCMemoryModel.class))
                                            .ifPresent((memModels) -> {
                                                memModels
                                                .stream()
                                                .filter((memModel) -> (memModel.GetVirtualMemory().IsRAM()))
                                                .forEachOrdered((mem) -> {
                                                    mem.GetVirtualMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
                                                });
                                            });
                                } else {
                                    Optional
                                            .ofNullable(
                                                    (Collection<MCMemoryModel>) assembly.getLookup().lookupAll(MCMemoryModel.class))
                                            .ifPresent((memModels) -> {
                                                memModels
                                                .stream()
                                                .filter((memModel) -> (memModel.GetPhysicalMemory().IsRAM()))
                                                .forEachOrdered((mem) -> {
                                                    mem.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.OUT_OF_SYNCH));
                                                });
                                            });
                                }
                                Notify(MEM_SYNC_DONE_EVENT);
                            } else {
                                NotifyMemoryTask.schedule(notifyMemoryDelay);
                            }
                        }
                    }
                }, notifyMemoryDelay, 1);
            } else {
                // An existing task, pending or finished, is rescheduled to run again after the
                // delay.
                NotifyMemoryTask.schedule(notifyMemoryDelay);
            }
        }
    }

    // Moves to a new state, waking every thread that waits on statechange, and returns the
    // previous state for callers to restore. Setting the current state again wakes no one.
    // Entering HALTING also marks a halt as requested for Notify.
    private STATE SetState(STATE newstate) {
        logger.log(Level.FINE, String.format("MCDebugger: Entering SetState, %s, state = %d", Thread.currentThread().getName(), state.ordinal()));
        STATE oldstate = state;
        // The comparison happens outside the lock, so two racing calls can both pass, but each
        // write happens under the monitor.
        if (newstate != state) {
            synchronized (statechange) {
                logger.log(Level.FINEST, String.format("MCDebugger: Changing state to %d", newstate.ordinal()));
                state = newstate;
                // Any path into HALTING, including Halt during stepping, stops scripts from
                // resuming the target until the HALT reaches the other observers.
                if (state == STATE.HALTING) {
                    debuggerIsHalting = true;
                }
                statechange.notifyAll();
            }
        }
        return oldstate;
    }

    // On devices that support on-demand symbol loading, loads symbols for the PC. On a halt it
    // also scans forward for the next call instruction and loads symbols at its target, so
    // stepping into it finds them. Failures are logged and never thrown.
    private void evaluateDebugSymbolsForScope(long pcAddr, boolean isHalt) {
        // on demand symbol processing -- update managed debug symbols for the pc and, on halt,
        // for the target of the next call instruction ahead of it
        if (CommonUtils.canSupportOnDemandElfSymbolProcessing(deviceFamily)) {
            try {
                // Symbols for the current PC are loaded before any look-ahead.
                translatorExt.onDemandDebugSymbolUpdate(pcAddr);
                // Only halts scan ahead; other callers just load the PC's symbols.
                if (isHalt == true) {
                    DisAsm.Instruction instr = new DisAsm.Instruction();
                    Set<MemoryModel> executableMemories = getExecutableMemories();
                    // loop through static opcodes looking for call
                    for (MemoryModel memModel : executableMemories) {
                        long inc = 0;
                        // Checks up to 21 instructions, from the PC through 20 more, in each
                        // executable memory, stopping at the first call found.
                        for (int i = 0; i <= MAX_CALL_INSTRUCT_READ_AHEAD_COUNT; i++) {
                            final long stepAddr = pcAddr + inc;
                            // IsCall decodes the instruction and sets instr.inc to its length,
                            // which also advances the scan below.
                            if (memModel.GetVirtualMemory().IsValidAddress(stepAddr) && disasm.IsCall(memModel.GetVirtualMemory().ReadWord(stepAddr), stepAddr, instr)) {
                                try {
                                    // The address loaded is the disassembler's target address plus
                                    // the instruction length. It is used only if it lies inside
                                    // the same memory.
                                    long stepTarget = disasm.GetTargetAddress(stepAddr) + instr.inc;
                                    if (memModel.GetVirtualMemory().IsValidAddress(stepTarget)) {
                                        translatorExt.onDemandDebugSymbolUpdate(stepTarget);
                                    }
                                } catch (UnsupportedOperationException ex) {
                                    // When the disassembler cannot compute the target, symbols are
                                    // loaded at the address right after the call.
                                    translatorExt.onDemandDebugSymbolUpdate(stepAddr + instr.inc);
                                }
                                // Only the first call found is handled, even when more executable
                                // memories remain.
                                return;
                            }
                            // Moves by the length just decoded. For example, with 4-byte
                            // instructions from 0x200, a call at 0x208 is found on the third
                            // check.
                            inc += instr.inc;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure is logged with a stack trace, so a symbol problem never interrupts a
                // halt.
                String msg = CommonUtils.formatMessageWithStackTrace("On Demand Debug Symbol Update Processing Failed!");
                MDBCommonExceptionTrapLogger.LogException(msg, Level.ALL);
            }
        }
    }

    // Reads the current and previous PC from the driver, aligns them, caches them and returns the
    // current one. While stepping it also loads symbols for the new PC. If the tool fails, the
    // error is logged and the old cached PC is returned.
    private long UpdatePC() {
        try {
            // Both values pass through the same alignment, so comparisons with breakpoint
            // addresses stay consistent.
            _pc = CheckEvenAddress(dbgtool.GetPC());
            _prevpc = CheckEvenAddress(dbgtool.GetPreviousPC());

            // on demand symbol processing -- update managed debug symbols while stepping
            if (state == STATE.STEPPING && CommonUtils.canSupportOnDemandElfSymbolProcessing(deviceFamily)) {
                // Symbols are loaded during each step only while STEPPING, since the halt path
                // loads them through Notify.
                try {
                    translatorExt.onDemandDebugSymbolUpdate(_pc);
                } catch (TranslatorException ex) {
                    String msg = CommonUtils.formatMessageWithStackTrace("On Demand Debug Symbol Update Processing Failed!");
                    MDBCommonExceptionTrapLogger.LogException(msg, Level.ALL);
                }
            }

        } catch (MDBCommonToolException ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
        }

        return _pc;
    }

    // Works out the flash partition mode from the given configuration memory. A device that is not
    // a dual-partition slave core is scanned for FBOOT/BTMODE, and dual mode sets the default
    // active partition. A dual-partition slave core is only flagged. A null memory is logged with
    // a stack trace and changes nothing.
    private void UpdatePartitionMode(MemoryModel mem) {
        // update partition mode
        if (mem != null) {

            // Both device flags are cleared first and set again only by the branch that applies.
            multFlashPartitionDevice = false;
            slaveCorePramPartitionDevice = false;

            // True for any device that is not a slave core or lacks the dual-partition feature;
            // only a slave core with that feature goes to the else branch.
            if (assembly.GetDevice().isSlaveCore() == false || assembly.GetDevice().hasDualPartitionFeature() == false) {

                // Same FBOOT/BTMODE search as the upload check, except backup registers are not
                // excluded here.
                for (Map.Entry<Long, DCR> e : assembly.GetDevice().getMainPartition().getRegisterMap().getDCRsByAddress().entrySet()) {
                    final DCR dcr = e.getValue();
                    for (final Bitfield field : dcr.getBitfields()) {
                        // the FBOOT:BTMODE bits give the current boot mode
                        if (dcr.getName().equalsIgnoreCase("FBOOT") && field.getName().equalsIgnoreCase("BTMODE")) {
                            multFlashPartitionDevice = true;
                            // Reads the configuration word from the model, not the target, so it
                            // reflects what the project configures.
                            long aval = mem.GetVirtualMemory().ReadWord(e.getKey());
                            // Same shifted mask as the upload check, for example 0x3 at place 4
                            // gives 0x30.
                            long fmask = field.getMask() << field.getPlace();
                            // Any BTMODE bit clear means dual-partition mode, the same rule the
                            // upload check applies.
                            multiFlashPartitionMode = (((aval & fmask) ^ fmask) != 0) ? true : false;
                            // In dual mode the active partition is reset to the default; in single
                            // mode it keeps its previous value.
                            if (multiFlashPartitionMode) {
                                activepartition = CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
                            }
                            // The first matching field decides, and the rest of the registers are
                            // not scanned.
                            return;
                        }
                    }
                }

            } else {
                // Slave cores with the dual-partition feature always start on the default
                // partition.
                slaveCorePramPartitionDevice = true;
                activepartition = CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;
            }
        } else {
            // The stack trace is captured into the message, so the log shows which caller passed
            // null.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(bos, true);
            Exception ex = new NullPointerException();
            ex.fillInStackTrace();
            ex.printStackTrace(ps);
            StringBuilder msg = new StringBuilder();
            msg.append("\nMCDebugger::UpdatePartitionMode() parameter \\\"MemoryModel\\\" is null!\"\n\n");
            msg.append(bos.toString());
            MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg.toString(), Optional.of(Color.red), Level.ALL, false, true);
        }
    }

    // Finds the running partition from NVMCON on the target and, when it changed, pushes it to the
    // translator, program memory and configuration memory. Slave cores also refresh the active
    // slave image ID from target symbols. Devices with neither feature just set the translator to
    // the default partition. Errors are logged and never thrown.
    private void UpdateActivePartition() {
        // Runs only for DEBUGGER connections; programmer and other connection types leave
        // partition state untouched.
        if (connection == CONNECTION_TYPE.DEBUGGER || connection == CONNECTION_TYPE.DEBUGGER) {
            // Needs both the register provider and a resolved NVMCON; without them the multi-flash
            // branch is skipped.
            if (multFlashPartitionDevice && sfrs != null && NVMCON != null) {
                // A nonzero result of NVMCON masked with this value selects partition two; zero
                // selects partition one.
                int P2ACTIV = 1024;
                try {
                    // Read from the target, because the running code may have switched partitions
                    // since the last halt.
                    sfrs.readSFRValue(NVMCON, true);
                    // For example, an NVMCON value of 0x0400 masked with 1024 leaves 1024, so
                    // partition two is active.
                    int ap = (int) NVMCON.getCurrentValue() & P2ACTIV;
                    ap = ((ap > 0) ? CommonEnumerations.eProgramMemoryPartition.ePartitionTwo.value() : CommonEnumerations.eProgramMemoryPartition.ePartitionOne.value());

                    // update...
                    if (multiFlashPartitionMode && ap != activepartition.value()) {
                        // Updated only in dual mode and only on change, so a stable partition
                        // causes no memory updates.
                        activepartition = CommonEnumerations.eProgramMemoryPartition.get(ap);

                        // need to update program memory active partition member & translator active partition
                        if (MultiPartitionSupport.class.isAssignableFrom(translatorExt.getClass())) {
                            ((MultiPartitionSupport) translatorExt).updateActivePartition(activepartition);
                        }
                        // Program memory is switched only when its own idea of the active
                        // partition differs.
                        ProgramMemory pm = assembly.getLookup().lookup(ProgramMemory.class);
                        // Compares the model's partition number with the raw value derived from
                        // NVMCON.
                        if (pm != null && pm.GetActivePartition() != ap) {
                            ((MultiPartition) pm).SetActivePartition(activepartition.value());
                        }
                        // Update configuration memory partition where applicable
                        if (true == assembly.GetDevice().getMainPartition().hasDCR()) {
                            // Configuration memory follows the partition only on devices with
                            // configuration registers.
                            ConfigurationBits cm = assembly.getLookup().lookup(ConfigurationBits.class);
                            if (cm != null && cm.GetActivePartition() != ap) {
                                ((MultiPartition) cm).SetActivePartition(activepartition.value());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure here leaves the models possibly pointing at the wrong partition,
                    // hence the warning text.
                    logger.log(Level.ALL, String.format("MDBCore:MCDebugger::UpdateActivePartition() - Exception failure: %s Debugging integrity is jeopardized...", e.getMessage()));
                }
            } else if (slaveCorePramPartitionDevice && sfrs != null && NVMCON != null) {
                // Same NVMCON test as the multi-flash branch, for slave cores.
                try {
                    int P2ACTIV = 1024;
                    sfrs.readSFRValue(NVMCON, true);
                    int ap = (int) NVMCON.getCurrentValue() & P2ACTIV;
                    ap = ((ap > 0) ? CommonEnumerations.eProgramMemoryPartition.ePartitionTwo.value() : CommonEnumerations.eProgramMemoryPartition.ePartitionOne.value());

                    xPIC pic = assembly.GetDevice();
                    // Checked again against the device, since the flag alone does not confirm the
                    // slave dual-partition feature.
                    if (pic != null && pic.isSlaveCore() && pic.hasDualPartitionFeature()) {

                        // Translator and program memory are switched only on a partition change.
                        if (ap != activepartition.value()) {
                            activepartition = CommonEnumerations.eProgramMemoryPartition.get(ap);

                            // need to update program memory active partition member & translator active partition
                            if (MultiPartitionSupport.class.isAssignableFrom(translatorExt.getClass())) {
                                ((MultiPartitionSupport) translatorExt).updateActivePartition(activepartition);
                            }

                            // The program memory lookup result is cast directly to MultiPartition.
                            MultiPartition mp = (MultiPartition) assembly.getLookup().lookup(ProgramMemory.class);
                            if (mp != null) {
                                mp.SetActivePartition(activepartition.value());
                            }
                        }

                        // update the active slave image id from the target
                        ProgramMemory mem = assembly.getLookup().lookup(ProgramMemory.class);
                        // The slave image ID is refreshed on every call, even when the partition
                        // did not change.
                        if (MultiPartitionSupport.class.isAssignableFrom(translatorExt.getClass())) {
                            // Symbols named __dspic_slave_id_addr give where the ID is stored, and
                            // __dspic_slave_id give the valid ID values.
                            Collection<ISymbol> id_addrs = ((MultiPartitionSupport) translatorExt).getSlaveCoreDualPramImageIds("__dspic_slave_id_addr");
                            Collection<ISymbol> id_values = ((MultiPartitionSupport) translatorExt).getSlaveCoreDualPramImageIds("__dspic_slave_id");
                            // With no address symbol, the image ID is left as it was.
                            if (!id_addrs.isEmpty()) {
                                id_addrs.stream().forEach((id_addr) -> {
                                    // The ID is read fresh from the target into program memory
                                    // before use.
                                    mem.GetVirtualMemory().RefreshFromTarget(id_addr.Address(), id_addr.ByteLength());
                                    // The read word is treated as an image ID.
                                    long debug_slave_id = mem.GetVirtualMemory().ReadWord(id_addr.Address());
                                    // Only an ID that matches the address of a known ID symbol is
                                    // passed to the translator.
                                    if (id_values.stream().anyMatch((value) -> (value.Address() == debug_slave_id))) {
                                        ((MultiPartitionSupport) translatorExt).updateActiveSlaveImageId(debug_slave_id);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    // The log text keeps its %s placeholder, since no arguments are formatted into
                    // it.
                    MDBCommonExceptionTrapLogger.LogException("MDBCore:MCDebugger::UpdateActivePartition() - Exception failure: %s Debugging integrity is jeopardized...", ex, Level.ALL);
                }
            } else if (MultiPartitionSupport.class.isAssignableFrom(translatorExt.getClass())) {
                // need to update translator active partition
                ((MultiPartitionSupport) translatorExt).updateActivePartition(CommonEnumerations.eProgramMemoryPartition.eDefaultPartition);
            }
        }
    }

    // Like the type-only overload, except that a program memory range lying inside a RAM component
    // is reported as FILE_REGISTERS. For example, an executable RAM window mapped into program
    // space is read with the data access method.
    MDBDebugTool.MEMTYPE GetMemoryType(MemoryModel memory, long addr, long size) {
        MDBDebugTool.MEMTYPE type = GetMemoryType(memory);
        // A null model gives the plain type, which is null.
        if (java.util.Optional.ofNullable(memory).isPresent() && type == MDBDebugTool.MEMTYPE.PROGRAM_MEMORY) {
            // The whole range must fit inside one RAM component, not just overlap it.
            return memory.GetComponentMemories().stream().anyMatch((p) -> (p.Contains(addr, size) && p.IsRAM())) ? MDBDebugTool.MEMTYPE.FILE_REGISTERS : type;
        } else {
            return type;
        }
    }

    // Maps a memory model to the driver's memory type by its class. Boot memory and other unlisted
    // models give null.
    MDBDebugTool.MEMTYPE GetMemoryType(MemoryModel memory) {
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

    // Returns the one source line to show for an address. With several candidates it prefers the
    // shallowest inlined line placed out of line, otherwise the first. It returns null when there
    // is no line info or the translator fails.
    ISourceLine GetSourceLine(long pc) {
        ISourceLine sline = null;
        try {

            // The true flag asks for the line selection that Step also uses, while GetSourceLines
            // passes false to get every candidate.
            Collection<ISourceLine> slines = translatorExt.sourceLinesFromAddress(pc, true).result;
            if (slines != null && slines.isEmpty() == false) {
                Optional<ISourceLine> minDepthObject = null;
                // For a single candidate no filtering is needed.
                if (slines.size() > 1) {
                    minDepthObject = slines.stream().filter(ln -> ln.inlinedFunction() && ln.OutOfLine()).min(Comparator.comparingLong(ISourceLine::Depth));
                }
                // No inlined out-of-line candidate falls back to the first line in the
                // translator's order.
                if (slines.size() > 1 && minDepthObject.isPresent() == true) {
                    sline = minDepthObject.get();
                } else {
                    sline = slines.iterator().next();
                }
            }
        } catch (TranslatorException ex) {
            logger.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc), ex);
        }

        return sline;
    }

    // Returns every source line mapped to the address, which can be several for inline expansions,
    // or null when the translator fails. StepOver uses the count to recognize expanded inlines.
    Collection<ISourceLine> GetSourceLines(long pc) {
        Collection<ISourceLine> slines = null;
        try {
            slines = translatorExt.sourceLinesFromAddress(pc, false).result;
        } catch (TranslatorException ex) {
            logger.log(Level.FINE, String.format("MCDebugger: No debug line info found for pc=%x", pc), ex);
        }
        return slines;
    }

    // Provides the breakpoint for a RunTo. An enabled program breakpoint already at the address is
    // reused and marked not removable, so the user's breakpoint survives. Otherwise a new one is
    // created when a hardware slot is free or software breakpoints are enabled. The returned
    // wrapper is marked removable even when creation failed.
    private TemporaryControlPoint setTemporaryBreakpoint(long address) {
        WritableControlPoint cp = null;
        WritableControlPointStore cpts = null;
        ControlPointMediator cpm = null;
        try {
            // If the temporary break address is already in use, use it
            // as the 'temp' breakpoint to avoid interfering with any existing control point that may be there
            ControlPoint existingCP = isBreakpointAt(address);
            // Reusing avoids a second control point at one address, which could consume an extra
            // hardware slot.
            if (existingCP != null) {
                // False marks the reused breakpoint as not removable, so clearBreakpoint leaves it
                // in place.
                return new TemporaryControlPoint(existingCP, false);
            }
            // add 'temp' breakpoint at specified address
            cpm = assembly.getLookup().lookup(com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator.class);
            // The writable store is checked out here and must be committed and released in
            // finally, or later breakpoint edits would be blocked.
            cpts = cpm.getWritableControlPointStore();

            // Software breakpoints allow a new breakpoint even when no hardware program slots
            // remain.
            if (cpts.getNumberAvailableProgramControlPoints() > 0 || cpts.getSoftwareBreakpointsEnabled()) {
                // The new point is configured as an enabled program breakpoint; the commit in
                // finally applies it.
                cp = cpts.getNewControlPoint();
                cp.setBreakType(ControlPoint.BreakType.PROGRAM);
                cp.setBreakAddress(address);
                cp.setEnabled(true);
                MDBCommonExceptionTrapLogger.LogException(String.format("MCDebugger: Set temporary breakpoint at 0x%X", address), Level.FINE);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException("MCDebugger: Could not create a breakpoint", ex, Level.ALL);
        } finally {
            // Commit and release happen even after an exception, whenever the store was obtained.
            if (cpm != null && cpts != null) {
                cpm.commitAndReleaseWritableControlPointStore(cpts);
            }
        }
        // Creation failed, so the RunTo will not stop at the address; only a warning is logged.
        if (cp == null) {
            logger.log(Level.WARNING, String.format("MCDebugger: Failed to set temporary breakpoint at 0x%X", address));
        }
        // Wraps the new point, or null, as removable, so the HALT handler deletes it once it has
        // served.
        return new TemporaryControlPoint(cp, true);
    }

    // Deletes the temporary breakpoint through the writable store and commits, only when this
    // debugger created it. Borrowed user breakpoints are left alone, and failures are logged.
    private void clearBreakpoint(TemporaryControlPoint controlPoint) {
        if (controlPoint.removeable()) {
            ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
            if (cpm != null) {
                WritableControlPointStore cpts = cpm.getWritableControlPointStore();
                try {
                    if (cpts != null) {
                        // Deletion happens through the writable store checked out just above and
                        // takes effect at the commit in finally.
                        cpts.deleteControlPoint(controlPoint.wcp);
                        logger.log(Level.FINE, String.format("MCDebugger: Cleared temporary breakpoint at 0x%X", controlPoint.getBreakAddress()));
                    }
                } catch (Exception e) {
                    logger.log(Level.ALL, "MCDebugger: Could not clear a breakpoint", e);
                } finally {
                    if (cpm != null && cpts != null) {
                        cpm.commitAndReleaseWritableControlPointStore(cpts);
                    }
                }
            }
        }
    }

    // True only when the control point store reports room for another simple program breakpoint. A
    // missing mediator or store gives false, which makes RunTo, StepOver and Reset to main refuse.
    private boolean IsBreakpointAvailable() {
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

    // Returns the first enabled program breakpoint at exactly this address, or null. Disabled
    // breakpoints and other break types do not count.
    private ControlPoint isBreakpointAt(final long address) {
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        Collection<ControlPoint> cpCollection = Collections.emptyList();
        if (cpm != null) {
            ControlPointStore cps = cpm.getControlPointStore();
            if (cps != null) {
                cpCollection = cps.query(new ControlPointQuery() {
                    public boolean filter(ControlPoint cp) {
                        return (cp.getEnabled() && cp.getBreakType() == ControlPoint.BreakType.PROGRAM && cp.getBreakAddress() == address);
                    }
                });
            }
        }
        return cpCollection.isEmpty() ? null : cpCollection.stream().findFirst().orElse(null);
    }

    private boolean StepToTargetAddress() {
        return false;
    }

    private int AnimateStepTime() {
        return 500000000;
    }

    /**
     * Registers project options / properties from assembly with ICD debug tool.
     * Only applicable for debug tools implementing MDBDebugTool2 interface.
     *
     * @param options
     * @return false if the debug tool is not an MDBDebugTool2 instance or the
     * options are null or invalid, otherwise true
     */
    private boolean RegisterAbstractOptions(AbstractOptionsBase options) throws UnsupportedOperationException {

        if ((dbgtool2 == null) || (options == null) || (!options.isValid())) {
            return false;
        } else {
            dbgtool2.RegisterAbstractProjectOptions(options);
        }

        return true;
    }

    @Deprecated
    private boolean ClearDebugBit() throws Exception {
        throw new UnsupportedOperationException("This functionality has been unified with MCLoader. Call MCLoader.ClearDebugBit");
    }

    // Empty when the driver is not an MDBDebugTool2, which includes the disconnected state.
    @Override
    public Optional<DataPollingService> GetDataPollingService() {
        if (dbgtool2 != null) {
            return dbgtool2.GetDataPollingService();
        }
        return Optional.empty();
    }

    // Same rule as the polling service: empty without an MDBDebugTool2 driver.
    @Override
    public Optional<PtgDetails> getPTGDetailsProvider() {
        if (dbgtool2 != null) {
            return dbgtool2.getPTGDetailsProvider();
        }
        return Optional.empty();
    }

    // Empty without an MDBDebugTool2 driver; otherwise whatever that driver reports.
    @Override
    public Optional<Properties> getDebugToolRuntimeProperties() {
        if (dbgtool2 != null) {
            return dbgtool2.getRuntimeProperties();
        }
        return Optional.empty();
    }

    // Null until a partition has been set by UpdatePartitionMode or UpdateActivePartition.
    @Override
    public CommonEnumerations.eProgramMemoryPartition getActivePartition() {
        return activepartition;
    }

    // Reads the optimization switch, case-insensitive, defaulting to true. For example, "TRUE"
    // enables it and "yes" disables it, because any value other than true counts as false.
    private boolean enableOptimizedTargetReadMethod() {
        String propval = System.getProperty("use.optimized.debug.read.method", "true");
        if (propval.toLowerCase().equals("true")) {
            return true;
        } else if (propval.toLowerCase().equals("false")) {
            return false;
        }
        return false;
    }

    // Reads the step-over timing switch, default false; only the text true in any case enables it.
    private boolean enableStepOverPerformanceMessages() {
        String propval = System.getProperty("display.debug.stepover.time", "false");
        if (propval.toLowerCase().equals("true")) {
            return true;
        } else if (propval.toLowerCase().equals("false")) {
            return false;
        }
        return false;
    }

    // Reads the read-timing switch, default false. Even when enabled, timing is logged only when
    // assertions are on.
    private boolean enableReadTargetPerformanceMessages() {
        String propval = System.getProperty("display.debug.read.target.timestamps", "false");
        if (propval.toLowerCase().equals("true")) {
            return true;
        } else if (propval.toLowerCase().equals("false")) {
            return false;
        }
        return false;
    }
}
