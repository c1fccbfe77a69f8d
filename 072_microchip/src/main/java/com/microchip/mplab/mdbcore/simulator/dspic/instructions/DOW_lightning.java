/*
 * Starts a hardware DO loop whose count is read from a W register. The second encoding word holds
 * a signed word offset to the loop end. SetDoLoop receives the loop start at PC+2, the end, and a
 * 16-bit count, and execution then continues at the start.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DOW_lightning extends Instruction30xxxx {
    public DOW_lightning(SimulatorDataStore DS) {
        super(DS);
        this.Set2Word(true);
        this.Set2Cycle(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long lOffset = (this.encoding[1] & 0xFFFF);
        //sign extend to 64 bits:
        lOffset = lOffset << 48;
        // Shifting left by 48 and then arithmetic-right by 48 sign-extends the 16-bit field. For
        // example, 0xFFFF becomes -1, which gives an offset of -2.
        lOffset = lOffset >> 48;
        this.SetBranchCallOffset(lOffset * 2);
        this.SetWRegLoc(this.GetWLoc(this.encoding[0] & 0x0000000F));

        // The register value is masked to 16 bits, so the count ranges from 0 to 0xFFFF.
        long nLoopCount = pr.doGetRamWord(this.GetPCLoc(), this.GetWRegLoc()) & 0xFFFF;
        long pc = pr.getPC();
        // The loop body begins just after this instruction, and both the start and end addresses
        // are measured from here.
        pc += 2;
        pr.SetDoLoop(pc,
                pc + this.GetBranchCallOffset(),
                nLoopCount);
        pr.RestartAt(pc);
        pr.ClearRAW();
    }
}
