package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.RIDataInterface.MemTypes;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.Arrays;

// Routines that read and write configuration, boot and calibration memory through the tool's command layer.
public class RIDbgToolBase extends Observable
    implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface
{
   protected RIDbgToolCommandInterface Commands;

   protected RIDataInterface RIDataBase = null;
   protected RIFamilyBaseInterface DeviceFamily = null;
   protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
   protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
   protected RIMessagesInterface BaseMessages;
   protected Converters Con;
   protected boolean ProductionProgrammer = false;
   protected String SerialNumStr = "";

//===========================================================================
//  Device Control Methods
//===========================================================================

   //{{{WriteBtFlash2CfgMem
   //-----------------------
   protected boolean WriteBtFlash2CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash2CfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      // Buf holds the image's configuration bytes for this range; if there are none, nothing is
      // sent and false is returned.
      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // The tool command takes an offset from the start of boot flash 2 configuration memory,
         // so the region base is subtracted. For example, a base of 0x1000 and a StartAddress of
         // 0x1004 give offset 4.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG);

         if (Continue) {
            // Production programming sends the bytes as they are. Otherwise the family gets a
            // chance to adjust them first, and because its return value is discarded, any
            // adjustment must be made in Buf itself.
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteBtFlash2CfgMem(StartAddr, Buf.length , Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash2CfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteBtFlash1AltCfgMem
   //-----------------------
   protected boolean WriteBtFlash1AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash1AltCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // Converts to an offset from the boot flash 1 alternate configuration base, as the
         // command expects.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteBtFlash1AltCfgMem(StartAddr, Buf.length , Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash1AltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteBtFlash1CfgMem
   //-----------------------
   protected boolean WriteBtFlash1CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash1CfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // Converts to an offset from the boot flash 1 configuration base, as the command expects.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG);

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteBtFlash1CfgMem(StartAddr, Buf.length , Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash1CfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   
   //{{{WriteLowerAliasAltCfgMem
   //------------------------
   protected boolean WriteLowerAliasAltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteLowerAliasAltCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // Converts to an offset from the lower boot alternate configuration base, as the command
         // expects.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteLowerAliasAltCfgMem(StartAddr, Buf.length, Buf);
         }
      }
      
      BaseMessages.GetRILogger().fine(ExitFunc + "WriteLowerAliasAltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteFBootMem
   //-----------------------
   protected boolean WriteFBootMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteFBootMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;

      // Unlike the configuration writers, this takes RI_FBOOT content and skips the family check
      // and adjustment steps.
      Buf = GetMemoryContent(MemTypes.RI_FBOOT, StartAddress, EndAddress);
      if (Buf != null) {
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT);

         RetVal = Commands.WriteFBootMem(StartAddr, Buf.length , Buf);
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteFBootMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteCfgMem
   //-----------------------
   protected boolean WriteCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG);

         // Only non-production writes are checked. A result of 0 means no objection.
         if (!ProductionProgrammer)
            CheckVal = DeviceFamily.CheckConfigValues(Buf, CheckMsg, RIDataBase.GetDeviceName(), BaseMessages.GetBundle());
         // Only 2 can stop the write, and only when the dialog answer is nonzero; RetVal then
         // stays false. Any other nonzero result leaves Continue set, so the write still runs and
         // its result replaces the true set below.
         if (CheckVal != 0) {
            switch (CheckVal) {
            case 2:
               // conflicting configuration values: the user decides whether to write anyway
               if (BaseMessages.RaiseDialog(12, "", "CFG_CONFLICT", CheckMsg[0]) != 0)
                  Continue = false;
               break;
            default:
               RetVal = true;
               break;
            }
         }

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{WriteCfgMem2
   //----------------
   protected boolean WriteCfgMem2(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "WriteCfgMem(long, long)");
      boolean RetVal = false;
      byte[] Buf = null;
      short CheckVal = 0;
      String[] CheckMsg = new String[1];
      boolean Continue = true;

      Buf = GetMemoryContent(MemTypes.RI_CFG, StartAddress, EndAddress);
      if (Buf != null) {
         // The offset is taken from the RI_CFG2 base, but the bytes still come from the RI_CFG
         // image.
         long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG2);

         if (!ProductionProgrammer)
            CheckVal = DeviceFamily.CheckConfigValues(Buf, CheckMsg, RIDataBase.GetDeviceName(), BaseMessages.GetBundle());
         if (CheckVal != 0) {
            switch (CheckVal) {
            case 2:
               // conflicting configuration values: the user decides whether to write anyway
               if (BaseMessages.RaiseDialog(12, "", "CFG_CONFLICT", CheckMsg[0]) != 0)
                  Continue = false;
               break;
            default:
               RetVal = true;
               break;
            }
         }

         if (Continue) {
            if (!ProductionProgrammer)
               DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
            RetVal = Commands.WriteCfgMem(StartAddr, Buf.length, Buf);
         }
      }

      BaseMessages.GetRILogger().fine(ExitFunc + "WriteCfgMem(long, long)");
      return RetVal;
   }
   //}}}

   //{{{ReadCalMem
   //---------------
   protected void ReadCalMem(long StartAddress, long EndAddress) throws RIExceptions
   {
      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCalMem(long, long)");

      // The byte count is the inclusive address span times bytes per address. For example,
      // addresses 0 to 7 at 2 bytes each give 16 bytes.
      int NumBytes = (int) ((EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CAL));
      int DevSN0, DevSN1;
      byte[] Buf = new byte[NumBytes];

      // The serial number is decoded only after a successful read, and only for devices with
      // serial number memory.
      if (Commands.ReadCalMem(StartAddress, NumBytes, Buf))
         if (RIDataBase.HasSerialNumberMem()) {
            // The first 8 bytes hold two 4-byte words, each byte-flipped before formatting.
            // Arrays.copyOfRange pads with zeros when Buf is shorter than 8 bytes.
            DevSN0 = Con.IntFlipEndian(Con.BufToInt(Buf));
            DevSN1 = Con.IntFlipEndian(Con.BufToInt(Arrays.copyOfRange(Buf, 4, 8)));
            // The text is kept in SerialNumStr for later use as well as being output now.
            SerialNumStr = String.format(BaseMessages.GetString("SERIAL_NUM"), DevSN0, DevSN1);
            BaseMessages.OutputMessage(String.format(BaseMessages.GetString("SERIAL_NUM"), DevSN0, DevSN1), false);
         }

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCalMem(long, long)");
   }
   //}}}

   //{{{ReadFBootMem
   //----------------
   protected boolean ReadFBootMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;
      BaseMessages.GetRILogger().fine(EnterFunc + "ReadFBootMem(long, long)");

      long StartAddr = StartAddress;
      // The count is the inclusive address span times RI_FBOOT bytes per address.
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_FBOOT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadFBootMem(StartAddr, NumBytes, Buf);
      if (RetVal)
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_FBOOT) + StartAddr, NumBytes, Buf, true);

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadFBootMem(long, long)");
      return RetVal;
   }
   //}}}
   
   protected boolean ReadFBootMem(long StartAddress, long EndAddress, byte[] Buf) throws RIExceptions
   {
       boolean RetVal = false;
      BaseMessages.GetRILogger().fine(EnterFunc + "ReadFBootMem(long, long)");

      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_FBOOT);

      RetVal = Commands.ReadFBootMem(StartAddr, NumBytes, Buf);

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadFBootMem(long, long)");
      return RetVal;
   }
   
   //{{{ReadCfgMem
   //---------------
   protected boolean ReadCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG);
      boolean UnPack = false;
      // Families that unpack configuration reads receive them in program memory layout, so the
      // byte count comes from the program memory rules instead.
      if (UnPack = DeviceFamily.UnpackConfigReads(RIDataBase.GetMemDataBytesPerWord(MemTypes.RI_CFG)))
         NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM));
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) {
         if (UnPack)
            Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
         // Stored at the RI_CFG base plus the offset, the inverse of the write path.
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG) + StartAddr, Buf.length, Buf, true);
      }
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   
   //{{{ReadCfgMem2
   //---------------
   protected boolean ReadCfgMem2(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG);
      boolean UnPack = false;
      // Same unpacking rule as ReadCfgMem. Only the storage base below differs.
      if (UnPack = DeviceFamily.UnpackConfigReads(RIDataBase.GetMemDataBytesPerWord(MemTypes.RI_CFG)))
         NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_PGM));
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) {
         if (UnPack)
            Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
         // Stored relative to the RI_CFG2 base, but still into the RI_CFG image.
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_CFG2) + StartAddr, Buf.length, Buf, true);
      }
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{ReadLowerBootAltCfgMem
   //--------------------------
   protected boolean ReadLowerBootAltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadLowerBootAltCfgMem(long, long)");
      long StartAddr = StartAddress;
      // The count uses the lower boot alternate configuration bytes per address.
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_LOWERBOOT_CFG_ALT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadLowerBootAltCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal)
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_LOWERBOOT_CFG_ALT) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadLowerBootAltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{ReadBoot1CfgMem
   //---------------
   protected boolean ReadBoot1CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot1CfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot1CfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot1CfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   
   //{{{ReadBoot1AltCfgMem
   //---------------
   protected boolean ReadBoot1AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot1AltCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot1AltCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH1_CFG_ALT) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot1AltCfgMem(long, long)");
      return RetVal;
   }
   //}}}
   
   //{{{ReadBoot2CfgMem
   //---------------
   protected boolean ReadBoot2CfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot2CfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot2CfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot2CfgMem(long, long)");
      return RetVal;
   }
   //}}}

   
   //{{{ReadBoot2AltCfgMem
   //---------------
   protected boolean ReadBoot2AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadBoot2AltCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT);
      byte[] Buf = new byte[(int) NumBytes];

      RetVal = Commands.ReadBoot2AltCfgMem(StartAddr, NumBytes, Buf);
      if (RetVal) 
         SetMemoryContent(MemTypes.RI_CFG, RIDataBase.GetMemDataStartAddr(MemTypes.RI_BOOTFLASH2_CFG_ALT) + StartAddr, NumBytes, Buf, true);
      
      BaseMessages.GetRILogger().fine(ExitFunc + "ReadBoot2AltCfgMem(long, long)");
      return RetVal;
   }
   
   /**
    * Reads into a buffer the caller supplies, without unpacking and without updating the memory
    * image. Buf must hold the inclusive span times RI_CFG bytes per address.
    */
   protected boolean ReadCfgMem(long StartAddress, long EndAddress, byte[] Buf) throws RIExceptions
   {
       boolean RetVal = false;

      BaseMessages.GetRILogger().fine(EnterFunc + "ReadCfgMem(long, long)");
      long StartAddr = StartAddress;
      long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(MemTypes.RI_CFG);

      RetVal = Commands.ReadCfgMem(StartAddr, NumBytes, Buf);

      BaseMessages.GetRILogger().fine(ExitFunc + "ReadCfgMem(long, long)");
      return RetVal;
    }
   //}}}
}
