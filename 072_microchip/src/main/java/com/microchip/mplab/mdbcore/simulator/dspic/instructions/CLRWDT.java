/*
 * Simulates a watchdog clear. Nothing is decoded: it only clears the RAW state and notifies
 * observers with a WATCHDOG_TIMER_CLEARED event that carries no payload.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CLRWDT extends Instruction30xxxx
{

  public CLRWDT(SimulatorDataStore DS)
  {
    super(DS);
  }

  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    pr.ClearRAW();
    pr.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_CLEARED, null);
  }

}
