package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

import java.util.Collection;
import java.util.List;

/**
 * Classes nested in an interface are implicitly public and static, so they can be created without
 * an enclosing instance.
 */
public interface RIResourceAssemblerInterface {

   /**
    * Two-level position: which MemoryWriteInfo in the read array, and which byte inside its
    * buffer.
    */
   static public class EmulationMemoryBufferPosition {  // Location in emulation memory of a particular variable
      public int MWIIndex;
      public int BufferIndex;
   }
   static public class EmulBufPosAndData { // Location in emulation memory AND the data read from that location for a particular variable
      public EmulationMemoryBufferPosition EmulBufPos;
      public byte[] Data;
   }

   static public enum BPType { // Type of "software" breakpoint wanted for GetBP[s]Info
      All, // Walk list of all, whether they have SW BPs or not
      SWAll, // Walk list of HW BPs with software breakpoint enabled
      SWEnabled, // Walk list of enabled HW BPs with software breakpoint
      SWSpecific, // Get specific converted HW BP, regardless of enable or software state
      DataCapture, // Just get the data capture BP
      TraceStart // Just get the trace start BP
   }

   /**
    * Interface fields are implicitly final, so neither value can be reassigned. Note the spelling
    * SWPBPUnprogrammed.
    */
   static public int SWBPProgrammed = 1;
   static public int SWPBPUnprogrammed = 0;
   
   void SetICDType(RIDataInterface.ICDTypes Type);
   MemoryWriteInfo[] GetDebugInfoData(boolean Reset);
   
   void SetMemory(PhysicalMemory Program, PhysicalMemory Data);
   boolean DMAReadsAvailable();
   boolean AddDMARead(int StreamIndex, long StartAddress, long NumBytes, DataConsumerInterface Consumer);
   /**
    * Takes a memory type, while AddDMARead is keyed by stream index. Callers must pass the
    * matching type to remove an entry.
    */
   void RemoveDMARead(int MemType);
   DMAReadSetup[] GetDMAReads();
   DataConsumerInterface GetConsumer(Integer MemType);
   void Unload();

   Collection<WritableControlPoint> GetBPs(BPType Type, long Address);
   Collection<ControlPoint> GetBPsInfo(BPType Type, long Address, ControlPointStore Store);
   ControlPoint GetBP(ControlPoint Point);
   void SetBPs();
   boolean GetAreSoftwareBPsSet();
   
   long GetStopwatchStartAddr();
   int GetStopwatchNumBytes();
   long GetStopwatchValue(byte[] Data);
   EmulationMemoryBufferPosition GetStopwatchPosition(); // Position in read emulation memory buffer(not the writes issued)
   MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch();
   /**
    * Reads passed here are those returned by GetReadsForManuallyStartingStopWatch.
    */
   EmulBufPosAndData ManuallyStartSWOnStartBPBreak(MemoryWriteInfo[] Reads);
   
   boolean SupportsBreakOnWDT();
   MemoryWriteInfo[] GetDebugInfoDataChangeOnly(MemoryWriteInfo[] Writes);
   
   BitInfo HasHaltInstFlag();
   MemoryWriteInfo[] GetPostProgramSWBPWrites();
   
   boolean ExitingDbgModeExecutesInstructionReg();
   boolean DCNeedsLongAck();
   void SetToolRunning(boolean Running);
   boolean DecrementLocalPCOnSWBPHalt();
   BitInfo GetEmulMemShadowInfo();
   boolean RuntimeClockRateIsFixed();
   
   MemoryWriteInfo[] GetHasCombinerFiredReads();
   MemoryWriteInfo[] GetResetCombinerWrites(MemoryWriteInfo[] Writes);
   MemoryWriteInfo[] GetReadsForBPThatCausedBreak();
   /**
    * Reads passed here are those returned by GetReadsForBPThatCausedBreak.
    */
   ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] Reads);
   
   void SetCPUStallOnTraceFull(boolean Stall);
   boolean SupportsTrace();
   void SetEnableJumpTrace(boolean Enable);
   void UpdateEmulationMemory();
   
   Collection<FieldPosition> GetPostDynamicEmulMemWrites();
   
   MemoryWriteInfo[] GetTriggerForceWrites();
   MemoryWriteInfo[] GetReadModifyWriteEmulReads();
   List<EmulBufPosAndData> GetReadModifyWriteEmulMods(MemoryWriteInfo[] Reads);
   
   boolean SupportsStackSnapshot();
   MemoryWriteInfo[] GetPreviousPCReads();
   /**
    * Reads passed here are those returned by GetPreviousPCReads.
    */
   long GetPreviousPC(MemoryWriteInfo[] Reads);
   int GetStackLevels();
   
   int GetEmulStartAddrOffset();
   
}
