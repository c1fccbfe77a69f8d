/*
 * Executes a two-word absolute call. DecodeControlAbs extracts the target literal from both
 * encoding words. The guard check and bit-23 merge follow the same pattern as the other jumps, and
 * pc+2 is pushed as the return address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CALL_lightning extends Instruction30xxxx {
    public CALL_lightning(SimulatorDataStore DS) {
        super(DS);
        // Two words and two cycles are set once here and stay fixed for every execution of this
        // instruction.
        this.Set2Word(true);
        this.Set2Cycle(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeControlAbs(this.encoding);
        long pc = pr.getPC();
            if ( (pr.GetFlashCodeGuard().GetHIGHSecurity(this.GetLiteral())) &&
                     (pr.GetFlashCodeGuard().GetSection(this.GetLiteral()) >
                               pr.GetFlashCodeGuard().GetSection(this.GetPCLoc())) )
            {
                pr.IllegalCodeGuardPFCReset();
            }
            else {

              // The pushed value is pc+2, while the one-word CALLW pushes pc unchanged.
              pr.PushStackWithSFA(pc+2);
                pr.RestartAt((getPCLoc() & 0x800000l) | (this.GetLiteral() & 0x7fffffl));
            }
        pr.ClearRAW();
    }
}
