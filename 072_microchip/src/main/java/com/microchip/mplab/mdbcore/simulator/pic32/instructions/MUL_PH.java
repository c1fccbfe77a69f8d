/*
 * Supplies the Compute step for a DSP multiply on registers rs and rt: both values go to
 * DSP.DP_Q15 with the two flags false, and the result is cast to int for the base class.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MUL_PH extends DSP_OP_rs_rt_rd
{

	public MUL_PH(SimulatorDataStore.InstDesc i)
	{
		super(i);

		instType = Opcode.InstructionType.DSP;	
		instructionCyclesNeeded = 1;
	}

	@Override
	protected int Compute(int rs, int rt)
	{
		DSP dsp = m_processor.getDSP();
		return (int)dsp.DP_Q15(rs, rt, false, false);
	}
}
