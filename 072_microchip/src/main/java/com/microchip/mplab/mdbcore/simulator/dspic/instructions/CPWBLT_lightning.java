/*
 * Executes a compare-and-branch-if-less. Less(true) leaves a nonzero ALU result when the condition
 * holds, and then execution restarts at the PC plus the short offset.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWBLT_lightning extends Instruction30xxxx {
    public CPWBLT_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeCmpShortBranch(this.encoding[0]);
        this.pr.LoadAluRW(this);
        pr.GetAluPtr().Less(true);
        // Any nonzero result takes the branch, and a zero result falls through.
        if (!pr.GetAluPtr().IsALUZero()) {
            long pc = this.pr.getPC();
            this.pr.RestartAt(pc + this.GetBranchCallOffset());
            // The cycle count is overwritten on each execution, to two cycles if the branch is
            // taken and one cycle if not.
            this.Set2Cycle(true);
        } else {
            this.Set2Cycle(false);
        }
        this.pr.ClearRAW();
    }
}
