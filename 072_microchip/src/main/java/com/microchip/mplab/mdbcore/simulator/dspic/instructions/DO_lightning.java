/*
 * Starts a hardware DO loop with a literal count. The first encoding word gives the count and the
 * second gives a signed word offset to the loop end. Both are passed to SetDoLoopLightning with
 * the loop start at PC+2.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DO_lightning extends Instruction30xxxx {

    /**
     * This field holds the literal count from the most recent execution and is overwritten each
     * time.
     */
    protected long m_nLoopCount;

    public DO_lightning(SimulatorDataStore DS) {
        super(DS);
        this.Set2Word(true);
        this.Set2Cycle(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // The count is 15 bits, so it ranges from 0 to 0x7FFF.
        this.m_nLoopCount = (this.encoding[0] & 0x7FFF);
        long lOffset = (this.encoding[1] & 0xFFFF);
        //sign extend to 64 bits:
        if ((lOffset & 0x8000) != 0) {
            lOffset |= 0xFFFFFFFFFFFF0000l;
        }
        // The offset counts words. For example, 0x0003 gives an end address 6 past the start.
        this.SetBranchCallOffset(lOffset * 2);
        long pc = pr.getPC();
        pc += 2;
        pr.SetDoLoopLightning(pc,
                pc + this.GetBranchCallOffset(),
                this.m_nLoopCount);
        //need to start the next inst.
        pr.RestartAt(pc);
        pr.ClearRAW();
    }
}
