package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.TargetMemoryTransferMgr;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.open.util.binaryconversion.Converters;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;

/**
 * Shared base for the tool's debug operations. It routes memory reads and writes through Commands
 * and converts between device addresses and region offsets using RIDataBase.
 */
public class RIDbgToolBase extends Observable
    implements
    ControlPointObserver,
    ControlPointStoreObserver,
    DeviceTriggerObserver,
    ME2TraceTestPatternProviderInterface {

  protected RIDbgToolCommandInterface Commands;
  private RIResourceAssemblerInterface ResAssembler;
  
  protected RIDataInterface RIDataBase = null;
  protected RIFamilyBaseInterface DeviceFamily = null;
  protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
  protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
  protected RIMessagesInterface BaseMessages;
  protected Converters Con;
  /**
   * When this is null, stack snapshot reads are skipped.
   */
  PhysicalMemory StackMemory = null;
  /**
   * ReadRemapData uses this to gather the read data after a successful remapped read.
   */
  TargetMemoryTransferMgr Remapper = null;
  protected boolean ProductionProgrammer = false;

  protected boolean ReadStackMem(long StartAddress, long NumBytes, byte[] Data) {
    BaseMessages.GetRILogger().finer(EnterFunc + "UpdateStack()");
    boolean RetVal = false;
    int Addr = 0;
    int Pos = 0;
    try {
      // Without stack snapshot support or a StackMemory, nothing is read and false is returned.
      if (ResAssembler.SupportsStackSnapshot() && (StackMemory != null)) {
        RIVer FWVer = RIDataBase.GetCurrentFirmwareVersions().JamVer;
        RIVer SSSVer = RIDataBase.GetStackSnapshotFWVersion();
        String NotSupported = BaseMessages.GetString("FW_DOESNT_SUPPORT_STACKSNAPSHOT"); // NOI18N
        // Masking each version field with 0xFF keeps the formatted values in the range 0 to 255.
        NotSupported = String.format(NotSupported, SSSVer.Major & 0xFF, SSSVer.Minor & 0xFF, SSSVer.Rev & 0xFF);
        // The snapshot command is refused when the firmware version required for stack snapshots
        // is newer than the running firmware version.
        if (SSSVer.IsNewer(FWVer)) {
          BaseMessages.OutputErrorMessage(NotSupported, true);
          return false;
        }
        int MemSize = StackMemory.GetMemoryModel().WordSize();
        MEStackSnapshotData MSD = new MEStackSnapshotData(ResAssembler.GetStackLevels());
        // Only a return value of 1 counts as success. Any other value leaves RetVal false without
        // a message.
        if (Commands.GetStackSnapShot(MSD) == 1) {
          ArrayList<Integer> Levels = (ArrayList<Integer>) MSD.GetStackLevels();
          // Each stack level takes MemSize bytes of Data starting at Pos. For example, 8 levels
          // with a 2-byte word need 16 bytes. If Data is too short, System.arraycopy throws, and
          // that is reported as FAILED_WRITING_STACK_MEM.
          for (int Level : Levels) {
            try {
              switch (MemSize) {
                case 2:
                  // The cast to short keeps only the low 16 bits of the level before its byte
                  // order is flipped.
                  System.arraycopy(Con.ShortToBuf(Con.ShortFlipEndian((short) Level)), 0, Data, Pos, 2);
                  break;
                case 4:
                  System.arraycopy(Con.IntToBuf(Con.IntFlipEndian(Level)), 0, Data, Pos, 4);
                  break;
              }
              // Pos advances even for word sizes other than 2 or 4, and those bytes of Data are
              // left unchanged.
              Pos += MemSize;
            } catch (Exception Ex) {
              String Failure = BaseMessages.GetString("FAILED_WRITING_STACK_MEM"); // NOI18N
              if ((Failure != null) && (!Failure.isEmpty())) {
                throw new RIExceptions(String.format(Failure, Addr), RIExceptions.Type.MINOR);
              } else {
                throw new RIExceptions();
              }
            }
          }
          RetVal = true;
        }
      }
    } catch (RIExceptions RIEx) {
      RetVal = false;
      OutputMessage(RIEx);
    }
    BaseMessages.GetRILogger().finer(ExitFunc + "UpdateStack()");
    return RetVal;
  }

  protected boolean WriteRemapData(Class OriginalMemType, MemoryTransfer[] Transfers) throws RIExceptions {
    BaseMessages.GetRILogger().finer(EnterFunc + "WriteRemapData(Class, MemoryTransfer[])");
    boolean RetVal = false;
    Class NewMemType = null;
    // A failed write ends only the address loop of the current transfer, and later transfers still
    // run. RetVal therefore reflects the last write attempted, and an empty Transfers array
    // returns false.
    for (MemoryTransfer MT : Transfers) {
      // Transfer types not listed in the switch keep the memory type chosen for the previous
      // transfer, so NewMemType carries over across iterations. If the first transfer has such a
      // type, NewMemType is still null and that transfer writes nothing. For type 4, an original
      // type other than FileRegisters or NMMR also keeps the previous choice.
      int RemapType = MT.GetUserType();
      // Pick the memory type the transfer is remapped to; other remap types keep the previous one
      switch (RemapType) {
        case 0:
        case 2:
          NewMemType = OriginalMemType;
          break;
        case 4:
          if (OriginalMemType == FileRegisters.class) {
            SelectShadowedState(false);
            NewMemType = OriginalMemType;
          }
          else if (OriginalMemType == NMMR.class) {
            SelectShadowedState(true);
            NewMemType = FileRegisters.class;
          }
          break;
        case 8:
          NewMemType = EmulationMemory.class;
          break;
      }

      if (NewMemType == FileRegisters.class) {
        // Every address in a transfer is written with the same whole data buffer.
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = SelectShadowedState(false);
          if (RetVal) {
            RetVal = WriteFileMem(Addr, Buf.length, Buf);
          }
          if (!RetVal) {
            break;
          }
        }
      }
      else if (NewMemType == PeripheralMemory.class) {
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = WritePeripheralMem(Addr, Buf.length, Buf);
          if (!RetVal) {
            break;
          }
        }
      }
      else if (NewMemType == NMMR.class) {
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = WriteNMMRMem(Addr, Buf.length, Buf);
          if (!RetVal) {
            break;
          }
        }
      }
      else if (NewMemType == EmulationMemory.class) {
        for (long Addr : MT.GetTransferAddrs()) {
          byte[] Buf = MT.GetData();
          RetVal = WriteEmulMem(Addr, Buf.length, Buf);
          if (!RetVal) {
            break;
          }
        }
      }
    }
    BaseMessages.GetRILogger().finer(ExitFunc + "WriteRemapData(Class, MemoryTransfer[])");
    return RetVal;
  }

  protected boolean ReadRemapData(Class OriginalMemType, MemoryTransfer[] Transfers, byte[] Data)
      throws RIExceptions {
    BaseMessages.GetRILogger().finer(EnterFunc + "ReadRemapData(Class, MemoryTransfer[])");
    boolean RetVal = false;
    Class NewMemType = null;
    int NumBytes = 0;
    TransferLoop:
    for (MemoryTransfer MT : Transfers) {
      // Reads pass through types 0 and 1, while writes pass through types 0 and 2. Unlisted types
      // keep the memory type chosen for the previous transfer.
      int RemapType = MT.GetUserType();
      // Pick the memory type the transfer is remapped to; other remap types keep the previous one
      switch (RemapType) {
        case 0:
        case 1:
          NewMemType = OriginalMemType;
          break;
        case 4:
          if (OriginalMemType == FileRegisters.class) {
            SelectShadowedState(false);
            NewMemType = OriginalMemType;
          }
          else if (OriginalMemType == NMMR.class) {
            SelectShadowedState(true);
            NewMemType = FileRegisters.class;
          }
          break;
        case 8:
          NewMemType = EmulationMemory.class;
          break;
        // Type 7 reads the program counter and stores only its low byte in Buf[0]. If GetPC
        // returns 0 or less, every remaining transfer is abandoned.
        case 7:
          // Program counter read: its low byte goes into the transfer's buffer
          LongVal PC = new LongVal();
          if ((Commands.GetPC(PC) > 0)) {
            RetVal = true;
            int ReturnPC = (int) PC.GetValue();
            byte[] Buf = MT.GetData();
            NumBytes += Buf.length;
            if ((Buf != null) && (Buf.length > 0)) {
              Buf[0] = (byte) (ReturnPC);
            }
          }
          else {
            break TransferLoop;
          }
          break;
      }

      // Type 7 already filled its buffer above, so no memory read is done for it.
      if (RemapType != 7) {
        if (NewMemType == FileRegisters.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            NumBytes += Buf.length;
            RetVal = ReadFileMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
        else if (NewMemType == PeripheralMemory.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            NumBytes += Buf.length;
            RetVal = ReadPeripheralMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
        else if (NewMemType == NMMR.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            NumBytes += Buf.length;
            RetVal = ReadNMMRMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
        else if (NewMemType == EmulationMemory.class) {
          for (long Addr : MT.GetTransferAddrs()) {
            byte[] Buf = MT.GetData();
            NumBytes += Buf.length;
            RetVal = ReadEmulMem(Addr, Buf.length, Buf);
            if (!RetVal) {
              break;
            }
          }
        }
      }
    }
    // NumBytes adds up the buffer length once per address read. For example, two addresses with
    // 4-byte buffers give 8, and a 6-byte Data array clamps the copy to 6. Remapper must be set
    // whenever this copy runs.
    if (RetVal) { // If the read succeeded, copy the remapped read data into the caller's buffer
      if (NumBytes > Data.length) {
        NumBytes = Data.length;
      }
      System.arraycopy(Remapper.GetReadData(Transfers), 0, Data, 0, NumBytes);
    }
    BaseMessages.GetRILogger().finer(ExitFunc + "ReadRemapData(Class, MemoryTransfer[])");
    return RetVal;
  }
  /** @param StartAddress The starting address to write Boot Flash 2 memory data to.
   * @param EndAddress The ending address to write Boot Flash 2 memory data to. */
  protected boolean WriteBtFlash2Mem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    // The device address is turned into an offset from the start of the region before it is sent.
    // For example, a region starting at 0x1000 and a StartAddress of 0x1010 give offset 0x10.
    if (Buf != null) {
      // Only when not acting as a production programmer is the buffer passed through
      // MakeDbgVectorBlank, using RI_BTCFG's blank value. A production image is written exactly as
      // stored.
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      // A null buffer from GetMemoryContent means nothing is written, and the method returns
      // false.
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2);
      RetVal = Commands.WriteBtFlash2Mem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Boot Flash 1 memory data to.
   * @param EndAddress The ending address to write Boot Flash 1 memory data to. */
  protected boolean WriteBtFlash1Mem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    if (Buf != null) {
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1);
      RetVal = Commands.WriteBtFlash1Mem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Upper Alias Boot memory data to.
   * @param EndAddress The ending address to write Upper Alias Boot memory data to. */
  protected boolean WriteUpperAliasBtMem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    if (Buf != null) {
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
      RetVal = Commands.WriteUpperAliasBtMem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /**
   * The address arguments are not used. One byte, the low 8 bits of the device header's
   * device-select value, is always written at boot-configuration offset 0.
   */
  protected boolean WriteDevSelMem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteDevSelMem(long, long)");
    byte[] Buf = new byte[1];
    Buf[0] = (byte) RIDataBase.GetDDS().GetDevHdrDevSelVal();
    boolean RetVal = Commands.WriteBtCfgMem(0, Buf.length, Buf);
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteDevSelMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Boot Configuration memory data to.
   * @param EndAddress The ending address to write Boot Configuration memory data to. */
  protected boolean WriteBtCfgMem(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtCfgMem(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, StartAddress, EndAddress);
    if (Buf != null) {
      if (ProductionProgrammer == false) {
        DeviceFamily.MakeDbgVectorBlank(StartAddress, Buf.length, Buf, (int) RIDataBase.GetMemDataBlankVal(RIDataInterface.MemTypes.RI_BTCFG));
      }
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG);
      RetVal = Commands.WriteBtCfgMem(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Lower Alias Boot memory data to.
   * @param EndAddress The ending address to write Lower Alias Boot memory data to.
   * @return True/false depending on whether or not the Lower Alias Last Page memory is written to correctly. */
  protected boolean WriteLowerAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteLowerAliasLastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP, StartAddress, EndAddress);
    // Unlike the boot configuration writes, last-page writes send the buffer unchanged, with no
    // debug-vector blanking.
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP);
      RetVal = Commands.WriteLowerAliasLastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteLowerAliasLastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Upper Alias Boot memory data to.
   * @param EndAddress The ending address to write Upper Alias Boot memory data to.
   * @return True/false depending on whether or not the Upper Alias Last Page memory is written to correctly. */
  protected boolean WriteUpperAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteLowerAliasLastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP, StartAddress, EndAddress);
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS);
      RetVal = Commands.WriteUpperAliasLastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteLowerAliasLastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Last Page Boot1 memory data to.
   * @param EndAddress The ending address to write Last Page Boot1 memory data to.
   * @return True/false depending on whether or not the Boot1 Last Page memory is written to correctly. */
  protected boolean WriteBoot1LastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBoot1LastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP, StartAddress, EndAddress);
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP);
      RetVal = Commands.WriteBoot1LastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBoot1LastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to write Last Page Boot2 memory data to.
   * @param EndAddress The ending address to write Last Page Boot2 memory data to.
   * @return True/false depending on whether or not the Boot2 Last Page memory is written to correctly. */
  protected boolean WriteBoot2LastPage(long StartAddress, long EndAddress) throws RIExceptions {
    BaseMessages.GetRILogger().fine(EnterFunc + "WriteBoot2LastPage(long, long)");
    boolean RetVal = false;
    byte[] Buf = null;
    Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP, StartAddress, EndAddress);
    if (Buf != null) {
      long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP);
      RetVal = Commands.WriteBoot2LastPage(StartAddr, Buf.length, Buf);
    }
    else {
      RetVal = false;
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "WriteBoot2LastPage(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to begin reading Boot Flash Configuration memory data from.
   * @param EndAddress The ending address to begin reading Boot Flash Configuration memory data from.
   * @return True/false depending on whether or not the Boot Flash Configuration memory is read correctly. */
  protected boolean ReadBtCfgMem(long StartAddress, long EndAddress) throws RIExceptions {
    boolean RetVal = false;
    BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
    long StartAddr = StartAddress;
    // StartAddress is used here as an offset within the region. The region start is added back
    // only when the result is stored. Size is the inclusive address count times bytes per address,
    // so addresses 0 to 3 at 4 bytes each read 16 bytes.
    long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG);
    // The byte count is cast to int, so the range must fit in an int-sized array.
    byte[] Buf = new byte[(int) NumBytes];
    RetVal = Commands.ReadBtCfgMem(StartAddr, NumBytes, Buf);
    // The memory content is updated only after a successful read, so a failed read leaves the
    // stored data unchanged.
    if (RetVal) {
      SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BTCFG) + StartAddr,
                       NumBytes, Buf, true);
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
    return RetVal;
  }

  /** @param StartAddress The starting address to begin reading Lower Boot Alias Last Page memory data from.
   * @param EndAddress The ending address to begin reading Lower Boot Alias Last Page memory data from.
   * @return True/false depending on whether or not the Lower Boot Alias Last Page memory is read correctly. */
  protected boolean ReadLowerBootAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {
    boolean RetVal = false;
    BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
    long StartAddr = StartAddress;
    // Same inclusive size rule as ReadBtCfgMem. The result is stored under the lower boot alias
    // last-page region start plus the offset.
    long NumBytes = (EndAddress - StartAddress + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG);
    byte[] Buf = new byte[(int) NumBytes];
    RetVal = Commands.ReadLowerBootAliasLastPage(StartAddr, NumBytes, Buf);
    if (RetVal) {
      SetMemoryContent(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP, RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_LOWERBOOT_ALIAS_LP) +
                       StartAddr, NumBytes, Buf, true);
    }
    BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
    return RetVal;
  }

}
