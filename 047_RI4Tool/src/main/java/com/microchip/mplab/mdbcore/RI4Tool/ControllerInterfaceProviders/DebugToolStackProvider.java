/*
 * Wraps one tool debug implementation as a level of a controller stack and forwards each
 * RI4DebugInterfaceWithCustomBP call down the chain set by setNextLevelProvider. Both levels get
 * identical argument references, so buffers, lists and collections are shared, not copied by this
 * class. An exception from the tool's implementation propagates before the next level is called,
 * while an exception from the next level is thrown after the tool's call has already happened.
 * Without a next level, every call behaves as the bare tool implementation.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithCustomBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Adapter from the tool's debug controller implementation to stack elements. Every call reaches
 * the tool's implementation first, then the next level; when a next level exists its result is
 * returned. The breakpoint calls go only to a tool implementation that has them.
 */
public class DebugToolStackProvider implements RI4DebugInterfaceWithCustomBP, ControllerStackProvider {

    /**
     * The tool's own implementation; read by the logging level to pass custom breakpoint info.
     */
    RI4DebugInterface debug;
    /**
     * The same object as nextLevel, viewed as RI4DebugInterface. When it is null, every forwarding
     * method skips the next level.
     */
    private RI4DebugInterface debugNextLevel = null;
    /**
     * Kept in step with debugNextLevel by setNextLevelProvider, the only place where either field
     * is assigned.
     */
    private ControllerStackProvider nextLevel;

    /**
     * Starts with no next level until setNextLevelProvider is called.
     */
    public DebugToolStackProvider(RI4DebugInterface debug) {
        this.debug = debug;
    }

    @Override
    public void PreInitWrites(ArrayList<TransferInfo> transferList) {
        // The same transferList reference goes to both levels, so any change the tool makes to it
        // is what the next level sees.
        debug.PreInitWrites(transferList);
        if (debugNextLevel != null) {
            debugNextLevel.PreInitWrites(transferList);
        }
    }

    @Override
    public void InitDebugSession() throws RI4ControllerException {
        // The tool's session starts first; if it throws, the next level's session is never
        // started.
        debug.InitDebugSession();
        if (debugNextLevel != null) {
            debugNextLevel.InitDebugSession();
        }
    }

    @Override
    public boolean DebugReadTargetMemory(MemoryTypes.Type memType, long addr, long numWords, byte[] buffer) throws RI4ControllerException {
        // Both levels read into the same buffer, tool first. With a next level, the caller gets
        // the next level's boolean and whatever the buffer holds after its read.
        boolean retVal = debug.DebugReadTargetMemory(memType, addr, numWords, buffer);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugReadTargetMemory(memType, addr, numWords, buffer);
        }
        return retVal;
    }

    @Override
    public boolean DebugWriteTargetMemory(MemoryTypes.Type memType, long addr, long numWords, byte[] buffer) throws RI4ControllerException {
        // The tool's write result is discarded when a next level exists: tool true and next level
        // false gives false.
        boolean retVal = debug.DebugWriteTargetMemory(memType, addr, numWords, buffer);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugWriteTargetMemory(memType, addr, numWords, buffer);
        }
        return retVal;
    }

    @Override
    public boolean IsTargetInDebugMode() throws RI4ControllerException {
        // The next level's answer replaces the tool's, so the tool's view of debug mode is lost
        // when chained.
        boolean retVal = debug.IsTargetInDebugMode();
        if (debugNextLevel != null) {
            retVal = debugNextLevel.IsTargetInDebugMode();
        }
        return retVal;
    }

    @Override
    public long GetPC() throws RI4ControllerException {
        // Example: the tool returns 0x100 and the next level 0x200, so the caller gets 0x200.
        // Without a next level the caller gets 0x100.
        long retVal = debug.GetPC();
        if (debugNextLevel != null) {
            retVal = debugNextLevel.GetPC();
        }
        return retVal;
    }

    @Override
    public boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException {
        // Both levels start the run with the same RTInfo callback object.
        boolean retVal = debug.RunTarget(RTInfo);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.RunTarget(RTInfo);
        }
        return retVal;
    }

    @Override
    public boolean RunTargetWithUFEX(RunTimeInfo RTInfo, long Instruction) throws RI4ControllerException {
        boolean retVal = debug.RunTargetWithUFEX(RTInfo, Instruction);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.RunTargetWithUFEX(RTInfo, Instruction);
        }
        return retVal;
    }

    @Override
    public boolean HaltTarget() throws RI4ControllerException {
        boolean retVal = debug.HaltTarget();
        if (debugNextLevel != null) {
            retVal = debugNextLevel.HaltTarget();
        }
        return retVal;
    }

    @Override
    public boolean StepTarget(int numSteps) throws RI4ControllerException {
        // numSteps passes unchanged to each level, so each level is asked for the same count.
        boolean retVal = debug.StepTarget(numSteps);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.StepTarget(numSteps);
        }
        return retVal;
    }

    @Override
    public boolean StepTargetWithUFEX(long Instruction) throws RI4ControllerException {
        boolean retVal = debug.StepTargetWithUFEX(Instruction);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.StepTargetWithUFEX(Instruction);
        }
        return retVal;
    }

    @Override
    public boolean SetPC(long PC) throws RI4ControllerException {
        boolean retVal = debug.SetPC(PC);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.SetPC(PC);
        }
        return retVal;
    }

    @Override
    public long SetSoftwareBreakpoint(long Addr, long Instr, int Flags) throws RI4ControllerException {
        // When a next level is present, the long it returns replaces the tool's, so in a chain the
        // caller never sees the tool's value.
        long retVal = debug.SetSoftwareBreakpoint(Addr, Instr, Flags);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.SetSoftwareBreakpoint(Addr, Instr, Flags);
        }
        return retVal;
    }

    @Override
    public void SetFreezePerihperalInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
        // The same freezeInfo collection goes to both levels.
        debug.SetFreezePerihperalInfo(freezeInfo);
        if (debugNextLevel != null) {
            debugNextLevel.SetFreezePerihperalInfo(freezeInfo);
        }
    }

    @Override
    public boolean DebugReadNamedRegister(String regName, byte[] buffer) throws RI4ControllerException {
        // Shares the buffer the same way as DebugReadTargetMemory, and the next level reads last.
        boolean retVal = debug.DebugReadNamedRegister(regName, buffer);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugReadNamedRegister(regName, buffer);
        }
        return retVal;
    }

    @Override
    public boolean DebugWriteNamedRegister(String regName, byte[] buffer) throws RI4ControllerException {
        boolean retVal = debug.DebugWriteNamedRegister(regName, buffer);
        if (debugNextLevel != null) {
            retVal = debugNextLevel.DebugWriteNamedRegister(regName, buffer);
        }
        return retVal;
    }

    @Override
    public void ResetTarget() throws RI4ControllerException {
        // Reset reaches the tool first, then the next level; neither level returns a value here.
        debug.ResetTarget();
        if (debugNextLevel != null) {
            debugNextLevel.ResetTarget();
        }
    }

    @Override
    public boolean IsRunning() throws RI4ControllerException {
        boolean retVal = debug.IsRunning();
        if (debugNextLevel != null) {
            retVal = debugNextLevel.IsRunning();
        }
        return retVal;
    }

    @Override
    public void EndDebugSession() throws RI4ControllerException {
        // Session end follows the same order as InitDebugSession, tool first.
        debug.EndDebugSession();
        if (debugNextLevel != null) {
            debugNextLevel.EndDebugSession();
        }
    }

    @Override
    public StackSnapshotData getStackSnapshot() throws RI4ControllerException {
        // The tool's snapshot is fetched even when a next level exists, and is then dropped in
        // favour of the next level's.
        StackSnapshotData retVal = debug.getStackSnapshot();
        if (debugNextLevel != null) {
            retVal = debugNextLevel.getStackSnapshot();
        }
        return retVal;
    }

    @Override
    public void setTraceDescriptor(TraceDescriptor traceTarget) throws RI4ControllerException {
        debug.setTraceDescriptor(traceTarget);
        if (debugNextLevel != null) {
            debugNextLevel.setTraceDescriptor(traceTarget);
        }
    }

    @Override
    public void setDmaReads(List<DmaReadInfo> readList) {
        // Unlike most calls here, this one declares no checked exception, and readList is shared
        // between the levels.
        debug.setDmaReads(readList);
        if (debugNextLevel != null) {
            debugNextLevel.setDmaReads(readList);
        }
    }

    @Override
    public Map<Long, byte[]> getDmaReads() throws RI4ControllerException {
        // The next level's map wins, and the tool's map is discarded when chained.
        Map<Long, byte[]> retVal = debug.getDmaReads();
        if (debugNextLevel != null) {
            retVal = debugNextLevel.getDmaReads();
        }
        return retVal;
    }

    @Override
    public void setHardwareBreakpoint(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        // A tool that does not implement RI4DebugInterfaceWithBP is skipped silently, and the next
        // level is still tried.
        if (debug instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debug).setHardwareBreakpoint(type, number, address);
        }
        // instanceof on a null debugNextLevel is false, so no separate null check is needed.
        if (debugNextLevel instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).setHardwareBreakpoint(type, number, address);
        }
    }

    @Override
    public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException {
        if (debug instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debug).setHardwareBreakpoint(number, address);
        }
        if (debugNextLevel instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).setHardwareBreakpoint(number, address);
        }
    }

    @Override
    public void setHardwareDataBreakpoint(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
        if (debug instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debug).setHardwareDataBreakpoint(type, number, address);
        }
        if (debugNextLevel instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).setHardwareDataBreakpoint(type, number, address);
        }
    }

    @Override
    public void clearHardwareBreakpoint(byte number) throws RI4ControllerException {
        if (debug instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debug).clearHardwareBreakpoint(number);
        }
        if (debugNextLevel instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).clearHardwareBreakpoint(number);
        }
    }

    @Override
    public void switchDebugWireOff() throws RI4ControllerException {
        if (debug instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debug).switchDebugWireOff();
        }
        if (debugNextLevel instanceof RI4DebugInterfaceWithBP) {
            ((RI4DebugInterfaceWithBP) debugNextLevel).switchDebugWireOff();
        }
    }

    @Override
    public void SendBPInfo(Object customBPInfo) throws RI4ControllerException {
        // Each level needs RI4DebugInterfaceWithCustomBP, not RI4DebugInterfaceWithBP; a level
        // without it silently skips the info.
        if (debug instanceof RI4DebugInterfaceWithCustomBP) {
            ((RI4DebugInterfaceWithCustomBP) debug).SendBPInfo(customBPInfo);
        }
        if (debugNextLevel instanceof RI4DebugInterfaceWithCustomBP) {
            ((RI4DebugInterfaceWithCustomBP) debugNextLevel).SendBPInfo(customBPInfo);
        }
    }

    //-------
    //Next level implementation
    //-------
    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        // null passes and clears the chain. Any other provider must also implement
        // RI4DebugInterface, or IllegalArgumentException is thrown before either field changes.
        if ((nextLevel != null) && (!(nextLevel instanceof RI4DebugInterface))) {
            throw new IllegalArgumentException();
        }
        this.nextLevel = nextLevel;
        // Casting null is allowed, so clearing sets both fields to null.
        debugNextLevel = (RI4DebugInterface) nextLevel;
    }

    /**
     * This provider is its own current level, and setNextLevelProvider adds the level below it.
     */
    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        return this;
    }
}
