package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DO extends Instruction30xxxx {

    protected long m_nLoopCount;

    public DO(SimulatorDataStore DS) {
        super(DS);
        // Two-word instruction: the second word holds the signed loop-end offset.
        this.Set2Word(true);
        setExtraExecCycleNeeded(true);
    }

    @Override
    public void execute(DisAsm.Instruction ins) {
        long lOffset = (encoding[1] & 0x00ffff);
        // Sign extends the 16-bit offset, so 0xFFFF becomes -1 and the end address is set back by
        // 2.
        if ((lOffset & 0x8000) != 0) lOffset = ((lOffset | 0xffffffffffff0000L));    // sign extend
        // The offset counts instruction words, which are two PC units each.
        SetBranchCallOffset(lOffset * 2);
        // Count is 14 bits, 0 to 16383.
        m_nLoopCount = encoding[0] & 0x003fff;
        long pc = pr.getPC() + 2;
        // Loop start is the address after the second word; the end address is relative to that
        // start.
        pr.setDoLoop(pc, pc + GetBranchCallOffset(), m_nLoopCount);
        pr.branchDelayFetch(pc, getInstructionType());
        pr.ClearRAW();
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
