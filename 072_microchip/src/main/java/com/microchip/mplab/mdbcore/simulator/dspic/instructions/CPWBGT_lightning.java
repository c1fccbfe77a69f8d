/*
 * Executes a compare-and-branch-if-greater. Greater(true) leaves a nonzero ALU result when the
 * condition holds, and in that case execution restarts at the PC plus the short offset.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWBGT_lightning extends Instruction30xxxx {
    public CPWBGT_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeCmpShortBranch(this.encoding[0]);
        this.pr.LoadAluRW(this);
        pr.GetAluPtr().Greater(true);
        // The branch is taken on a nonzero result, the reverse of the zero test that CPWBEQ uses.
        if (!pr.GetAluPtr().IsALUZero()) {
            long pc = this.pr.getPC();
            this.pr.RestartAt(pc + this.GetBranchCallOffset());
            // Setting two cycles only on the taken path makes the cycle cost depend on the data.
            this.Set2Cycle(true);
        } else {
            this.Set2Cycle(false);
        }
        this.pr.ClearRAW();
    }
}
