/*
 * Simulates the unsigned less-or-equal branch, which is taken unless Carry is set and Zero is
 * clear. A taken branch jumps to GetBRAPC plus the decoded offset and requests TWO_CYCLE extra
 * cycles. Each path sets the extra-cycle mark itself and then clears RAW state.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class BLEU extends Instruction30xxxx	{

	public BLEU(SimulatorDataStore datasource) {
		super(datasource);
		// Each execute path overwrites this preset flag.
		setExtraExecCycleNeeded(true);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		CAluStatus statusPtr = pr.GetStatusPtr();
		
		// The test names the fall-through case: C=1, Z=0 means unsigned greater, so no branch,
		// while C=0 or Z=1 takes it.
		if (statusPtr.IsCarry() && !statusPtr.IsZero())	{
			setExtraExecCycleNeeded(false);
		}	else {
			long pc = pr.GetBRAPC();
			pr.branchWithoutDelay(pc + GetBranchCallOffset());
			pr.requestExtraCycles(this.getInstructionType());
			setExtraExecCycleNeeded(true);
		}
		pr.ClearRAW();
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
	};
}
