/*
 * Simulates a branch taken when the accumulator B overflow flag in the MAC status is set. A taken
 * branch goes to GetBRAPC plus the decoded offset without a code-guard check and requests
 * TWO_CYCLE extra cycles. The extra-cycle mark follows whether the branch was taken, and RAW state
 * is cleared at the end.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluMACStatus;

public class BOB extends Instruction30xxxx	{

	public BOB(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		CAluMACStatus statusPtr = pr.GetMACStatusPtr();

		// The flag is read from the MAC status object, not from the ALU status.
		if (statusPtr.IsAccBOverFlow())	{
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
