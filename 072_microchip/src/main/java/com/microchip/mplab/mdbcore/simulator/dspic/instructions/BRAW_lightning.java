/*
 * Executes a register-relative branch. A W register, chosen by the low four bits of the first
 * encoding word, holds a signed word offset, and the processor restarts at GetBRAPC plus twice
 * that offset. The flash code guard is checked first and can block the jump with a reset instead.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BRAW_lightning extends Instruction30xxxx {
        
    public BRAW_lightning(SimulatorDataStore DS) {
        super(DS);
        this.Set2Cycle(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // The four-bit field selects one of W0 to W15, and this location is read on the next
        // lines.
        this.SetDestRegLoc(this.GetWLoc(this.encoding[0] & 0x0000000F));
        long pc = pr.GetBRAPC();
        long lOffset = pr.doGetRamWord(this.GetPCLoc(), this.GetDestRegLoc());
        // sign extend the 16-bit word offset
        if ((lOffset & 0x8000) != 0) lOffset |= 0xffffffffffff0000l;
        // The offset counts instruction words, so it is doubled. For example, a register value of
        // 0xFFFE sign-extends to -2 and lands 4 address units before the branch base.
        lOffset = pc + (2 * (lOffset));

            // The jump is blocked only when the target is in a high-security segment whose section
            // number is higher than the section of the executing instruction.
            if ( (pr.GetFlashCodeGuard().GetHIGHSecurity(lOffset)) &&
                 (pr.GetFlashCodeGuard().GetSection(lOffset) >
                           pr.GetFlashCodeGuard().GetSection(this.GetPCLoc())) )
            {
                pr.IllegalCodeGuardPFCReset();
            }
            else {
                // Bit 23 comes from the current PC and the low 23 bits from the target, so a
                // branch never changes bit 23.
                pr.RestartAt((getPCLoc() & 0x800000l) | (lOffset & 0x7fffffl));
            }
        pr.ClearRAW();
    }
}
