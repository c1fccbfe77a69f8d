/*
 * Compares an operand with zero. The literal is forced to 0 before the load, so SubtractNB works
 * against that zero literal and leaves only status effects.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CP0 extends Instruction30xxxx
{
	
  public CP0(SimulatorDataStore DS)
  {
    super(DS);
  }
	
  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    DecodeCmp(encoding[0]);
    SetLiteral(0L);
    pr.GenerateWSrcAddress(this);
    pr.LoadAluWL(this);
    pr.GetAluPtr().SubtractNB();
    pr.ClearRAW();
  }

}
