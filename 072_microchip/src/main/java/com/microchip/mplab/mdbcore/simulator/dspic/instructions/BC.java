/*
 * Simulates a branch taken when the Carry flag is set. The target is GetBRAPC plus the decoded
 * offset, and a code-guard check can force a reset instead of the jump. A taken branch requests
 * TWO_CYCLE extra cycles, and every path ends by clearing RAW state.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BC extends Instruction30xxxx	{

	public BC(SimulatorDataStore datasource) {
		super(datasource);
		setExtraExecCycleNeeded(true);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		// The flag is cleared at the start of every execute, so it stays false both for an untaken
		// branch and for the code-guard reset path.
		setExtraExecCycleNeeded(false);
		if (pr.GetStatusPtr().IsCarry())	{
			long pc = pr.GetBRAPC();
            long targetPC = pc + GetBranchCallOffset();
			// Resets instead of branching when the target is high-security and lies in a section
			// numbered above the current PC's, e.g. PC in section 1 jumping into section 2.
			if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)&& (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())))	{
				pr.IllegalCodeGuardPFCReset();
			}	else {
				pr.branchWithoutDelay(targetPC);
				setExtraExecCycleNeeded(true);
				pr.requestExtraCycles(this.getInstructionType());
			}
		}
		pr.ClearRAW();
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
    };
}
