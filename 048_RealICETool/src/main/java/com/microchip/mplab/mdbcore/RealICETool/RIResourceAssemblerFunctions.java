/*
 * Declares the package-private per-device hooks for assembling debug resources, covering debug
 * data, stopwatch, breakpoint cause, trace flags, emulation-memory read-modify-write and stack
 * snapshot. Several hooks come in pairs, where one method returns reads and its partner takes that
 * read array back as its argument. The pairs are combiner fired and reset, breakpoint that caused
 * the break, read-modify-write reads and mods, and previous PC.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.FieldPosition;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;

import java.util.Collection;
import java.util.List;

interface RIResourceAssemblerFunctions
{
   MemoryWriteInfo[] ArrangeDbgData();
   long ArrangeStopwatchData(byte[] Data);
   int GetSWNumBytes();
   /**
    * Gives the stopwatch's place in the emulation-memory read as an MWIIndex and BufferIndex pair.
    */
   RIResourceAssemblerInterface.EmulationMemoryBufferPosition GetStopwatchBufferPosition();
   boolean DoesBreakOnWDT();
   BitInfo HasHaltInstFlag();
   MemoryWriteInfo[] GetPostProgramSWBPWrites();

   boolean ExitingDbgModeExecutesInstructionReg();
   boolean DCNeedsLongAck();
   boolean DecrementLocalPCOnSWBPHalt();

   BitInfo GetEmulMemShadowInfo();
   boolean RunTimeClockRateIsFixed();
   
   MemoryWriteInfo[] GetHasCombinerFiredReads();
   MemoryWriteInfo[] GetResetCombinerWrites(MemoryWriteInfo[] Writes);
   MemoryWriteInfo[] GetReadsForBPThatCausedBreak();
   ControlPoint GetBPThatCausedBreak(MemoryWriteInfo[] Reads);
   
   MemoryWriteInfo[] GetReadsForManuallyStartingStopWatch();
   RIResourceAssemblerInterface.EmulBufPosAndData ManuallyStartSWOnStartBPBreak(MemoryWriteInfo[] Reads);
   
   void SetCPUStallOnTraceFull(boolean Stall);
   void SetEnableJumpTrace(boolean Enable);
   boolean SupportsTrace();
   
   Collection<FieldPosition> GetPostDynamicEmulMemWrites();
   
   MemoryWriteInfo[] GetTriggerForceWrites();
   MemoryWriteInfo[] GetReadModifyWriteEmulReads();
   List<RIResourceAssemblerInterface.EmulBufPosAndData> GetReadModifyWriteEmulMods(MemoryWriteInfo[] Reads);
   
   boolean SupportsStackSnapshot();
   MemoryWriteInfo[] GetPreviousPCReads();
   long GetPreviousPC(MemoryWriteInfo[] Reads);
   int GetStackLevels();
   int GetEmulStartAddrOffset();
}
