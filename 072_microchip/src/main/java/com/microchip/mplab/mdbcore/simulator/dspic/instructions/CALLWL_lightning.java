/*
 * Executes an indirect long call. The target is put together from two W registers, a low word and
 * a high part, and the value from pr.getPC() is pushed as the return address. When the code guard
 * forbids the target, a guard reset happens instead.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CALLWL_lightning extends Instruction30xxxx {
    public CALLWL_lightning(SimulatorDataStore DS) {
        super(DS);
        this.Set2Cycle(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // The low four bits of the encoding pick the register for the low target word, and bits 11
        // to 14 pick the register for the high part.
        this.SetWRegLoc(this.GetWLoc(this.encoding[0] & 0x0000000F));
        this.SetDestRegLoc(this.GetWLoc((this.encoding[0] >> 11) & 0x0000000F));
        // Bit 0 is masked off so the target is even, and the high part keeps 7 bits. For example,
        // pclo 0x1235 becomes 0x1234, and with pchi 0x02 jAddr is 0x021234.
        long pclo = pr.doGetRamWord(this.GetPCLoc(), this.GetWRegLoc()) & 0x0000FFFE;
        long pchi = pr.doGetRamWord(this.GetPCLoc(), this.GetDestRegLoc()) & 0x0000007F;
        long jAddr = (pclo) + ((pchi) << 16);
        // Bit 23 is taken from the current PC before the guard check, so the check sees the final
        // target.
        jAddr = (jAddr & 0x7fffffl) | (getPCLoc() & 0x800000l);
        if ( (pr.GetFlashCodeGuard().GetHIGHSecurity(jAddr)) &&
             (pr.GetFlashCodeGuard().GetSection(jAddr) >
                       pr.GetFlashCodeGuard().GetSection(this.GetPCLoc())) )
        {
            pr.IllegalCodeGuardPFCReset();
        }
        else {
             // The return address is pushed only on the allowed path, so a blocked call leaves the
             // stack untouched.
             pr.PushStackWithSFA(pr.getPC());
            pr.RestartAt(jAddr);
        }
    }
}
