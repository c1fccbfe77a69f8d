/*
 * Executes a branch by a literal relative offset. DecodeControlRel extracts the offset, and the
 * target is GetBRAPC plus that offset. A target past GetMaxPC raises an
 * unimplemented-program-memory address error. Otherwise the code guard decides between a guard
 * reset and a restart at the target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

public class BRA_lightning extends Instruction30xxxx {
        
    public BRA_lightning(SimulatorDataStore DS) {
        super(DS);
        this.Set2Cycle(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeControlRel(this.encoding[0]);
        long pc = pr.GetBRAPC();
        // On this error path neither RestartAt nor ClearRAW runs, so the only effect of the
        // instruction is the address error.
        if ( pc + GetBranchCallOffset() > pr.GetPCPtr().GetMaxPC() ){
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
        }
        else {
            long lOffset = pc + GetBranchCallOffset();
                // A guard reset happens only when the target is high-security and lies in a
                // higher-numbered section than the current instruction.
                if ( (pr.GetFlashCodeGuard().GetHIGHSecurity(lOffset)) &&
                     (pr.GetFlashCodeGuard().GetSection(lOffset) >
                               pr.GetFlashCodeGuard().GetSection(this.GetPCLoc())) )
                {
                    pr.IllegalCodeGuardPFCReset();
                }
                else {
                    // Bit 23 of the current PC is kept, so only the low 23 bits come from the
                    // computed target.
                    pr.RestartAt((getPCLoc() & 0x800000l) | (lOffset & 0x7fffffl));
                }
            pr.ClearRAW();


        }
    }
}
