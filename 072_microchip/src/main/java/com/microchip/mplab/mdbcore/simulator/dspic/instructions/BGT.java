/*
 * Simulates a branch taken when Negative equals Overflow and Zero is clear, the signed
 * greater-than test. A taken branch jumps to GetBRAPC plus the decoded offset, requests TWO_CYCLE
 * extra cycles and sets the extra-cycle mark. Otherwise the mark is cleared, and RAW state is
 * always cleared.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class BGT extends Instruction30xxxx	{

	public BGT(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		CAluStatus statusPtr = pr.GetStatusPtr();
		boolean n = statusPtr.IsNegative();
		boolean v = statusPtr.IsOverFlow();
		boolean z = statusPtr.IsZero();

		// This is n == v && !z; e.g. n=false, v=false, z=true falls through, because an equal
		// result is not greater.
		if ((n && v && !z) || (!n && !v && !z))	{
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
