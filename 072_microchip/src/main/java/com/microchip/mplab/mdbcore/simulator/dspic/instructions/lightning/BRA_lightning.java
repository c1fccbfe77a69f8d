/*
 * Executes an unconditional relative branch: it decodes the offset and raises an address error if
 * the target would pass the maximum PC. Otherwise it branches, unless the code-guard check resets.
 * Four-cycle timing is requested on every path.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BRA;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BRA_lightning extends BRA {


    public BRA_lightning(SimulatorDataStore DS) {
        super(DS);
    }


    @Override
    public void execute(final DisAsm.Instruction instruction) {

        DecodeControlRel(encoding[0]);

        long PC, pc0;

        PC = pr.GetBRAPC();

        
        // This is checked before the target is computed, so an out-of-range branch only sets an
        // address error and neither moves the PC nor calls ClearRAW.
        if (PC + GetBranchCallOffset() > pr.GetPCPtr().GetMaxPC()) {
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
        } else {

            pc0 = PC + GetBranchCallOffset();

			 // A target in a high-security section numbered above the current instruction's
			 // section triggers a reset instead of the branch.
			 if (pr.GetFlashCodeGuard().GetHIGHSecurity(pc0) &&
			  (pr.GetFlashCodeGuard().GetSection(pc0) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
			  pr.IllegalCodeGuardPFCReset();
			 } else {
            pr.branchWithoutDelay(pc0 & 0x7FFFFF | getPCLoc() & 0x800000);
			 }

            pr.ClearRAW();
        }

        pr.requestExtraCycles(getInstructionType());
    }

    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }


}
