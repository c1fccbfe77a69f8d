/*
 * Defines the debug-session contract a tool controller offers: reading and writing target memory
 * and named registers, running, halting, stepping and resetting the target, moving the PC, placing
 * software breakpoints and freezing peripherals. RunTarget takes a RunTimeInfo callback through
 * which the running target reports halts, errors and streamed data. Optional features are default
 * methods that do nothing or return a neutral value, so a tool overrides only what it supports.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DmaReadInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TraceDescriptor;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface RI4DebugInterface {
    /**
     * These flags are distinct powers of two, so they can be combined with bitwise OR; for example
     * 1 | 4 = 5 asks for a double-instruction breakpoint set in RAM.
     */
    public static final int SWBPFlags_DoubleInstruction = 1;
    public static final int SingleStep_UsingUFEX = 2;
    public static final int SWBPFlags_SetInRAM = 4;
    void PreInitWrites(ArrayList<TransferInfo> transferList);
    void InitDebugSession() throws RI4ControllerException;
    boolean DebugReadTargetMemory(MemoryTypes.Type memType, long addr, long numWords, byte[] buffer) throws RI4ControllerException;
    boolean DebugWriteTargetMemory(MemoryTypes.Type memType, long addr, long numWords, byte[] buffer) throws RI4ControllerException;
    boolean IsTargetInDebugMode() throws RI4ControllerException;
    long GetPC() throws RI4ControllerException;
    boolean RunTarget(RunTimeInfo RTInfo) throws RI4ControllerException;
    /**
     * The default ignores the instruction, does not run the target and still returns true, so
     * tools without this feature report success.
     */
    default boolean RunTargetWithUFEX(RunTimeInfo RTInfo, long Instruction) throws RI4ControllerException { return true; }
    boolean HaltTarget() throws RI4ControllerException;
    boolean StepTarget(int numSteps) throws RI4ControllerException;
    default boolean StepTargetWithUFEX(long Instruction) throws RI4ControllerException { return true; }
    boolean SetPC(long PC) throws RI4ControllerException;
    long SetSoftwareBreakpoint(long Addr, long Instr, int Flags) throws RI4ControllerException;
    void SetFreezePerihperalInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException;
    boolean DebugReadNamedRegister(String regName, byte[] buffer) throws RI4ControllerException;
    boolean DebugWriteNamedRegister(String regName,byte[] buffer) throws RI4ControllerException;
    void ResetTarget() throws RI4ControllerException;
    boolean IsRunning() throws RI4ControllerException;
    public void EndDebugSession() throws RI4ControllerException;
    /**
     * The default returns null, so callers must treat null as no stack snapshot available.
     */
    default StackSnapshotData getStackSnapshot() throws RI4ControllerException { return null; }
    default void setTraceDescriptor(TraceDescriptor traceTarget) throws RI4ControllerException { };
    default void setDmaReads(List<DmaReadInfo> readList) { };
    /**
     * The default builds a new, empty map on each call, so it never returns null.
     */
    default Map<Long, byte[]> getDmaReads() throws RI4ControllerException {
        return new HashMap<Long, byte[]>();
        
    }
}
