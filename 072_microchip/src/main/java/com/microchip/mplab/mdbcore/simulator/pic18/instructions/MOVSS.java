/*
 * When getIsEGG is true, copies the byte at FSR2 plus zs to FSR2 plus zd, reading FSR2 from 0xFDA
 * and 0xFD9; otherwise it returns at once.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class MOVSS extends PIC18Instruction{

  public MOVSS(SimulatorDataStore DS){
   super(DS);
  }

  public void execute(DisAsm.Instruction instruction){
    if(!processor.getIsEGG())
      return;
    long FSR2H = readFileMemWord( 0xFDA);
    long FSR2L = readFileMemWord( 0xFD9);
    long base = (FSR2H << 8) | (FSR2L);
    long zd = base + instruction.operands.get("zd").intValue();
    long zs = base + instruction.operands.get("zs").intValue();

    long zsData = 0;
    // Addresses beyond the data space are reduced to their low byte
    while (zs > 0xFFF)
        zs = zs & 0xFF;
    // Example: 0x1005 has become 0x05 by now; one mask always brings the value below 0x100, so
    // each loop runs at most once.
    zsData = readFileMemWord( zs);

    while (zd > 0xFFF)
        zd = zd & 0xFF;

    dmSrcAddress    = zs;
    dmSrcData       = zsData;

    // The copy is skipped for an indirect source or a PC/stack destination, but the trace source
    // is recorded either way.
    if ( !isIndirectRegister( zs) && !isPCorStackRegister( zd))
      writeFileMemWord( zd, zsData);

    progCounter.setPC(progCounter.getNextPC());
    processor.requestExtraCycles(1);
  }
}
