/*
 * Simulates a signed multiply: it decodes the operands, loads the ALU, multiplies and writes a
 * two-word result.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULS extends Instruction30xxxx{
  public MULS(SimulatorDataStore DS) {
    super(DS);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) { 
    DecodeMul(encoding[0]);

    // Indexed source modes load directly; all other modes must first generate the W source
    // address.
    switch(GetSrcMode()){
      case AM_INDEXN:
      case AM_INDEXP:
        pr.LoadAluRLS(this);
        break;

      default:
        pr.GenerateWSrcAddress(this);
        pr.LoadAluRWS(this);
        break;
    }
 
    pr.GetAluPtr().MultiplyIntSS();
    pr.UnLoadAluD(this);

    pr.SetDstEADirect(GetDestRegLoc()); 
    // The result spans two words, e.g. destination 0x0004 also records 0x0006.
    pr.AddDstEADirect(GetDestRegLoc() + 2);     
  }
}
