/*
 * Keeps the inherited DECF2 execution unchanged and only reports the instruction type as
 * TWO_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.DECF2;

public class DECF2_lightning extends DECF2
{
  public DECF2_lightning(SimulatorDataStore DS)
  {
    super(DS);
  }
  @Override
  public InstructionType getInstructionType()
  {
    return InstructionType.TWO_CYCLE;
  }  
}
