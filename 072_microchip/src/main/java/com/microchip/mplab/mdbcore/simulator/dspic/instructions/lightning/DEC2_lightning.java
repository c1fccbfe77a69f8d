/*
 * Keeps the inherited DEC2 execution unchanged and only reports the instruction type as TWO_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DEC2;

public class DEC2_lightning extends DEC2
{
  public DEC2_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }    
}
