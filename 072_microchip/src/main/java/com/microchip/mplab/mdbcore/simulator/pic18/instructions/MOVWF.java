/*
 * Copies WREG, read directly from data address 0xFE8, into the file register chosen by f and a,
 * unless that register is indirect. WREG is recorded as the trace source in every case.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MOVWF extends PIC18Instruction{
  protected final long ADDRESS_WREG = 0xFE8;
  public MOVWF(SimulatorDataStore DS){
   super(DS);
  }
  public void execute(DisAsm.Instruction instruction){
    int f = instruction.operands.get("f").intValue();
    Integer a = instruction.operands.get("a");
    long actualF = getActualAddress(f, a);
    dmSrcAddress    = ADDRESS_WREG;
    dmSrcData       = readFileMemWord(ADDRESS_WREG);
    if (!isIndirectRegister( actualF))
	    writeFileMemWord(actualF, readFileMemWord(ADDRESS_WREG));
  }
}
