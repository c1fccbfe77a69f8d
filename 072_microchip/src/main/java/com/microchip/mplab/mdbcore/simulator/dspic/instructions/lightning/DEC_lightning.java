/*
 * Keeps the inherited DEC execution unchanged and only reports the instruction type as TWO_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DEC;

public class DEC_lightning extends DEC
{
  public DEC_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }
  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }    
}
