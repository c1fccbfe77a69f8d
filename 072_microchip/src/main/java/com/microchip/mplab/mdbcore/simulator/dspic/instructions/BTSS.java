package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTSS extends Instruction30xxxx
{
	protected short m_bitMask;
	protected int [] m_bitNo = {0};

	public BTSS(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeBitOpRO(encoding[0], m_bitNo);

		pr.LoadAluWGenW(this);
		// An odd byte address selects the upper byte, so the mask shifts up by eight.
		if (((GetWRegLoc() & 1) != 0))
			m_bitMask <<= 8;

		// Skips the next instruction when the tested bit is set.
		if (pr.GetAluPtr().BitTst(m_bitMask)) {
		    long pc = pr.getPC();
			pr.branchWithoutDelay(pc + 2);

			// the additional delay may be on the PC location
			// but we are going to calculate the delay based on NextPC
			InstructionType delayRequired = getInstructionTypeBitTest(GetPCLoc() + 2);
			// The skip costs extra cycles according to the length of the skipped instruction.
			pr.requestExtraCycles(delayRequired);
			setExtraExecCycleNeeded(true); // if not condition then needs one extra cycle
		} else
			setExtraExecCycleNeeded(false);
	}
}
