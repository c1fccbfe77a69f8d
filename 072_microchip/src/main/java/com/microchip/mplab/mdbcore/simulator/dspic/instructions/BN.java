/*
 * Simulates a branch taken when the Negative flag is set. The target is GetBRAPC plus the decoded
 * offset, checked against the flash code guard before jumping. A permitted jump requests TWO_CYCLE
 * extra cycles and sets the extra-cycle mark, and RAW state is cleared at the end.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BN extends Instruction30xxxx	{

	public BN(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		if (pr.GetStatusPtr().IsNegative())	{
			long pc = pr.GetBRAPC();
            long targetPC = pc + GetBranchCallOffset();
			// A high-security target in a section numbered above the current PC's section triggers
			// a reset, e.g. section 1 to section 3; a target in section 0 branches normally.
			if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)&& (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())))	{
				// The reset path leaves the extra-cycle flag at whatever value it already held.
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
