package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**BZ Expr
 *<P>Call: BZ Expr
 *<P>Operation: if (Z == 1) PC + 2 + N -> PC
 *<P>Status Affected: None
 */
public class BZ    extends  Instruction30xxxx {

                    public    BZ(SimulatorDataStore DS){    super(DS);
                                // The constructor defaults to two cycles; execute resets this to
                                // match the branch outcome.
                                Set2Cycle(true);
								}

    /* (non-Javadoc)
     * @see com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx#execute()
     */
    public void execute(DisAsm.Instruction instruction) {
		DecodeControlRel(encoding[0]);
		if (pr.GetStatusPtr().IsZero()) {
			long tc = pr.GetBRAPC();
			// The target is the branch base PC plus the decoded offset.
			tc = (tc + GetBranchCallOffset());
			// A branch into a high-security code-guard section numbered above the current one
			// forces a reset instead of the jump.
			if ((pr.GetFlashCodeGuard().GetHIGHSecurity(tc))
				&&(pr.GetFlashCodeGuard().GetSection(tc)
					> pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
				pr.IllegalCodeGuardPFCReset();
			}
			else {
				pr.RestartAt(tc);
				Set2Cycle(true);
			}
		}
		else {
			Set2Cycle(false);
		}
		pr.ClearRAW();
    }
}
