/*
 * Supplies the Compute step of a DSP instruction on registers rs and rt, returning DSP.PACKRL of
 * the two values to its base class and taking one cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PACKRL_PH extends DSP_OP_rs_rt_rd
{

	public PACKRL_PH(SimulatorDataStore.InstDesc i)
	{
		super(i);
	
		instType = Opcode.InstructionType.DSP;
		instructionCyclesNeeded = 1;
	}

	@Override
	protected int Compute(int rs, int rt)
	{
		DSP dsp = m_processor.getDSP();
		return dsp.PACKRL(rs, rt);
	}
}
