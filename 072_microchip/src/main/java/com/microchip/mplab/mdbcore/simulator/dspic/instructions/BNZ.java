/*
 * Simulates a branch taken when the Zero flag is clear. The target is GetBRAPC plus the decoded
 * offset and goes through the flash code-guard check. A permitted jump requests TWO_CYCLE extra
 * cycles and sets the extra-cycle mark, and RAW state is cleared at the end.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BNZ extends Instruction30xxxx	{

	public BNZ(SimulatorDataStore datasource) {
		super(datasource);
		// The constructor presets the extra-cycle flag to true; the reset path below is the only
		// execute path that does not overwrite it.
		setExtraExecCycleNeeded(true);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		if (!pr.GetStatusPtr().IsZero())	{
			long pc = pr.GetBRAPC();
            long targetPC = pc + GetBranchCallOffset();
			// The jump resets instead when the target is high-security and its section number is
			// greater than the current PC's, e.g. section 1 to section 2.
			if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)&& (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())))	{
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
