package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BN extends Instruction30xxxx {


    public BN(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
       DecodeControlRel(encoding[0]);
       // Branch if negative. The target is the branch base PC plus the signed offset.
       if (pr.GetStatusPtr().IsNegative()) {
         long pc = pr.GetBRAPC();
        long targetPC=  pc + GetBranchCallOffset();
         // Branching into a higher, secured code-guard section forces a reset
        if(pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC) && pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())) {
            // The reset path leaves the extra-cycle flag as it was.
            pr.IllegalCodeGuardPFCReset();
         } else {
            pr.branchDelayFetch( targetPC, getInstructionType());
            setExtraExecCycleNeeded(true);
         }
       } else {
           // Cleared when not taken, so a flag from an earlier taken run does not carry over.
           setExtraExecCycleNeeded(false);
       }
       pr.ClearRAW();
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }

}
