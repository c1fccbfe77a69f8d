/*
 * Simulates a relative call with an offset encoded in the instruction. The target is the current
 * PC plus the decoded branch offset. A target in a higher high-security CodeGuard section forces a
 * reset; otherwise the PC is pushed and execution branches. RAW state is cleared and four-cycle
 * timing is requested on both paths.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class RCALL_lightning extends Instruction30xxxx {
    public RCALL_lightning(SimulatorDataStore DS) {
        super (DS);
    }
    
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
        long pc, dest;

        // Decodes the offset that GetBranchCallOffset returns below.
        DecodeControlRel(encoding[0]);

        pc = pr.getPC();
        dest = pc + GetBranchCallOffset();
        
        // Compares the CodeGuard section of the target with that of the current location.
        if (pr.GetFlashCodeGuard().GetHIGHSecurity(dest) && pr.GetFlashCodeGuard().GetSection(dest) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()) ) {
            pr.IllegalCodeGuardPFCReset();
        } else {
            // The return PC is pushed before branching, so a later return can pop it.
            pr.PushStackWithSFA(pc);
            pr.branchWithoutDelay(dest);
        }

        pr.ClearRAW();
        
        pr.requestExtraCycles(getInstructionType());
        
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.FOUR_CYCLE;
    }
}
