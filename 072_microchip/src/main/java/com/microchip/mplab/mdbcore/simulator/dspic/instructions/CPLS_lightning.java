/*
 * Executes a word compare that only updates ALU state. It decodes and loads operands the same way
 * as CPBLS, then runs SubtractNB instead of SubtractB.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPLS_lightning extends Instruction30xxxx {
    public CPLS_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeCmpLightning(this.encoding[0]);
        switch (this.GetSrcMode()) {
            // Indexed addressing modes bypass source address generation, and every other mode
            // computes the address before loading.
            case AM_INDEXP:
            case AM_INDEXN:
                this.pr.LoadAluRL(this);
				break;
			default:
				this.pr.GenerateWSrcAddress(this);
                this.pr.LoadAluRW(this);
                break;
        }
        // The subtraction result is discarded, so only the status produced by SubtractNB remains.
        pr.GetAluPtr().SubtractNB();
        this.pr.ClearRAW();
    }
}
