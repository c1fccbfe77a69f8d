/*
 * Simulates a relative call whose offset comes from a W register. It reads and sign-extends the
 * 16-bit offset, doubles it and adds it to the current PC to get the target. If CodeGuard blocks
 * the target, it resets; otherwise it pushes the return PC and branches. RAW state is cleared and
 * FOUR_CYCLE extra cycles are requested in either case.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class RCALLW_lightning extends Instruction30xxxx {
    public RCALLW_lightning(SimulatorDataStore DS) {
        super (DS);
    }
    
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // The low four bits of the opcode select which W register holds the offset.
        SetDestRegLoc(GetWLoc(encoding[0] & (long)0x0F));

        long off, dest, pc;

        pc = pr.getPC();
        
        off = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());

        // sign extend it to 64 bits.
        if ((off & 0x8000) != 0) {
            // Example: a read of 0xFFFE becomes -2 here, so the call can go backward.
            off |= 0xFFFFFFFFFFFF0000L;
        }
       
        // The offset is doubled before it is added, e.g. off = -2 gives dest = pc - 4.
        dest = pc + (off * 2);
        
        // Resets instead of calling when the target is high-security and lies in a higher
        // CodeGuard section than the current location.
        if (pr.GetFlashCodeGuard().GetHIGHSecurity(dest) && pr.GetFlashCodeGuard().GetSection(dest) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()) ) {
            pr.IllegalCodeGuardPFCReset();
        } else {

            pr.PushStackWithSFA(pc);
            // don't allow the master mode to change.
            pr.branchWithoutDelay((getPCLoc() & 0x800000L) | (dest & 0x7FFFFF));
        }

        // Runs on both the reset and call paths.
        pr.ClearRAW();

        pr.requestExtraCycles(getInstructionType());
        
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.FOUR_CYCLE;
    }
}
