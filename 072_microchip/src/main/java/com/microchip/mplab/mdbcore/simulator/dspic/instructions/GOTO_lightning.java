/*
 * Executes a two-word absolute jump. DecodeControlAbs extracts the target literal. A target past
 * GetMaxPC raises an address error and clears the prefetch. Otherwise the code guard chooses
 * between a guard reset and a restart at the target with bit 23 kept.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

public class GOTO_lightning extends Instruction30xxxx {
    public GOTO_lightning(SimulatorDataStore DS) {
        super(DS);
        this.Set2Word(true);
        this.Set2Cycle(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        DecodeControlAbs(this.encoding);
        pr.GetBRAPC();
        // The literal is compared before bit 23 is merged in, so the range check uses the raw
        // decoded target.
        if (this.GetLiteral() > pr.GetPCPtr().GetMaxPC()) {
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            // The prefetch is cleared on the error path, and ClearRAW is skipped there.
            pr.ClearPrefetch();
        }
        else {
                if ( (pr.GetFlashCodeGuard().GetHIGHSecurity(this.GetLiteral())) &&
                           (pr.GetFlashCodeGuard().GetSection(this.GetLiteral()) >
                                     pr.GetFlashCodeGuard().GetSection(this.GetPCLoc())) )
                {
                    pr.IllegalCodeGuardPFCReset();
                }
                else {
                    // On the allowed path, execution restarts at the low 23 bits of the literal,
                    // with bit 23 taken from the current PC.
                    pr.RestartAt((getPCLoc() & 0x800000l) | (this.GetLiteral() & 0x7fffffl));
                }
            pr.ClearRAW();
        }
    }
}
