/*
 * Executes an indirect call through one W register. The register value is the absolute target. If
 * the guard allows the jump, the PC is pushed as the return address and execution restarts at the
 * target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CALLW_lightning extends Instruction30xxxx {

    public CALLW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.SetDestRegLoc(this.GetWLoc(this.encoding[0] & 0x0000000F));
        // The PC is read before RestartAt changes it, because this value is what gets pushed as
        // the return address.
        long pc = pr.getPC();
        long jAddr = pr.doGetRamWord(this.GetPCLoc(), this.GetDestRegLoc());
            if ( (pr.GetFlashCodeGuard().GetHIGHSecurity(jAddr)) &&
                     (pr.GetFlashCodeGuard().GetSection(jAddr) >
                               pr.GetFlashCodeGuard().GetSection(this.GetPCLoc())) )
            {
                pr.IllegalCodeGuardPFCReset();
            }
            else {
                this.pr.PushStackWithSFA(pc);
                // Only the low 23 bits of the register value are used, and bit 23 comes from the
                // current PC.
                pr.RestartAt((getPCLoc() & 0x800000l) | (jAddr & 0x7fffffl));
            }
        pr.ClearRAW();
    }

}
