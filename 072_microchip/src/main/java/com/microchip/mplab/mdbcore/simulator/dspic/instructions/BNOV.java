/*
 * Simulates a branch taken when the Overflow flag is clear. The target is GetBRAPC plus the
 * decoded offset and is checked by the flash code guard. A permitted jump requests TWO_CYCLE extra
 * cycles and sets the extra-cycle mark, and RAW state is cleared on every path.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BNOV extends Instruction30xxxx	{

	public BNOV(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		if (!pr.GetStatusPtr().IsOverFlow())	{
			long pc = pr.GetBRAPC();
            long targetPC = pc + GetBranchCallOffset();
			// A branch into a high-security section numbered above the current PC's section resets
			// instead, e.g. section 1 to section 2; the same-section target 1 branches.
			if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)&& (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())))	{
				// The extra-cycle flag is left as it was on this reset path.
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
