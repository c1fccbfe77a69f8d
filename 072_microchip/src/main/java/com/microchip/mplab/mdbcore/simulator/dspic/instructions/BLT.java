/*
 * Simulates a branch taken when Negative differs from Overflow, the signed less-than test. A taken
 * branch jumps to GetBRAPC plus the decoded offset, requests TWO_CYCLE extra cycles and marks the
 * extra execute cycle. An untaken branch clears that mark, and RAW state is cleared either way.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class BLT extends Instruction30xxxx	{

	public BLT(SimulatorDataStore datasource)	{
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		CAluStatus statusPtr = pr.GetStatusPtr();
		boolean n = statusPtr.IsNegative();
		boolean v = statusPtr.IsOverFlow();

		// This equals n != v; e.g. n=true, v=false branches, and any case where n equals v falls
		// through.
		if ((n && !v) || (!n && v))	{
			long pc = pr.GetBRAPC();
			pr.branchWithoutDelay(pc + GetBranchCallOffset());
			pr.requestExtraCycles(this.getInstructionType());
			setExtraExecCycleNeeded(true);
		}	else {
			setExtraExecCycleNeeded(false);
		}
		pr.ClearRAW();
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
    };
}
