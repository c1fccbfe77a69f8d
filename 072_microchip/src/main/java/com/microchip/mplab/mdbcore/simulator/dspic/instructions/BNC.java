/*
 * Simulates a branch taken when the Carry flag is clear. The target is GetBRAPC plus the decoded
 * offset and passes through the flash code-guard check. A permitted jump requests TWO_CYCLE extra
 * cycles and sets the extra-cycle mark, and RAW state is cleared on every path.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BNC extends Instruction30xxxx	{

	public BNC(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		if (!pr.GetStatusPtr().IsCarry())	{
			long pc = pr.GetBRAPC();
            long targetPC = pc + GetBranchCallOffset();
			// The jump is refused with a reset when the target is high-security and its section
			// number exceeds that of the current PC, e.g. section 2 jumping to section 4.
			if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)&& (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())))	{
				// The extra-cycle flag is not updated on this reset path.
				pr.IllegalCodeGuardPFCReset();
			}	else {
				pr.branchWithoutDelay(targetPC);
				pr.requestExtraCycles(this.getInstructionType());
				setExtraExecCycleNeeded(true);
			}
		} else {
			setExtraExecCycleNeeded(false);
		}
		pr.ClearRAW();
	}

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.TWO_CYCLE;
    };
}
