/*
 * Supplies PIC18F answers to the family hooks of RIFamilyBase, mostly fixed flags and constants.
 * Two routines compute their results: one packs configuration bytes into 16-bit words, and the
 * other sets a trace option bit from the target instruction rate.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.Iterator;
import java.util.Map;

/** PIC18F Instruction Family Class.
 *
 ****************************************************************************/
public class PIC18F_Family extends RIFamilyBase {
  protected final static int EIGHTEEN_MIPS_TRACE_THRESHOLD = 2000000;


  @Override
  public short[] GetCfgDDSBits(Map<Long, Long> BitInfo, long CfgStartAddr, int Increment) {
    // Ten 16-bit words hold up to 20 configuration bytes, two per word; a slot with no matching
    // map entry stays zero.
    short[] RetArray = new short[10];      // Some devices have 20 configuration bytes
    Map.Entry pairs;
    int Addr;
    long Val;
    Iterator it = BitInfo.entrySet().iterator();

    while (it.hasNext()) {
      pairs = (Map.Entry) it.next();
      Addr = (int) (long) ((Long) pairs.getKey());
      // The key becomes an offset from CfgStartAddr in units of Increment; for example, start
      // 0x300000, Increment 1 and key 0x300003 give offset 3, which lands in the high byte of word
      // 1.
      Addr = (int) ((Addr - CfgStartAddr) / Increment);
      Val = (long) (Long) pairs.getValue();
      if ((Addr >= 0) && (Addr < 20)) {        // Some devices have 20 configuration bytes
        // An even offset sets the low byte of its word, and an odd offset ORs its value into the
        // high byte.
        if ((Addr % 2) == 0) {
          RetArray[Addr / 2] = (short) (int) Val;
        } else {
          RetArray[Addr / 2] |= (short) ((int) Val << 8);
        }

      }
    }

    return RetArray;
  }

  @Override
  public boolean NormalizeDebugRegsStartAddr() {
    return false;
  }

  @Override
  public int GetSoftwareBPInstruction(ITranslator translator, long Address, VATT vatt) {
    return 0xE0;
  }

  @Override
  public boolean IsEmulMemInFileRegisterSpace(RIDataInterface.ICDTypes Type) {
    return true;
  }

  @Override
  public boolean DisablePUTB4DbgPgm() {
    return true;
  }

  @Override
  public void SetTargetInstructionSpeed(TraceDescriptorData TraceDesc, int TargetSpeed) {
    // Only bit 3 of option 1 changes, and all other bits pass through. Speeds at or above
    // 2,000,000 set the bit, so the 10 MIPS default turns an option value of 0x05 into 0x0D.
    int Option1 = TraceDesc.GetOption(1);

    // Bit 3 of trace option 1 is the 18FMIPS bit, set depending on the target speed
    if (TargetSpeed < EIGHTEEN_MIPS_TRACE_THRESHOLD) {
      Option1 &= (~0x08);     // Clear the 18FMIPS bit 
    } else {
      Option1 |= 0x08;        // Set the 18FMIPS bit
    }

    TraceDesc.SetOption(1, Option1);
  }
  
  @Override
  public int GetDefaultTargetInstructionSpeed() {
    return 10000000;              // 10 MIPS
  }

  @Override
  public boolean MakeTestMemDCIDIAMem() {
    return true;
  }
  
}
