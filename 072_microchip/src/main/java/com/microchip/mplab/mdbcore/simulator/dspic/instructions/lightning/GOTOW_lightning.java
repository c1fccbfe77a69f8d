/*
 * Jumps to the address held in one W register. If the target is a high-security code-guard section
 * numbered above the current one, the core is reset instead. No extra cycles are requested here.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class GOTOW_lightning extends Instruction30xxxx {

    public GOTOW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        SetDestRegLoc(GetWLoc(encoding[0] & 0x000F));
        pr.GetBRAPC();
        final long pc = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
        if (pr.GetFlashCodeGuard().GetHIGHSecurity(pc) && (pr.GetFlashCodeGuard().GetSection(pc) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
            pr.IllegalCodeGuardPFCReset();
        } else {
            // Bit 23 is kept from the current PC and bits 0-22 come from the register value. For
            // example, value 0x0400 with bit 23 clear restarts at 0x000400.
            pr.RestartAt((getPCLoc() & 0x00800000L) | (pc & 0x007FFFFF));
        }
        pr.ClearRAW();
    }
}
