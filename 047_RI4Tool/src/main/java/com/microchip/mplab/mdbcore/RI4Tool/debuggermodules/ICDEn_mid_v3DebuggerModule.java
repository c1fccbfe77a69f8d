package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * Module info debuggers used on enhanced mid range version 3 PICs. This class 
 * is responsible for defining any 8-bit PIC specific debugger info 
 * (memory regions, registers, etc), and for performing any write operations
 * for preparing the debugger for debugging/reading data, etc on this module.
 * 
 * For extra info, see the documentation in the ICD8bitEnMidCommon class.
 * 
 * @see DebuggerModuleBase
 * @see ICD8bitEnMidCommon
 */
public class ICDEn_mid_v3DebuggerModule extends ICD8bitEnMidCommon
{
   public ICDEn_mid_v3DebuggerModule(RI4DataInterface dataProvider, Assembly asb, MemoryHandler MHandlr) throws RIExceptions
   {
      super(dataProvider, asb, MHandlr);


      if (ICDCON0Addr == Long.MAX_VALUE)
         ICDCON0Addr = 0xF8D;

      if (ICDINSTLAddr == Long.MAX_VALUE)
         ICDINSTLAddr = 0xF96;

      if (ICDINSTHAddr == Long.MAX_VALUE)
         ICDINSTHAddr = 0xF97;
   }


   @Override
   protected void SetupMemWrites()
   {
      MemWrites = new RI4MemoryWriteInfo[2];

      long addr;

      
      // Disable SWBP instruction
      addr = Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL);
      // Offsets are relative to the emulation memory start from device data, so this module
      // follows wherever that region is mapped: 1 byte at start+1, 3 bytes at start+0x10.
      MemWrites[0] = new RI4MemoryWriteInfo(0x1, RI4DataInterface.RI4MemTypes.RI_EMUL, (addr + 1));


      // Enable individual breakpoint slots
      MemWrites[1] = new RI4MemoryWriteInfo(0x3, RI4DataInterface.RI4MemTypes.RI_EMUL, (addr + 0x10));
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
      // Fixed address, not relative to the emulation start used by SetupMemWrites.
      return new BitInfo(0xF91L, 0x80, 0x80);
   }
}
