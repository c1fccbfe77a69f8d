package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * Module info debuggers used on PIC18 version 1 PICs. This class is
 * responsible for defining any PIC18v1 PIC specific debugger info 
 * (memory regions, registers, etc), and for performing any write operations
 * for preparing the debugger for debugging/reading data, etc on this module.
 * 
 * @see DebuggerModuleBase
 * @see ICD8bitEnMidCommon
 * @see ICD8BitV2_18FDebuggerModule
 */
public class ICD8BitV1_18FDebuggerModule extends ICD8bitEnMidCommon
{
   public ICD8BitV1_18FDebuggerModule(RI4DataInterface dataProvider, Assembly asb, MemoryHandler MHandlr) throws RIExceptions
   {
      super(dataProvider, asb, MHandlr);
      
      // Long.MAX_VALUE marks a register the device data did not name; only those get a fixed
      // PIC18v1 default, so data-supplied addresses always win.
      if (ICDCON0Addr == Long.MAX_VALUE)
         ICDCON0Addr = 0xFF0;
      
      if (ICDINSTLAddr == Long.MAX_VALUE)
         ICDINSTLAddr = 0xFA2;

      if (ICDINSTHAddr == Long.MAX_VALUE)
         ICDINSTHAddr = 0xFA3;
   }


   @Override
   protected void SetupMemWrites()
   {
      // One write of 18 bytes at 0xFA4 in emulation memory, covering 0xFA4 through 0xFB5.
      MemWrites = new RI4MemoryWriteInfo[1];

      /* Disable SWBP instruction */
      MemWrites[0] = new RI4MemoryWriteInfo(18, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xFA4);
   }


   @Override
   public boolean ExitingDbgModeExecutesInstructionReg()
   {
      return true;
   }


   @Override
   public boolean DecrementLocalPCOnSWBPHalt()
   {
      return true;
   }


   @Override
   public BitInfo HasHaltInstFlag()
   {
      // Halt instruction flag is bit 7 (mask 0x80, set value 0x80) of the emulation register at
      // 0xF91.
      return new BitInfo(0xF91L, 0x80, 0x80);
   }


   @Override
   public boolean IsEmulMemInFileRegisterSpace()
   {
      return true;
   }
}
