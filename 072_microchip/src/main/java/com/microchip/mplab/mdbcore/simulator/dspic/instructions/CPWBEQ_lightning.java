/*
 * Executes a compare-and-branch-if-equal. ExcOrNS combines the two loaded operands, and the
 * ALU-zero flag shows whether they matched. On a match the processor restarts at the PC plus the
 * decoded short offset.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CPWBEQ_lightning extends Instruction30xxxx {
    public CPWBEQ_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeCmpShortBranch(this.encoding[0]);
        this.pr.LoadAluRW(this);
        pr.GetAluPtr().ExcOrNS();
        if (pr.GetAluPtr().IsALUZero()) {
            long pc = this.pr.getPC();
            this.pr.RestartAt(pc + this.GetBranchCallOffset());
            // The cycle count is set on every execution, to two cycles when the branch is taken
            // and one cycle otherwise.
            this.Set2Cycle(true);
        } else {
            this.Set2Cycle(false);
        }
        this.pr.ClearRAW();
    }
}
