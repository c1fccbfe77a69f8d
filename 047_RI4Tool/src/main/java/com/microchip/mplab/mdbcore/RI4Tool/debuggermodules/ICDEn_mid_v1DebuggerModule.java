package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * Module info debuggers used on enhanced mid range version 1 PICs. This class 
 * is responsible for defining any 8-bit PIC specific debugger info 
 * (memory regions, registers, etc), and for performing any write operations
 * for preparing the debugger for debugging/reading data, etc on this module.
 * 
 * @see DebuggerModuleBase
 */
public class ICDEn_mid_v1DebuggerModule extends ICD8bitEnMidCommon
{
   /**
    * Same fixed defaults as v2 and v3, used only where device data gave Long.MAX_VALUE.
    */
   public ICDEn_mid_v1DebuggerModule(RI4DataInterface dataProvider, Assembly asb, MemoryHandler MHandlr) throws RIExceptions
   {
      super(dataProvider, asb, MHandlr);


      if (ICDCON0Addr == Long.MAX_VALUE)
         ICDCON0Addr = 0xf8d;

      if (ICDINSTLAddr == Long.MAX_VALUE)
         ICDINSTLAddr = 0xf96;

      if (ICDINSTHAddr == Long.MAX_VALUE)
         ICDINSTHAddr = 0xf97;
   }


   @Override
   protected void SetupMemWrites()
   {
      // One 2-byte write at 0xF90..0xF91.
      MemWrites = new RI4MemoryWriteInfo[1];

      //Disable SWBP instruction
      MemWrites[0] = new RI4MemoryWriteInfo(0x2, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xf90);
   }
}
