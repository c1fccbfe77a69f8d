/*
 * Executes a byte compare with borrow that only updates ALU state. DecodeCmpLightning sets up the
 * operands, the source is loaded by the route that matches its addressing mode, and SubtractB runs
 * with no result written back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPBLS_lightning extends Instruction30xxxx {
    public CPBLS_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeCmpLightning(this.encoding[0]);
        switch (this.GetSrcMode()) {
            // Indexed modes load through LoadAluRL and skip GenerateWSrcAddress. All other modes
            // compute the source address first, because LoadAluRW depends on it.
            case AM_INDEXP:
            case AM_INDEXN:
                this.pr.LoadAluRL(this);
                break;
            default:
                this.pr.GenerateWSrcAddress(this);
                this.pr.LoadAluRW(this);
                break;
        }
        // Nothing is written back to a register here, so the only lasting effect is on the ALU and
        // its status.
        pr.GetAluPtr().SubtractB();
        this.pr.ClearRAW();
    }
}
