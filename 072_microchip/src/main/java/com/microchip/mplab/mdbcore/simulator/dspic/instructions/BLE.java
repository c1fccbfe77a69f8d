/*
 * Simulates a branch taken on Zero or on Negative differing from Overflow, the signed
 * less-or-equal test. A taken branch jumps to GetBRAPC plus the decoded offset, requests TWO_CYCLE
 * extra cycles and sets the extra-cycle mark. Otherwise the mark is cleared, and RAW state is
 * cleared on both paths.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class BLE extends Instruction30xxxx	{

	public BLE(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		CAluStatus statusPtr = pr.GetStatusPtr();
		boolean n = statusPtr.IsNegative();
		boolean v = statusPtr.IsOverFlow();
		boolean z = statusPtr.IsZero();

		// This equals z || n != v; e.g. z=false, n=true, v=false branches, while z=false,
		// n=v=false falls through.
		if (z || (n && !v) || (!n && v))	{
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
