/*
 * Simulates a branch taken when Negative and Overflow agree, the signed greater-or-equal test. A
 * taken branch jumps to GetBRAPC plus the decoded offset, requests TWO_CYCLE extra cycles and
 * marks the extra execute cycle as needed. An untaken branch clears that mark, and both paths
 * clear RAW state.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class BGE extends Instruction30xxxx	{

	public BGE(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		CAluStatus statusPtr = pr.GetStatusPtr();
		boolean n = statusPtr.IsNegative();
		boolean v = statusPtr.IsOverFlow();

		// This equals n == v; e.g. n=true, v=true branches, while n=true, v=false falls through.
		if ((n && v) || (!n && !v))	{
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
