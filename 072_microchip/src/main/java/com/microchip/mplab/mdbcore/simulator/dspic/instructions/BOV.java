/*
 * Simulates a branch taken when the Overflow flag is set. The target is GetBRAPC plus the decoded
 * offset and is screened by the flash code guard before jumping. A permitted jump requests
 * TWO_CYCLE extra cycles and sets the extra-cycle mark, and RAW state is cleared on every path.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BOV extends Instruction30xxxx	{

	public BOV(SimulatorDataStore datasource) {
		super(datasource);
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		if (pr.GetStatusPtr().IsOverFlow())	{
			long pc = pr.GetBRAPC();
            long targetPC = pc + GetBranchCallOffset();
			// A high-security target in a section numbered above the current PC's causes a reset,
			// e.g. section 0 to section 2; lower or equal sections branch normally.
			if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)&& (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())))	{
				// On this reset path the extra-cycle flag keeps its previous value.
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
