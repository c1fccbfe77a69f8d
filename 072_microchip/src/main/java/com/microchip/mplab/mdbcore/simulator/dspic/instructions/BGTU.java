/*
 * Simulates a branch taken when Carry is set and Zero is clear, the unsigned greater-than test. A
 * taken branch goes to GetBRAPC plus the decoded offset and requests TWO_CYCLE extra cycles. The
 * extra-cycle mark records whether the branch was taken, and RAW state is cleared afterwards.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class BGTU extends Instruction30xxxx	{

	public BGTU(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		CAluStatus statusPtr = pr.GetStatusPtr();
		
		// E.g. C=1, Z=0 branches, while C=1, Z=1 (equal operands) falls through.
		if (statusPtr.IsCarry() && !statusPtr.IsZero())	{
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
