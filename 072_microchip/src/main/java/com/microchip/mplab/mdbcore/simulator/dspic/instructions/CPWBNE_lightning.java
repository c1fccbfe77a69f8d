/*
 * Executes a compare-and-branch-if-not-equal. ExcOrNS gives zero only for equal operands, so a
 * nonzero result branches to the PC plus the short offset.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWBNE_lightning extends Instruction30xxxx {
    public CPWBNE_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeCmpShortBranch(this.encoding[0]);
        this.pr.LoadAluRW(this);
        pr.GetAluPtr().ExcOrNS();
        // This is the same XOR compare as CPWBEQ with the branch condition inverted.
        if (!pr.GetAluPtr().IsALUZero()) {
            long pc = this.pr.getPC();
            this.pr.RestartAt(pc + this.GetBranchCallOffset());
            // The cycle count depends on the outcome, two cycles when the branch is taken and one
            // otherwise.
            this.Set2Cycle(true);
        } else {
            this.Set2Cycle(false);
        }
        this.pr.ClearRAW();
    }
}
