package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTSSF extends Instruction30xxxx
{
	protected short m_bitMask;

	public BTSSF(SimulatorDataStore ds) {
		super(ds);

		setExtraExecCycleNeeded(true); // alwayes lags one cycle
	}

	public void execute(DisAsm.Instruction instruction) {

		m_bitMask = DecodeFileBitOps(encoding[0]);

		pr.LoadALUR(this);
		pr.GetAluPtr().BitAnd(m_bitMask);
		// Skips when the tested bit is set; the extra-cycle flag is set only when the skip
		// occurs.
		setExtraExecCycleNeeded(!pr.GetAluPtr().IsALUZero());
		if (!pr.GetAluPtr().IsALUZero()) {
		    long pc = pr.getPC();
		    pr.branchWithoutDelay(pc + 2);

			// the additional delay may be on the PC location
			// but we are going to calculate the delay based on NextPC
			InstructionType delayRequired = getInstructionTypeBitTest(GetPCLoc() + 2);
			pr.requestExtraCycles(delayRequired);
		}
		pr.ClearRAW();
	}
}
