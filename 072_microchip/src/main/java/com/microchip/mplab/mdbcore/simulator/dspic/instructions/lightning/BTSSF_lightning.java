/*
 * Executes a skip-if-set bit test on a file register and extends InstructionLightning directly,
 * keeping the decoded mask in its own field. A nonzero AND result moves the PC to PC + 2 and
 * requests both extra cycles and read-modify-write cycles.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSSF_lightning extends InstructionLightning {
    /**
     * DecodeFileBitOps overwrites this at the start of each execute call, before it is used.
     */
    protected short m_bitMask;

    public BTSSF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        long PIA;
        
        m_bitMask = DecodeFileBitOps(encoding[0]);

        pr.LoadALUR(this);

        pr.GetAluPtr().BitAnd(m_bitMask);

        if (!pr.GetAluPtr().IsALUZero()) {
            PIA = pr.getPC();

            pr.branchWithoutDelay(PIA + 2);
            pr.requestExtraCycles(getInstructionType());

            requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
        }

        pr.ClearRAW();
    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.THREE_CYCLE;
    }

}
