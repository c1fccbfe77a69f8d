/*
 * Describes debugger behaviour for enhanced mid-range version 2 parts on top of
 * ICD8bitEnMidCommon. The constructor supplies fixed register addresses for any the data interface
 * did not resolve, and SetupMemWrites lists the emulation regions to write.
 * getControlpointThatCausedHalt reads a block of emulation registers and turns its flag bits into
 * a query on the CPM control point store. The stopwatch is decoded from four little-endian bytes.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Collection;

import org.openide.util.Exceptions;

public class ICDEn_mid_v2DebuggerModule extends ICD8bitEnMidCommon
{
   public ICDEn_mid_v2DebuggerModule(RI4DataInterface dataProvider, Assembly asb, MemoryHandler MHandlr) throws RIExceptions
   {
      super(dataProvider, asb, MHandlr);


      // Long.MAX_VALUE is treated as an unresolved lookup from the base constructor, so a fixed
      // default replaces it.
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
      // The first region is 3 bytes from 0xf8d, the default ICDCON0 address; the second is 0x13
      // (19) bytes from 0xf98.
      MemWrites = new RI4MemoryWriteInfo[2];


      // Disable SWBP instruction
      MemWrites[0] = new RI4MemoryWriteInfo(0x3, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xf8d);


      // Enable individual breakpoint slots
      MemWrites[1] = new RI4MemoryWriteInfo(0x13, RI4DataInterface.RI4MemTypes.RI_EMUL, 0xf98);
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
   public boolean IsEmulMemInFileRegisterSpace()
   {
      return true;
   }


   @Override
   public ControlPoint getControlpointThatCausedHalt(long pcAddress, RI4DebugInterface provider)
   {
      ControlPoint cp = null;
      try
      {
         int BPNum = Integer.MAX_VALUE;


         CustomCPQuery cpQuery = new CustomCPQuery();
         // Addresses 0xf91 through 0xfa6 inclusive are 22 bytes, so buf[i] holds 0xf91 + i; for
         // example, buf[11] is 0xf9c, buf[16] is 0xfa1 and buf[21] is 0xfa6.
         byte[] buf = new byte[22];

         provider.DebugReadTargetMemory(MemoryTypes.Type.Emulation, 0xf91, 0xfa6, buf);

         // The slots are tested in order 0, 1, 2, so the lowest slot wins when more than one bit
         // is set.
         if((buf[11] & 0x1) == 0x1)
            BPNum = 0;
         else if((buf[16] & 0x1) == 0x1)
            BPNum = 1;
         else if((buf[21] & 0x1) == 0x1)
            BPNum = 2;


         if (BPNum != Integer.MAX_VALUE)//then it is bp
         {
            cpQuery.SlotNumber = BPNum;
            cpQuery.Type = QueryFilterType.EmulSlot;
            Collection<ControlPoint> CPs =  this.CPM.getControlPointStore().query(cpQuery);

            // Only the first matching control point is returned, even if the store reports
            // several.
            if(CPs != null && CPs.size() > 0)
               cp = CPs.iterator().next();
         }
         else//then may be stack error, breached watchdog
         {
            // Without a slot hit, bits of buf[0] (address 0xf91) pick the query type, lowest bit
            // first; if none is set, Type is not assigned here.
            if((buf[0] & 0x1) == 0x1)
               cpQuery.Type = QueryFilterType.ResetInst;
            else if((buf[0] & 0x4) == 0x4)
               cpQuery.Type = QueryFilterType.Wakeup;
            else if((buf[0] & 0x8) == 0x8)
               cpQuery.Type = QueryFilterType.Stack;
            else if((buf[0] & 0x10) == 0x10)
               cpQuery.Type = QueryFilterType.Sleep;
            else if((buf[0] & 0x20) == 0x20)
               cpQuery.Type = QueryFilterType.Watchdog;

            Collection<ControlPoint> CPs =  this.CPM.getControlPointStore().query(cpQuery);

            if(CPs != null && CPs.size() > 0)
               cp = CPs.iterator().next();
         }
      }
      catch(Exception ex)
      {
         // Any failure, including a failed target read, is logged and the method returns null.
         Exceptions.printStackTrace(ex);
      }

      return cp;
   }


   @Override
   public int GetStopwatchNumBytes()
   {
      return 4;
   }


   @Override
   public long GetStopwatchValue(byte[] Buf)
   {
      long Val = 0;

      // The four bytes match GetStopwatchNumBytes; masking with 0xFFL keeps bytes above 0x7F from
      // sign-extending into higher bits.
      for (int i = 0; i < 4; i++)
      {
         long Temp = (Buf[i] & 0xFFL);
         Val = Val | (Temp << (i * 8));
      }

      return Val;
   }


   @Override
   public BitInfo HasHaltInstFlag()
   {
      // 0xF91 is the same address read into buf[0] when decoding a halt.
      return new BitInfo(0xF91L, 0x80, 0x80);
   }


   @Override
   public boolean dataCaptureNeedsLongAck()
   {
      return true;
   }
}
