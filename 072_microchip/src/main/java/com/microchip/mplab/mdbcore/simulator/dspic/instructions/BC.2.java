package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BC extends Instruction30xxxx {


    public BC(SimulatorDataStore DS) {
        super(DS);
        // Set once here and never cleared, so BC counts the extra cycle whether or not it
        // branches.
        setExtraExecCycleNeeded(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
         DecodeControlRel(encoding[0]);

         // Branch if carry. The target is the branch base PC plus the signed offset taken from the
         // encoding.
         if (pr.GetStatusPtr().IsCarry()) {
            long pc = pr.GetBRAPC();
            long targetPC=  pc + GetBranchCallOffset();
              // Branching into a higher, secured code-guard section forces a reset
            if(pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC) && pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())) {
                // The reset path skips the branch fetch.
                pr.IllegalCodeGuardPFCReset();
            } else {
                  pr.branchDelayFetch( targetPC,  getInstructionType());
              }
         }
         // Runs on every path, taken or not.
         pr.ClearRAW();
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }

}
