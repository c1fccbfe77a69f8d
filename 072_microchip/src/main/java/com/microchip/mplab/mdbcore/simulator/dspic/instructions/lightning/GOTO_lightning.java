/*
 * Performs an absolute jump using a literal decoded from the encoding. The literal is first
 * checked against the top of implemented program memory, then against code-guard sections, and
 * only then taken as the branch target. Four cycles are requested whichever path is taken.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class GOTO_lightning extends Instruction30xxxx {

    public GOTO_lightning(SimulatorDataStore DS) {
        super(DS);
        // Marks the instruction as occupying two program words.
        Set2Word(true);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        DecodeControlAbs(encoding);
        pr.GetBRAPC();

        // a target beyond the implemented program memory raises an address error
        if (GetLiteral() > pr.GetPCPtr().GetMaxPC()) {
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            // On this path the prefetch is cleared and ClearRAW is not called.
            pr.ClearPrefetch();
        } else {
            // a jump into a higher code-guard section triggers a reset
            if (pr.GetFlashCodeGuard().GetHIGHSecurity(GetLiteral()) && (pr.GetFlashCodeGuard().GetSection(GetLiteral()) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
                pr.IllegalCodeGuardPFCReset();
            } else {
                // The literal supplies bits 0-22 and the current PC supplies bit 23. For example,
                // literal 0x001000 with bit 23 set gives 0x801000.
                pr.branchWithoutDelay((getPCLoc() & 0x00800000L) | (GetLiteral() & 0x007FFFFF));
            }
            pr.ClearRAW();
        }
        // This sits outside both branches, so an address error or a code-guard reset is still
        // charged four cycles.
        pr.requestExtraCycles(getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.FOUR_CYCLE;
    }
}
