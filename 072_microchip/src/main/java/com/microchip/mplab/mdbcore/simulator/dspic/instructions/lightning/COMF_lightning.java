/*
 * Keeps the inherited COMF execution unchanged and only reports the instruction type as TWO_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.COMF;

public class COMF_lightning extends COMF
{
  public COMF_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }
}
