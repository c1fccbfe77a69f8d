package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTSC extends Instruction30xxxx
{
	protected short m_bitMask;
	protected int [] m_bitNo = {0};

	public BTSC(SimulatorDataStore ds) {
		super(ds);

		setExtraExecCycleNeeded(true); // alwayes lags one cycle
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeBitOpRO(encoding[0], m_bitNo);

		pr.LoadAluWGenW(this);
		// An odd byte address means the upper byte, so the mask moves up eight bits.
		if (((GetWRegLoc() & 1) != 0))
			m_bitMask <<= 8;

		// Skips the next instruction when the tested bit is clear.
		if (!pr.GetAluPtr().BitTst(m_bitMask)) {
		    long pc = pr.getPC();
		    pr.branchWithoutDelay(pc + 2);

			// the additional delay may be on the PC location
			// but we are going to calculate the delay based on NextPC
			InstructionType delayRequired = getInstructionTypeBitTest(GetPCLoc() + 2);
			pr.requestExtraCycles(delayRequired);
			setExtraExecCycleNeeded(true); // if not condition then needs one extra cycle
		} else
			setExtraExecCycleNeeded(false);

	}
}
