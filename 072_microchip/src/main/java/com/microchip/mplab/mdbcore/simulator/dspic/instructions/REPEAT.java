/*
 * Starts a repeat loop whose count is the low 14 bits of the opcode, so at most 0x3FFF.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPEAT extends Instruction30xxxx {

	public REPEAT(SimulatorDataStore DS) {
		super(DS);
	}
	
	/**
	 * Holds the last count, which is overwritten on each execute.
	 */
	long m_count;
    @Override
    public void execute(DisAsm.Instruction instruction)
    {
      m_count = encoding[0]&0x3fff;
      pr.SetRepeat(m_count);
      pr.ClearRAW();
    }
  }
