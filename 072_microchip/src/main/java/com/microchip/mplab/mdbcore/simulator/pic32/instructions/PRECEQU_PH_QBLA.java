/*
 * Supplies the Compute step of a single-operand DSP instruction: the value of rt goes to
 * DSP.PRECEQU_PH_QBLA, and the returned int goes back to the base class in one cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class PRECEQU_PH_QBLA extends DSP_OP_rd_rt
{

	public PRECEQU_PH_QBLA(SimulatorDataStore.InstDesc i)
	{
		super(i);

		instType = Opcode.InstructionType.DSP;
		instructionCyclesNeeded = 1;
	}

	@Override
	protected int Compute(int rt)
	{
		DSP dsp = m_processor.getDSP();
		return dsp.PRECEQU_PH_QBLA(rt);
	}
}
