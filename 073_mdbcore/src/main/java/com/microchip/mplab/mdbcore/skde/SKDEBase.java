/*
 * Abstract base for starter-kit back ends. It holds the session, device, memory views and
 * mediators that init() looks up, and leaves programming, reading, stepping, erasing and memory
 * access to subclasses. When a CheckForHalt task is scheduled, it polls isRunning while the shared
 * running flag is true and raises a HALT event once the target stops. runTarget, haltTarget,
 * resetTarget, connect and dismiss all stop that polling first through finishCheckForHalt, so at
 * most one poll is active.
 */
package com.microchip.mplab.mdbcore.skde;

import com.microchip.crownking.Pair;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.util.observers.Observable;

import java.util.logging.Level;

import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

public abstract class SKDEBase extends Observable implements RunState, SKDENotify {

    protected Assembly session = null;
    protected xPIC device = null;
    protected MPLABCommTool tool = null;
    protected ProgramMemory program = null;
    protected FileRegisters data = null;

    /**
     * emulStart, emulSize and emulBuffer are filled by init() from the device's emulation register
     * range; -1 and 0 mean init has not reached that step.
     */
    protected EmulationMemory emul = null;
    protected int emulStart = -1;
    protected int emulSize = 0;
    
    protected byte[] emulBuffer = null;
    
    protected String deviceName = null;
    protected SKDELogger logger = null;
    protected DBase dbase = null;
    protected DBase.OneSKDE skdeInfo = null;
    protected ToolExecMediator toolExec = null;
    protected ControlPointMediator controlPointMediator = null;
    protected MessageMediator messageMediator = null;
    protected Debugger.CONNECTION_TYPE connectionType;

    /**
     * checkForHaltTask holds the scheduled poll, if any. The running flag is shared between that
     * poll thread and the run/halt/reset callers.
     */
    protected RequestProcessor checkForHaltProcessor = new RequestProcessor();
    protected RequestProcessor.Task checkForHaltTask = null;
    protected boolean running = false;

    /**
     * Polls the parent's run state every msecs milliseconds until the target halts, a query fails,
     * the thread is interrupted or the running flag is cleared.
     */
    protected class CheckForHalt implements Runnable {

        SKDEBase parent = null;
        private int msecs;

        public CheckForHalt(SKDEBase parent, int msecs) {
            this.parent = parent;
            this.msecs = msecs;
        }

        @Override
        public void run() {
            boolean done = false;
            boolean notifyHalted = true;
            while (!done) {
                // A cleared flag means a halt or reset was requested elsewhere, so the task
                // returns without raising its own HALT event.
                if (running == false) {
                    return;
                }
                if (parent == null) {
                    return;
                }
                BooleanWrap runState = new BooleanWrap(false);
                // ok reports whether the query itself worked; runState carries the target state,
                // and false there means halted.
                boolean ok = parent.isRunning(runState);
                if (ok) {
                    if (runState.get() == false) {
                        messageMediator.handleMessage(new Message("Starter kit halted\n", 
                                                                  "Starter Kits", null, false, false),
                                                      2);
                        logger.log(Level.FINEST, "CheckForHalt::run, SKDE halted");
                        done = true;
                        running = false;
                    }
                }
                else {
                    // A failed query ends the loop with notifyHalted false, so no HALT event
                    // follows an error.
                    messageMediator.handleMessage(new Message("Error checking run state\n",
                                                              "Starter Kits", null, false, false),
                                                  2);
                    logger.log(Level.SEVERE, "CheckForHalt::run, error checking run state");
                    done = true;
                    notifyHalted = false;
                }
                // The sleep also runs after done is set, so the HALT notice arrives one interval
                // after the halt is seen.
                try {
                    Thread.sleep(msecs);
                } catch (InterruptedException ex) {
                    logger.log(Level.SEVERE, "CheckForHalt::run, exception while sleeping");
                    done = true;
                }
            }
            // notify parent that the target has halted
            if (notifyHalted) {
                // The HALT event reaches observers through Notify.
                parent.Notify(ToolEvent.EVENTS.HALT);
            }
        }

    }

    protected SKDEBase(Assembly session, MPLABCommTool tool, DBase dbase) {
        this.session = session;
        this.tool = tool;
        this.dbase = dbase;
    }

    protected boolean isDebugger() {
        return connectionType == Debugger.CONNECTION_TYPE.DEBUGGER;
    }

    protected boolean isProgrammer() {
        return connectionType == Debugger.CONNECTION_TYPE.PROGRAMMER;
    }

    /**
     * Clears running so the poll loop returns at its next check, then waits 50 ms before and after
     * cancelling the task. The finally block drops the task reference even if a sleep is
     * interrupted. This does nothing when no task exists.
     */
    protected void finishCheckForHalt() {
        if (checkForHaltTask != null) {
            try {
                running = false;
                Thread.sleep(50);
                checkForHaltTask.cancel();
                Thread.sleep(50);
                checkForHaltTask = null;
            } catch (InterruptedException ex) {
                logger.log(Level.SEVERE, "SKDEBase::finishCheckForHalt, interrupted sleep");
            } finally {
                checkForHaltTask = null;
            }
        }
    }

    /**
     * Records the connection type read by isDebugger and isProgrammer, and stops any leftover
     * poll. The base version always returns true.
     */
    public boolean connect(Debugger.CONNECTION_TYPE type) {
        boolean ok = false;

        connectionType = type;
        // make sure we've stopped checking thread, if it exists.
        finishCheckForHalt();
        ok = true;

        return ok;
    }
    
    /**
     * Resolves its dependencies in order: logger, device, database entry, program memory, tool
     * exec, control point and message mediators, and emulation memory. It returns false at the
     * first one missing, after logging it. CheckForHalt uses logger and messageMediator, so init
     * must succeed before a poll runs.
     */
    protected boolean init() {
        boolean ok = false;

        logger = new SKDELogger();
        if (logger == null) {
            return ok;
        }
        device = session.GetDevice();
        if (device == null) {
            logger.log(Level.SEVERE, "SKDEBase::init, PIC is null");
            return ok;
        }
        deviceName = device.getName();
        skdeInfo = dbase.getSKDEInfo(deviceName);
        // The assert fires only when assertions are enabled; the null check below handles the case
        // either way.
        assert skdeInfo != null;
        if (skdeInfo == null) {
            logger.log(Level.SEVERE, "SKDEBase::init, could not create OneSKDEInfo");
            return ok;
        }
        program = session.getLookup().lookup(ProgramMemory.class);
        if (program == null) {
            logger.log(Level.SEVERE, "SKDEBase::init, could not get program memory");
            return ok;
        }
        toolExec = session.getLookup().lookup(ToolExecMediator.class);
        if (toolExec == null) {
            logger.log(Level.SEVERE, "SKDEBase::init, could not get tool exec mediator");
            return ok;
        }
        controlPointMediator = session.getLookup().lookup(ControlPointMediator.class);
        if (controlPointMediator == null) {
            logger.log(Level.SEVERE, "SKDEBase::init, could not get control point mediator");
            return ok;
        }
       messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
       if (messageMediator == null) {
           logger.log(Level.SEVERE, "SKDEBase::init, could not get message mediator");
           return ok;
       }
       emul = session.getLookup().lookup(EmulationMemory.class);
       if (emul == null) {
           logger.log(Level.SEVERE, "SKDEBase::init, could not get emulation memory");
           return ok;
       }
       // Example: a range of 0x1000 to 0x1FFE moves the end to 0x1FFF, giving emulSize 0x1000
       // (4096 bytes). An odd end such as 0x1FFF stays as it is.
       Pair<Long, Long> emulRange = device.getEmulationRegsRange();
       emulStart = emulRange.first.intValue();
       int end = emulRange.second.intValue();
       // Round an even end address up to the next odd one.
       if ((end % 2) == 0)
           end++;
       emulSize = end - emulStart + 1;
       emulBuffer = new byte[emulSize];
       if (emulBuffer == null) {
           logger.log(Level.SEVERE, "SKDEBase::init, could not allocate emulation buffer");
           return ok;
       }

       messageMediator.handleMessage(new Message("Initializing...\n",
                                                 "Starter Kits", null, true, false), 2);
    ok = true;
       
    return ok;
    }

    /**
     * Stops polling and drops the session, device, tool and memory references. Mediators, the
     * logger and emulation state are kept.
     */
    protected void dismiss() {
        // if we are running and asked to exit, kill the checking thread.
        finishCheckForHalt();
        session = null;
        device = null;
        tool = null;
        program = null;
        data = null;
        deviceName = null;
    }

    public abstract boolean programTarget();

    public abstract boolean readTarget();

    /**
     * Ends any earlier poll before setting running, because finishCheckForHalt clears the flag and
     * would undo it.
     */
    public boolean runTarget() {
        finishCheckForHalt();
        running = true;
        return true;
    }

    public abstract boolean singleStepTarget();

    /**
     * Clears running before waiting, so an active poll stops without a HALT event.
     */
    public boolean haltTarget() {
        running = false;
        finishCheckForHalt();
        return true;
    }

    public abstract boolean eraseTarget();

    public boolean resetTarget() {
        finishCheckForHalt();
        return true;
    }
    
    /**
     * Scans backward for the last byte that is not 0xFF and returns that byte's index, not a
     * count. Example: {0x01, 0xFF, 0xFF} gives 0. An all-0xFF buffer gives buffer.length, and an
     * empty one gives 0.
     */
    protected int getMinimumSize(byte[] buffer) {
        int i = 0;
        for (i = buffer.length - 1; i >= 0; i--) {
            if (buffer[i] != (byte)0xff)
                break;
        }
        if (i < 0) {
            i = buffer.length;
        }
        return i;
    }
    
    /**
     * Does nothing in the base class.
     */
    protected void SetPC(long addr) {
        
    }
    
    public abstract long getPC();
    
    public abstract long readTargetMemory(MDBDebugTool.MEMTYPE type, long address, long length, byte[] data);
    
    public abstract long writeTargetMemory(MDBDebugTool.MEMTYPE type, long address, long length, byte[] data);
    
    public abstract void HoldTargetInReset();

    public abstract void ReleaseTargetFromReset();

 }
