/*
 * Executes a skip-if-set bit test on a W-register operand. When BitTst finds the masked bit set,
 * the PC moves to PC + 2 and two cycle requests follow: one for the instruction type and one for
 * read-modify-write timing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSS_lightning extends BTSS {
    public BTSS_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        long PIA;

        m_bitMask = DecodeBitOpRO(encoding[0], m_bitNo);

        pr.LoadAluWGenW(this);

        // For an odd W location the mask moves up eight bits, so a mask of 0x0004 tests 0x0400
        // instead.
        if (((GetWRegLoc() & 1)) != 0) {
            m_bitMask <<= 8;
        }

        if (pr.GetAluPtr().BitTst(m_bitMask)) {
            PIA = pr.getPC();

            pr.branchWithoutDelay(PIA + 2);

            pr.requestExtraCycles(getInstructionType());
            requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
        }

    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.THREE_CYCLE;
    }

}
