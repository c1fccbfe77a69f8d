/*
 * Adapts the generic family to AVR devices. The constructor reads the device's ATDF description
 * once, and GetProgramBoundary takes the flash page size from it. The class converts between word
 * addresses and byte addresses with a factor of 2. It turns fuse and lock-bit regions into
 * AVRConfigTransferInfo transfers and returns fixed flags for config programming and session
 * handling. canReplaceSwbp is the only mutable state: setCanReplaceSWBP writes it and
 * canReplaceSWBP reads it.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.AVRConfigTransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentTypeType;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

public class AVRFamily extends RI4Family {

  private final AvrToolsDeviceFileType atdf;
  private boolean canReplaceSwbp = true;
  public AVRFamily(String deviceName) throws RIExceptions {
    // DeviceInfoFactory.get yields an Optional, so a device with no readable ATDF fails
    // construction with an IllegalArgumentException whose message comes from Bundle.
    atdf = DeviceInfoFactory.get(deviceName)
            .orElseThrow(() -> new IllegalArgumentException(Bundle.Exception_FailedToReadATDFFileForDevice(deviceName)));
  }

  /**
   * Sets whether the software breakpoint opcode can be replaced.
   * 
   * @param can 
   */
  public void setCanReplaceSWBP(boolean can) {
    canReplaceSwbp = can;
  }
  
  /**
   * @return true if can replace sw brk opcode
   */
  @Override
  public boolean canReplaceSWBP() {
    return canReplaceSwbp;
  }  
  @Override
  public boolean PCIncrementsB4Instruction() {
    return false;
  }

  /**
   * Returns the page size of the program flash segment from the atdf.
   */
  @Override
  public int GetProgramBoundary(String DeviceName) {
    // Only the first device entry is scanned. The first FLASH segment in the PROG address space
    // named FLASH, PROGMEM or APP_SECTION wins. Integer.decode accepts hex, so a page size of
    // "0x80" gives 128.
    for (AddressSpaceType addressSpace : atdf.getDevices().getDevice().get(0).getAddressSpaces().getAddressSpace()) {
      if (addressSpace.getName().equals(AddressSpaceNameType.PROG)) {
        for (MemorySegmentType memSegment : addressSpace.getMemorySegment()) {
          if (memSegment.getType().equals(MemorySegmentTypeType.FLASH)
                  && (memSegment.getName().equals("FLASH") || memSegment.getName().equals("PROGMEM")
                  || memSegment.getName().equals("APP_SECTION"))) {
            return Integer.decode(memSegment.getPagesize());
          }
        }
      }
    }
    // No program flash segment defined in atdf
    return 0;
  }

  @Override
  public long getWordSize(long ignored) {
    return 1L;
  }

  @Override
  public long getAddrInc(long ignored) {
    return 1L;
  }

  @Override
  public long getStartAddr(long logicalStartAddr) {
    // Converts a word address to a byte address, so word 0x100 starts at byte 0x200.
    return logicalStartAddr * 2L;
  }

  @Override
  public long getEndAddr(long logicalEndAddr) {
    // The end includes the second byte of the last word, so word 0x100 ends at byte 0x201.
    return logicalEndAddr * 2L + 1L;
  }

  @Override
  public boolean riskyToProgramConfigs() {
    return true;
  }

  @Override
  public boolean programCfgsOnlyIfLoaded() {
    return true;
  }

  /**
   * This method is used to set FUSE and LOCK bits. Translate the buffer in memory into a TransferInfo.
   */
  @Override
  public ArrayList<TransferInfo> GetTransferModsForOp(MemRegionAndData MRAD, ConfigBitsCheckerInterface CfgChecker) {
    ArrayList<TransferInfo> TIs = new ArrayList<>();

    // Only config and lock-bit ranges are built here. Every other memory type is handled by the
    // parent.
    if (EnumSet.of(RI4DataInterface.RI4MemTypes.RI_CFG, RI4DataInterface.RI4MemTypes.RI_LOCK_BITS).contains(MRAD.range.Type)) {
      // set fuses and lock bits
      long start = MRAD.range.Start;
      long end = MRAD.range.End;

      byte[] buf = null;
      // The buffer is copied, so later changes to MRAD.Buffer do not reach the transfer. A null or
      // empty buffer leaves buf null.
      if (MRAD.Buffer != null && MRAD.Buffer.length > 0) {
        buf = Arrays.copyOf(MRAD.Buffer, MRAD.Buffer.length);
      }

      RI4DataInterface.RI4MemTypes rType = MRAD.range.Type;
      // Inside this branch the type is RI_CFG or RI_LOCK_BITS. RI_CFG becomes a FUSE transfer and
      // RI_LOCK_BITS a LOCK transfer, both with the same start, end and buffer.
      if (rType != null && !rType.equals(RI4DataInterface.RI4MemTypes.RI_CFG)) {
        if (rType.equals(RI4DataInterface.RI4MemTypes.RI_LOCK_BITS)) {
          AVRConfigTransferInfo avrTI = new AVRConfigTransferInfo(start, end, MemoryTypes.Type.Cfg, AVRConfigTransferInfo.ConfigBitType.LOCK, buf);
          TIs.add(avrTI);
        }
      } else {
        AVRConfigTransferInfo avrTI = new AVRConfigTransferInfo(start, end, MemoryTypes.Type.Cfg, AVRConfigTransferInfo.ConfigBitType.FUSE, buf);
        TIs.add(avrTI);
      }

    } else {
      TIs = super.GetTransferModsForOp(MRAD, CfgChecker);
    }

    return TIs;
  }

  @Override
  public boolean doNotProgramConfigInitValues(boolean preserveConfigInitVals) {
    return true;
  }

  @Override
  public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT logicalVATT, SwbpInfo swbpInfo) throws RIExceptions {
    // The same fixed opcode is returned whatever the address or translator.
    return 0x9598;
  }

  @Override
  public Pair<Long, Long> instToByteAddrIfNeeded(Pair<Long, Long> ranges) {
    long bytesPerAddress = (long) 2;
    // Turns an instruction range into a byte range covering both bytes of the last word, so (0x10,
    // 0x1F) becomes (0x20, 0x3F).
    return (new Pair<>(ranges.first * bytesPerAddress, ranges.second * bytesPerAddress + 1));
  }

  @Override
  public Pair<Long, Long> byteToInstAddrIfNeeded(Pair<Long, Long> ranges) {
    long bytesPerAddress = (long) 2;
    // Integer division maps bytes back to words, so (0x20, 0x3F) becomes (0x10, 0x1F), and an odd
    // start rounds down.
    return (new Pair<>(ranges.first / bytesPerAddress, ranges.second / bytesPerAddress));
  }

  @Override
  public long adjustStartAddr(RI4DataInterface.RI4MemTypes Type, long startAddress, boolean byteAddressing) {
    // Only program memory is adjusted. With byteAddressing the address is doubled. Without it the
    // address must be even: 0x200 becomes 0x100, while 0x201 throws IndexOutOfBoundsException.
    if (Type.equals(RI4DataInterface.RI4MemTypes.RI_PGM)) {
      long bytesPerAddress = (long) 2;
      if (byteAddressing) {
        startAddress = startAddress * bytesPerAddress;
      } else {
        if ((startAddress % bytesPerAddress) != 0) {
          throw new IndexOutOfBoundsException("Address is word aligned. Expected byte aligned.");
        }
        startAddress = startAddress / bytesPerAddress;
      }
    }
    return startAddress;
  }  
  
  @Override  
  public boolean endDebugSessionOnHalt() {
    return true;
  }

  @Override  
  public boolean avoidVPPToggle(String communicationInterface) {
    return true;
  }  
}
