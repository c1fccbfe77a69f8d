/*
 * Picks the software breakpoint opcode, its length and its mask for ARM cores by deciding, per
 * address, whether 16-bit or 32-bit instructions are in use there. GetInstructionMode makes that
 * decision, and each of the three breakpoint methods calls it before choosing a value. The program
 * boundary is fixed at 4.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.interfaces.GenericSubProgramInfo;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

public class ARMMPUFamily extends RI4ARM32BitFamily {
  public ARMMPUFamily() throws RIExceptions {
    super();
  }

  @Override
  public String GetCustomPgmMemRegion(boolean bRAM) {
    return null;
  }

  /**
   * Starts in 32-bit mode and switches to 16-bit when the translator reports 16-bit instructions
   * for the subprogram, or when bit 1 of the address is set (0x1002 & 2 == 2). Any exception
   * during the lookup leaves 32-bit mode.
   */
  protected RI4PIC32MXFamily.InstructionMode GetInstructionMode(long Address, ITranslator Translator, VATT logicalVATT) {
    RI4PIC32MXFamily.InstructionMode mode = RI4PIC32MXFamily.InstructionMode.ThirtyTwo;

    try {
      GenericSubProgramInfo subPgmInfo = Translator.getSubProgramInfo(Address, false);
      if (subPgmInfo.has16bitInstructions()) {
        mode = RI4PIC32MXFamily.InstructionMode.Sixteen;
      } else if ((Address & 2) == 2) {
        mode = RI4PIC32MXFamily.InstructionMode.Sixteen;
      }
    } catch (Exception e) {
      //ignore
    }
    
    return mode;
  }

  @Override
  public long GetSoftwareBPInstruction(ITranslator translator, long Address, VATT logicalVATT, SwbpInfo swbpInfo) throws RIExceptions {
    // In 16-bit mode the parent's opcode is used. Otherwise a fixed 32-bit opcode is returned.
    if (GetInstructionMode(Address, translator, logicalVATT).equals(RI4PIC32MXFamily.InstructionMode.Sixteen)) {
      return super.GetSoftwareBPInstruction(translator, Address, logicalVATT, swbpInfo);
    }
    
    return 0xE1200070L;
  }

  @Override
  public int GetSoftwareBPInstructionLength(ITranslator translator, long Address, int BPIBytes) {
    if (GetInstructionMode(Address, translator, null).equals(RI4PIC32MXFamily.InstructionMode.Sixteen)) {
      return 2;
    }
    
    return BPIBytes;
  }

  @Override
  public long GetSoftwareBPInstructionMask(ITranslator translator, long Address, int BPIMask) {
    if (GetInstructionMode(Address, translator, null).equals(RI4PIC32MXFamily.InstructionMode.Sixteen)) {
      // A 16-bit breakpoint gets a 16-bit mask, and a 32-bit one gets a mask over the upper
      // halfword.
      return 0xFF00;
    }
    
    return 0xFFFF0000L;
  }

  @Override
  public int GetProgramBoundary(String DeviceName) {
    return 4;
  }  
}
