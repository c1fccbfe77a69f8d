/*
 * Simulates a branch taken when the Negative flag is clear. The target is GetBRAPC plus the
 * decoded offset and is screened by the flash code guard. A permitted jump requests TWO_CYCLE
 * extra cycles and sets the extra-cycle mark, and RAW state is cleared at the end.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BNN extends Instruction30xxxx	{

	public BNN(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		if (!pr.GetStatusPtr().IsNegative())	{
			long pc = pr.GetBRAPC();
            long targetPC = pc + GetBranchCallOffset();
			// A reset replaces the branch when the target is high-security and lies in a
			// higher-numbered section than the current PC, e.g. section 0 to section 1.
			if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)&& (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())))	{
				// This reset path leaves the extra-cycle flag unchanged.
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
