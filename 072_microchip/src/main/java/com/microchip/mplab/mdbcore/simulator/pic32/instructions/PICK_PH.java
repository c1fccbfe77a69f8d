/*
 * Supplies the Compute step of a DSP instruction on registers rs and rt, returning DSP.PICK_PH of
 * the two values to its base class in one cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PICK_PH extends DSP_OP_rs_rt_rd
{

	public PICK_PH(SimulatorDataStore.InstDesc i)
	{
		super(i);

		instType = Opcode.InstructionType.DSP;
		instructionCyclesNeeded = 1;
	}

	@Override
	protected int Compute (int rs, int rt)
	{
		DSP dsp = m_processor.getDSP();
		return dsp.PICK_PH(rs, rt);
	}
}
