/*
 * Same DSP multiply step as MUL_PH, except the third argument to DSP.DP_Q15 is true; the fourth
 * stays false and the result is cast to int.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MUL_S_PH extends DSP_OP_rs_rt_rd
{

	public MUL_S_PH(SimulatorDataStore.InstDesc i)
	{
		super(i);

		instType = Opcode.InstructionType.DSP;
		instructionCyclesNeeded = 1;
	}

	@Override
	protected int Compute(int rs, int rt)
	{
		DSP dsp = m_processor.getDSP();
		return (int)dsp.DP_Q15(rs, rt, true, false);
	}
}
