package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 *  Module info debuggers used on PIC18 version 2 PICs. This class is
 * responsible for defining any PIC18v2 PIC specific debugger info 
 * (memory regions, registers, etc), and for performing any write operations
 * for preparing the debugger for debugging/reading data, etc on this module.
 * 
 * @see DebuggerModuleBase
 * @see ICD8bitEnMidCommon
 * @see ICD8BitV1_18FDebuggerModule
 */
public class ICD8BitV2_18FDebuggerModule extends ICD8BitV1_18FDebuggerModule
{
   public ICD8BitV2_18FDebuggerModule(RI4DataInterface dataProvider, Assembly asb, MemoryHandler MHandlr) throws RIExceptions
   {
      // The parent constructor has already filled in the PIC18v1 defaults; this only replaces them
      // when emulation memory starts at 0.
      super(dataProvider, asb, MHandlr);
      
      // Emulation memory mapped at address 0 uses a different register layout
      if (Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL) == 0)
      {
         // These replace any data-supplied addresses too, not just the Long.MAX_VALUE defaults.
         ICDCON0Addr = 0x20;
         ICDINSTLAddr = 0x24;
         ICDINSTHAddr = 0x25;
      }
   }


   @Override
   protected void SetupMemWrites()
   {
      MemWrites = new RI4MemoryWriteInfo[1];

      // Default block is 27 bytes from 0x383B (0x383B..0x3855); the address-0 layout uses 23 bytes
      // from 0x21 (0x21..0x37).
      long Addr = 0x383B;
      int NumBytes = 27;

      // Emulation memory mapped at address 0 uses a different register layout
      if (Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL) == 0)
      {
         Addr = 0x21;
         NumBytes = 23;
      }


      /* Disable SWBP instruction */
      MemWrites[0] = new RI4MemoryWriteInfo(NumBytes, RI4DataInterface.RI4MemTypes.RI_EMUL, Addr);
   }


   @Override
   public BitInfo HasHaltInstFlag()
   {
      // Callers must handle a null result, which means no halt instruction flag exists for this
      // layout.
      BitInfo bI;


      // No halt instruction flag when emulation memory is mapped at address 0
      if (Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL) == 0)
         bI = null;
      else
         bI = new BitInfo(0x385AL, 0x80, 0x80);

      return bI;
   }

   
   /**
    * Same address-0 test as the constructor, so the layout checks stay consistent and are read at
    * call time rather than cached.
    */
   @Override
   public boolean ExitingDbgModeExecutesInstructionReg()
   {
      // Emulation memory mapped at address 0 uses a different register layout
      if (Data.GetMemDataStartAddr(RI4DataInterface.RI4MemTypes.RI_EMUL) == 0)
         return false;
      else
         return true;
   }


   @Override
   public boolean DecrementLocalPCOnSWBPHalt()
   {
      // Unlike the v1 parent, this always returns false, whatever the emulation memory layout.
      return false;
   }
}
