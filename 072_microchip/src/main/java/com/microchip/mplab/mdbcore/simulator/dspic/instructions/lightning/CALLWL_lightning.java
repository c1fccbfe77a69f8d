/*
 * Executes a long indirect call: it builds a target address from two W registers. It then either
 * resets on a code-guard violation, or pushes the current PC and branches. Four-cycle timing is
 * requested on both paths.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class CALLWL_lightning extends Instruction30xxxx {
    public CALLWL_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {

        SetWRegLoc(GetWLoc(encoding[0] & 0xF)); //pc
        SetDestRegLoc(GetWLoc(((encoding[0] >> 11)& 0xF))); //segment

        // The low word has bit 0 cleared, and the segment register supplies bits 16 to 22. For
        // example, 0x1235 and 0x02 give 0x021234; bit 23 is then copied from the current location.
        long targetPC = pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0xFFFE;
        targetPC |= (pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()) & 0x7F) << 16;
        targetPC |= getPCLoc() & 0x800000;

	    if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC) &&
	        (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
	        pr.IllegalCodeGuardPFCReset();
	    } else {
            pr.PushStackWithSFA(pr.getPC());
            pr.branchWithoutDelay(targetPC);
	    }
        
        pr.requestExtraCycles(getInstructionType());
    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }


}
