/*
 * Adapts the ICDMidrange727DebuggerModule behaviour for the PIC10F320, replacing only the list of
 * emulation memory regions to write and the decoding of the stopwatch bytes.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * Module info / debugger info for PIC10F320 devices
 */
public class ICDBaseline10F320DebuggerModule extends ICDMidrange727DebuggerModule
{
   public ICDBaseline10F320DebuggerModule(RI4DataInterface data, Assembly assembly, MemoryHandler MHandlr) throws RIExceptions
   {
      super(data, assembly, MHandlr);
   }


   @Override
   protected void SetupMemWrites()
   {
      // Four emulation memory regions, each a byte count and start address; for example, the first
      // covers 0xC (12) bytes from 0x90.
      MemWrites = new RI4MemoryWriteInfo[4];

      MemWrites[0] = new RI4MemoryWriteInfo(0xC, RI4DataInterface.RI4MemTypes.RI_EMUL, 0x90);

      MemWrites[1] = new RI4MemoryWriteInfo(0x1, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xB1);

      MemWrites[2] = new RI4MemoryWriteInfo(0x2, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xB6);

      MemWrites[3] = new RI4MemoryWriteInfo(0x4, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xB2);
   }


   @Override
   public long GetStopwatchValue(byte[] Buf)
   {
      long Val = 0;

      // Little-endian decode of the first four bytes, so a shorter Buf throws; for example, {0x10,
      // 0x27, 0, 0} gives 0x2710 = 10000.
      for(int i = 0; i < 4; i++)
      {
         long Temp = (Buf[i] & 0xFFL);
         Val = Val | (Temp << (i * 8));
      }

      return Val;
   }
}
