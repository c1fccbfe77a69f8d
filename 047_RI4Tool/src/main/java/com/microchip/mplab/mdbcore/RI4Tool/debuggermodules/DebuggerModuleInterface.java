package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface.EmulBufPosAndData;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//This interface describes the operations of all Debugger Modules.
public interface DebuggerModuleInterface {

    //These functions are very generic and each associated Debugger Module can choose to handle them in the
    //most convenient method required for the Target Device
    public RI4MemoryWriteInfo[] ArrangeDbgData();

    //In some cases, the Debugger Module will make use of the currently allocated data buffers
    //in order to manipulate the data in some advanced fashion
    public RI4MemoryWriteInfo[] GetDebugInfoData(boolean RefreshEmulMem) throws RIExceptions;

    //This function is the alternative to the preceding, it is used to specify to the DM
    //That it should only return registers that have changed since the last poll status
    public RI4MemoryWriteInfo[] GetDebugInfoDataChangeOnly(RI4MemoryWriteInfo[] OldInfo) throws RIExceptions;

    //Not every Device Module requires that the Emulator shadow registers be shadowed
    //This function enables the shadow buffer to be created onl if the Device Module actualy needs it
    public BitInfo GetEmulMemShadowInfo();

    //In some cases the Debugger Module will return a truth stating that the Stopwatch must be combined in the
    //Emulation Memory updates and may not be manually disabled
    //In this case the Debugger module will return here what to read in order to manually control the stop watch
    //These functions should ensure that the Stop Watch is never running when Target Memory is written to
    //Having it run while Target Memory is being written can result in corruption Stop Watch measurements
    //It is also a good idea to reset the Stop Watch Count before a Run
    public RI4MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch();
    /**
     * Returns the data to write so the stopwatch starts at a start breakpoint, built from the
     * reads above.
     */
    public EmulBufPosAndData ManuallyStartSWOnStartBPBreak(RI4MemoryWriteInfo[] Mwis);

    //Used when the Combiner State is stored in Emulation Memory
    public RI4MemoryWriteInfo[] GetHasCombinerFiredReads();
    /**
     * Returns the writes that clear the combiner state, given the buffers read for it.
     */
    public RI4MemoryWriteInfo[] GetResetCombinerWrites(RI4MemoryWriteInfo[] MWI);

    //These are generic functions that each Debugger Module can handle differently if it needs
    //to based upon its Target Device
    public java.util.Collection<FieldPosition> GetPostDynamicEmulMemWrites();

    //Some families execute the first instruction to be exected in debug mode when code is run out of debug mode
    //which is generaly stored in the location that the instruction regs are stored to for Halting.
    //When Stepping the instruction will execute then the DM will  Halt and the GetDebugInfoData will reload
    //the instruction reg content. However when running, an extra instructoin reg Load must be sent
    //so that the correct data can be read into the stored regs
    public boolean ExitingDbgModeExecutesInstructionReg();

    //This is used if the CPU local PC is decremented by 1 whenever a SWBP halt occurs
    public boolean DecrementLocalPCOnSWBPHalt();

    /**
     * Describes the bit that shows a halt was caused by an instruction; null when there is no such
     * flag.
     */
    public BitInfo HasHaltInstFlag();

    //Returns the location to start the Stop Watch Measurements
    public long GetStopwatchStartAddr();

    //Gets the NumBytes for the Stopwatch
    public int GetStopwatchNumBytes();

    //This is used if the debugger stores efficiency registers in Emulation mem and these segments overlap with
    //Runtime file registers
    //Will force certain reads to be synced with the target identically to file reg reads.
    public boolean IsEmulMemInFileRegisterSpace();

    //Converts the stopwatch data buffer into the number of cycles the processor took
    public long GetStopwatchValue(byte[] Buf);

    //Used by a Debugger Module if it has registers that are R.M.W in Debug Mode
    public RI4MemoryWriteInfo[] GetReadModifyWriteEmulReads();

    //Receives the data returned for the reads from GetReadModifyWriteEmulReads
    public java.util.List<EmulBufPosAndData> GetReadModifyWriteEmulMods(RI4MemoryWriteInfo[] Writes, RI4MemoryWriteInfo[] Reads);

    /**
     * Returns the writes that force a software breakpoint instruction on the target.
     */
    public ArrayList<RI4MemoryWriteInfo> GetForceSWBPInstructionWrites(long Instruction, RI4DebugInterface DbgInt) throws RI4ControllerException;

    /**
     * True when hardware breakpoints must be explicitly turned off instead of just being left out
     * of the writes.
     */
    public boolean MustManuallyDisableHardwareBPs();

    //Gets the Step Over Flags if the Device Module Can Support Step Over Operations
    public int GetStepOverSWBPFlags();

    //These functions seem to be needed by some device module's or debug systems.  Rather than having dm specific debugger system configs
    //this allows the dm to indicate what sort of system it needs.
    public boolean PCDoesIncrementWhenForcingSWBPs();
    
    //Returns the control point which caused a halt at a SWBP address
    default ControlPoint getControlpointThatCausedHalt(long pcAddress, RI4DebugInterface provider){
        return null;
    }
    
    /**
     * True when the processor sets breakpoints itself instead of through emulation memory writes.
     */
    default boolean bpsSetNatively(){
        return false;
    }
    
    public boolean runtimeClockRateIsFixed();
	
	public boolean dataCaptureNeedsLongAck();
       
	public boolean supportsTrace();
        
        public void setCPUStallOnTraceFull(boolean stall);
        
        public void setEnableJumpTrace(boolean enable);

        public boolean supportsStackSnapshot();
    
    /**
     * True when the debug executive reprograms software breakpoints itself.
     */
    default boolean DEHandlesSWBPReprogram(){
        return false;
    }
}
