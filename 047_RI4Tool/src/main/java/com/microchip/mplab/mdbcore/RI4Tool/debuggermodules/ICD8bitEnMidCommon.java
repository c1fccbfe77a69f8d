package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Module info debuggers used on 8-bit enhanced mid range PICs. This 
 * class is responsible for defining any 8-bit PIC specific debugger info 
 * (memory regions, registers, etc), and for performing any write operations
 * for preparing the debugger for debugging/reading data, etc on this module.
 * 
 * @see DebuggerModuleBase
 * @see ICDEn_mid_v2DebuggerModule
 * @see ICDEn_mid_v3DebuggerModule
 */
public class ICD8bitEnMidCommon extends DebuggerModuleBase
{
   /**
    * Subclasses run after this constructor and may replace any address it leaves at
    * Long.MAX_VALUE.
    */
   public ICD8bitEnMidCommon(RI4DataInterface dataProvider, Assembly asb, MemoryHandler MHandlr) throws RIExceptions
   {
      super(dataProvider, asb, MHandlr);


      // Make sure the calculator retrieves the emulation registers the module uses
      dataProvider.SetEmulRegsToRetrieve(new ArrayList<>(Arrays.asList(EmulRegNames)));


      // Addresses come from device data; subclasses treat Long.MAX_VALUE as not found.
      ICDCON0Addr = dataProvider.GetEmulRegAddr("ICDCON0");
      ICDINSTLAddr = dataProvider.GetEmulRegAddr("ICDINSTL");
      ICDINSTHAddr = dataProvider.GetEmulRegAddr("ICDINSTH");
   }


   /**
    * Builds three emulation writes in order: ICDINSTL, ICDINSTH, then ICDCON0 with bit 3 set. The
    * ICDCON0 write must stay last so the instruction is in place before it runs.
    */
   @Override
   public ArrayList<RI4MemoryWriteInfo> GetForceSWBPInstructionWrites(long Instruction, RI4DebugInterface DbgInt) throws RI4ControllerException
   {
      ArrayList<RI4MemoryWriteInfo> MWIs = new ArrayList<>();
      byte Val;
      byte Buf[];


      /* Set the desired instruction */
      Val = (byte)Instruction;

      Buf = new byte[1];
      Buf[0] = Val;

      MWIs.add( new RI4MemoryWriteInfo(Buf, RI4DataInterface.RI4MemTypes.RI_EMUL, ICDINSTLAddr) );

      
      // Only the low 16 bits of Instruction are used; e.g. 0x1234 writes 0x34 to ICDINSTL and 0x12
      // to ICDINSTH.
      Val = (byte)(Instruction >> 8);

      Buf = new byte[1];
      Buf[0] = Val;

      MWIs.add( new RI4MemoryWriteInfo(Buf, RI4DataInterface.RI4MemTypes.RI_EMUL, ICDINSTHAddr) );


      /* Execute the software breakpoint instruction */
      Buf = new byte[1];

      // ICDCON0 is read now, at build time, so its other bits are kept; this throws if the read
      // fails.
      DbgInt.DebugReadTargetMemory(MemoryTypes.Type.Emulation, ICDCON0Addr, ICDCON0Addr, Buf);
      Buf[0] |= (byte)0x08;

      MWIs.add( new RI4MemoryWriteInfo(Buf, RI4DataInterface.RI4MemTypes.RI_EMUL, ICDCON0Addr) );


      return MWIs;
   }


   /**
    * Order matches the registers requested from the calculator in the constructor; adding a name
    * here makes it retrievable.
    */
   protected String EmulRegNames[] =
   {
      "ICDINSTL",
      "ICDINSTH",
      "ICDCON0"
   };
   protected long ICDCON0Addr;
   protected long ICDINSTLAddr;
   protected long ICDINSTHAddr;
   protected int DBGINEXPos;
}
