/*
 * Shifts a register with BShiftRightL by an amount taken from a literal or a working register, as
 * DecodeShift selects, and writes the result with UnLoadAluW.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LSRK extends Instruction30xxxx {

    public LSRK(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeShift(encoding[0]);
        switch (GetSrcMode()) {
            // A literal shift count is relabelled direct addressing before LoadAluRLU, so the
            // loader reads the source register directly.
            case AM_LITERAL:
                SetSrcMode(AMODE.AM_DIRECT);
                pr.LoadAluRLU(this);
                break;
            default:
                pr.LoadAluRWU(this);
                break;
        }

        pr.GetAluPtr().BShiftRightL();
        pr.UnLoadAluW(this);
    }
}
