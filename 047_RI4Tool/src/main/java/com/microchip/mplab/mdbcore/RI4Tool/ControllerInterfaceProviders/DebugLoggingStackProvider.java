/*
 * Wraps each debug-interface call in a pair of log entries and passes the call on to the next
 * provider in the controller stack. The log entry before the call records the arguments, and the
 * entry after it records the result, or "none" for void methods. Until setNextLevelProvider
 * supplies a next level, methods still write their logs but return false, 0 or null and do nothing
 * else. A few status and DMA calls are passed on without any log entry. The breakpoint calls
 * either throw or do nothing when the next level cannot handle them.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithCustomBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Sits as one level of the controller stack and implements the custom-breakpoint debug interface
 * itself, so it can stand in wherever that interface is expected.
 */
public class DebugLoggingStackProvider implements RI4DebugInterfaceWithCustomBP, ControllerStackProvider {

    /**
     * Always holds the same object as debugNextLevel, because setNextLevelProvider assigns both
     * together.
     */
    private ControllerStackProvider nextLevel;
    /**
     * The next level viewed as a debug interface; null means no next level, and every forwarding
     * method checks for that before calling it.
     */
    private RI4DebugInterface debugNextLevel;
    LogAssist logAssist;
    final protected String debugLogPrefix = "GEN4_DEBUG_INT_LOG";
    /**
     * Built from debugLogPrefix at field initialisation, then extended in the constructor; for
     * device name "X" the result is "GEN4_TO_CONTROLLER_LOG:GEN4_DEBUG_INT_LOG_X".
     */
    protected String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + debugLogPrefix;
    /**
     * Passed unchanged as the last argument of every preMethodLog and postMethodLog call.
     */
    protected boolean sendToOutput = false;

    public DebugLoggingStackProvider(LogAssist la, boolean output, String devName) {
        logAssist = la;
        sendToOutput = output;
        // The device name is appended only here, so each instance carries a single fixed prefix
        // for its whole life.
        logPrefix = logPrefix + "_" + devName;
    }

    /**
     * Copies the transfers into an Object list only so the logger can take them, while the
     * original list is what goes on to the next level.
     */
    public void PreInitWrites(ArrayList<TransferInfo> Transfers) {
        ArrayList<Object> params = new ArrayList<Object>();
        for (TransferInfo ti : Transfers) {
            params.add(ti);
        }
        logAssist.preMethodLog(logPrefix, "PreInitWrites", params, sendToOutput);
        if (debugNextLevel != null) {
            debugNextLevel.PreInitWrites(Transfers);
        }
        // Void methods record the literal "none" as their result so the before and after entries
        // still pair up.
        logAssist.postMethodLog(logPrefix, "PreInitWrites", "none", sendToOutput);
    }

    public void InitDebugSession() throws RI4ControllerException {
        logAssist.preMethodLog(logPrefix, "InitDebugSession", null, sendToOutput);
        if (debugNextLevel != null) {
            debugNextLevel.InitDebugSession();
        }
        logAssist.postMethodLog(logPrefix, "InitDebugSession", "none", sendToOutput);
    }

    public boolean DebugReadTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {
        // Stays false when no next level is set, so callers cannot tell "no provider" from a
        // failed read.
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Type);
        params.add(Start);
        params.add(End);
        // Only the buffer length is logged, not its contents; a null Buf throws
        // NullPointerException here, before any log entry or forwarding.
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(logPrefix, "DebugReadTargetMemory", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugReadTargetMemory(Type, Start, End, Buf);
        }
        // If the next level throws, this line is skipped and the exception propagates, leaving a
        // before-entry with no matching after-entry.
        logAssist.postMethodLog(logPrefix, "DebugReadTargetMemory", retVal, sendToOutput);
        return retVal;
    }

    public boolean DebugWriteTargetMemory(MemoryTypes.Type Type, long Start, long End, byte[] Buf) throws RI4ControllerException {
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Type);
        params.add(Start);
        params.add(End);
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(logPrefix, "DebugWriteTargetMemory", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugWriteTargetMemory(Type, Start, End, Buf);
        }
        logAssist.postMethodLog(logPrefix, "DebugWriteTargetMemory", retVal, sendToOutput);
        return retVal;
    }

    /**
     * Passed on with no log entries, unlike most other methods.
     */
    public boolean IsTargetInDebugMode() throws RI4ControllerException {
        boolean retVal = false;

        if (debugNextLevel != null) {
            retVal = debugNextLevel.IsTargetInDebugMode();
        }
        return retVal;
    }

    public long GetPC() throws RI4ControllerException {
        // Returns 0 when no next level is set.
        long retVal = 0;

        logAssist.preMethodLog(logPrefix, "GetPC", null, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.GetPC();
        }
        logAssist.postMethodLog(logPrefix, "GetPC", retVal, sendToOutput);
        return retVal;
    }

    public boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException {
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(RTInfo);
        logAssist.preMethodLog(logPrefix, "RunTarget", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.RunTarget(RTInfo);
        }
        logAssist.postMethodLog(logPrefix, "RunTarget", retVal, sendToOutput);
        return retVal;
    }

    public boolean HaltTarget() throws RI4ControllerException {
        boolean retVal = false;

        logAssist.preMethodLog(logPrefix, "HaltTarget", null, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.HaltTarget();
        }
        logAssist.postMethodLog(logPrefix, "HaltTarget", retVal, sendToOutput);
        return retVal;
    }

    public boolean StepTarget(int flags) throws RI4ControllerException {
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(flags);
        logAssist.preMethodLog(logPrefix, "StepTarget", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.StepTarget(flags);
        }
        logAssist.postMethodLog(logPrefix, "StepTarget", retVal, sendToOutput);
        return retVal;
    }

    /**
     * Logs the requested address, then returns whatever success flag the next level reports.
     */
    public boolean SetPC(long Addr) throws RI4ControllerException {
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Addr);
        logAssist.preMethodLog(logPrefix, "SetPC", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.SetPC(Addr);
        }
        logAssist.postMethodLog(logPrefix, "SetPC", retVal, sendToOutput);
        return retVal;
    }

    public long SetSoftwareBreakpoint(long Addr, long Instruction, int flags) throws RI4ControllerException {
        // The long result comes straight from the next level and is 0 when none is set.
        long retVal = 0;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Addr);
        params.add(Instruction);
        params.add(flags);
        logAssist.preMethodLog(logPrefix, "SetSoftwareBreakpoint", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.SetSoftwareBreakpoint(Addr, Instruction, flags);
        }
        logAssist.postMethodLog(logPrefix, "SetSoftwareBreakpoint", retVal, sendToOutput);
        return retVal;
    }

    public void SetFreezePerihperalInfo(Collection<BitSetInfo> Info) throws RI4ControllerException {
        ArrayList<Object> params = new ArrayList<Object>();
        for (BitSetInfo bsi : Info) {
            // Logs a new BitSetInfo built from each entry's four fields instead of the entry
            // itself, while the original collection is what gets forwarded.
            params.add(new BitSetInfo(bsi.Address, bsi.Mask, bsi.SetVal, bsi.Type));
        }
        logAssist.preMethodLog(logPrefix, "SetFreezePerihperalInfo", params, sendToOutput);
        if (debugNextLevel != null) {
            debugNextLevel.SetFreezePerihperalInfo(Info);
        }
        logAssist.postMethodLog(logPrefix, "SetFreezePerihperalInfo", "none", sendToOutput);
    }

    public boolean DebugReadNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Name);
        // As with the memory calls, only the buffer length is logged and a null buffer fails
        // before forwarding.
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(logPrefix, "DebugReadNamedRegister", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugReadNamedRegister(Name, Buf);
        }
        logAssist.postMethodLog(logPrefix, "DebugReadNamedRegister", retVal, sendToOutput);
        return retVal;
    }

    public boolean DebugWriteNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Name);
        params.add("Length = " + Buf.length);
        logAssist.preMethodLog(logPrefix, "DebugWriteNamedRegister", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugWriteNamedRegister(Name, Buf);
        }
        logAssist.postMethodLog(logPrefix, "DebugWriteNamedRegister", retVal, sendToOutput);
        return retVal;
    }

    /**
     * Resetting is forwarded with the usual log pair but has no result to report.
     */
    public void ResetTarget() throws RI4ControllerException {
        logAssist.preMethodLog(logPrefix, "ResetTarget", null, sendToOutput);
        if (debugNextLevel != null) {
            debugNextLevel.ResetTarget();
        }
        logAssist.postMethodLog(logPrefix, "ResetTarget", "none", sendToOutput);
    }

    /**
     * Like IsTargetInDebugMode, this status query writes no log entries.
     */
    public boolean IsRunning() throws RI4ControllerException {
        boolean retVal = false;

        if (debugNextLevel != null) {
            retVal = debugNextLevel.IsRunning();
        }
        return retVal;
    }

    public Map<Long, byte[]> getDmaReads() throws RI4ControllerException {
        // Returns null, not an empty map, when no next level is set.
        Map<Long, byte[]> retVal = null;

        if (debugNextLevel != null) {
            retVal = debugNextLevel.getDmaReads();
        }
        return retVal;
    }

    /**
     * With no next level the reads are silently dropped, and nothing is logged either way.
     */
    public void setDmaReads(List<DmaReadInfo> reads) {
        if (debugNextLevel != null) {
            debugNextLevel.setDmaReads(reads);
        }
    }

    public void EndDebugSession() throws RI4ControllerException {
        logAssist.preMethodLog(logPrefix, "EndDebugSession", null, sendToOutput);
        if (debugNextLevel != null) {
            debugNextLevel.EndDebugSession();
        }
        logAssist.postMethodLog(logPrefix, "EndDebugSession", "none", sendToOutput);
    }

    public StackSnapshotData getStackSnapshot() throws RI4ControllerException {
        // The snapshot object itself is passed to the after-log, so it is null in the log when no
        // next level exists.
        StackSnapshotData retVal = null;

        logAssist.preMethodLog(logPrefix, "getStackSnapshot", null, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.getStackSnapshot();
        }
        logAssist.postMethodLog(logPrefix, "getStackSnapshot", retVal, sendToOutput);
        return retVal;
    }

    public void setTraceDescriptor(TraceDescriptor traceDescriptor) throws RI4ControllerException {
        // The single descriptor is wrapped in a one-element list to match the logger's parameter
        // type.
        logAssist.preMethodLog(logPrefix, "setTraceDescriptor", new ArrayList<Object>(Arrays.asList(traceDescriptor)), sendToOutput);
        if (debugNextLevel != null) {
            debugNextLevel.setTraceDescriptor(traceDescriptor);
        }
        logAssist.postMethodLog(logPrefix, "setTraceDescriptor", "none", sendToOutput);
    }

    /**
     * Logs the instruction value passed in and returns the next level's result, or false without
     * one.
     */
    public boolean StepTargetWithUFEX(long Instruction) throws RI4ControllerException {
        boolean retVal = false;

        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Instruction);
        logAssist.preMethodLog(logPrefix, "StepTargetWithUFEX", params, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.StepTargetWithUFEX(Instruction);
        }
        logAssist.postMethodLog(logPrefix, "StepTargetWithUFEX", retVal, sendToOutput);
        return retVal;
    }

    /**
     * Returns the next level's debug interface, not this wrapper, and null while none is set.
     */
    public RI4DebugInterface getProvider() {
        RI4DebugInterface retVal = null;

        logAssist.preMethodLog(logPrefix, "getProvider", null, sendToOutput);
        if (debugNextLevel != null) {
            retVal = debugNextLevel;
        }
        logAssist.postMethodLog(logPrefix, "getProvider", retVal, sendToOutput);
        return retVal;
    }

    @Override
    public void setHardwareBreakpoint(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        // The instanceof test is already false for null; a missing next level and one without
        // breakpoint support both produce the same InsufficientInterface exception, and this call
        // is never logged.
        if ((debugNextLevel != null) && (debugNextLevel instanceof RI4DebugInterfaceWithBP)) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).setHardwareBreakpoint(type, number, address);
        } else {
            throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface, "setHardwareBreakpoint");
        }
    }

    @Override
    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException {
        // Same guard and exception as the typed overload, with no breakpoint type passed.
        if ((debugNextLevel != null) && (debugNextLevel instanceof RI4DebugInterfaceWithBP)) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).setHardwareBreakpoint(number, address);
        } else {
            throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface, "setHardwareBreakpoint");
        }
    }

    @Override
    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException {
        // Clearing follows the same rule: it throws rather than ignoring the request when the next
        // level lacks breakpoint support.
        if ((debugNextLevel != null) && (debugNextLevel instanceof RI4DebugInterfaceWithBP)) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).clearHardwareBreakpoint(number);
        } else {
            throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface, "clearHardwareBreakpoint");
        }
    }

    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        // Null is accepted to detach the next level; a non-null provider must also implement
        // RI4DebugInterface, otherwise IllegalArgumentException is thrown and neither field
        // changes.
        if ((nextLevel != null) && !(nextLevel instanceof RI4DebugInterface)) {
            throw new IllegalArgumentException();
        }
        // Casting null is allowed, so detaching sets both fields to null.
        debugNextLevel = (RI4DebugInterface) nextLevel;
        this.nextLevel = nextLevel;
    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        // This wrapper is itself the current level, not the provider below it.
        return this;
    }

    // Forwarded only when the next level is a tool provider whose debug interface accepts custom breakpoints.
    @Override
    public void SendBPInfo(Object bp) throws RI4ControllerException {
        // Any other kind of next level, or none at all, makes this a silent no-op without logging,
        // unlike the hardware breakpoint methods, which throw.
        if ((debugNextLevel != null) && (debugNextLevel instanceof DebugToolStackProvider)
                && (DebugToolStackProvider.class.cast(debugNextLevel).debug instanceof RI4DebugInterfaceWithCustomBP)) {
            // Goes past the next-level wrapper to its debug field directly, so a custom-breakpoint
            // handler two levels down receives the object.
            RI4DebugInterfaceWithCustomBP.class.cast(DebugToolStackProvider.class.cast(debugNextLevel).debug).SendBPInfo(bp);
        }
    }

}
