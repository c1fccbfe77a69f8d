/*
 * Executes an indirect jump to the absolute address held in one W register. It inherits BRAW's
 * constructor settings but replaces execute, so no offset arithmetic happens here. The code guard
 * can turn the jump into a guard reset.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class GOTOW_lightning extends BRAW_lightning {
    public GOTOW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.SetDestRegLoc(this.GetWLoc(this.encoding[0] & 0x0000000F));
        pr.GetBRAPC();
        // Unlike BRAW, the register value is the target itself and is not an offset.
        long jAddr = pr.doGetRamWord(this.GetPCLoc(), this.GetDestRegLoc());
                if ( (pr.GetFlashCodeGuard().GetHIGHSecurity(jAddr)) &&
                         (pr.GetFlashCodeGuard().GetSection(jAddr) >
                                   pr.GetFlashCodeGuard().GetSection(this.GetPCLoc())) )
                {
                    pr.IllegalCodeGuardPFCReset();
                }
                else {
                    // Bit 23 comes from the current PC and the low 23 bits from the register.
                    pr.RestartAt((getPCLoc() & 0x800000l) | (jAddr & 0x7fffffl));
                }
        pr.ClearRAW();
    }
}
