/*
 * Executes a skip-if-clear bit test on a W-register operand: the bit mask is decoded and the
 * operand is loaded into the ALU. When the masked bit is clear, the PC moves to PC + 2 and
 * read-modify-write cycles are requested.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSC_lightning extends BTSC {
    public BTSC_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        long PIA;


        m_bitMask = DecodeBitOpRO(encoding[0], m_bitNo);

        pr.LoadAluWGenW(this);

        // An odd W location shifts the mask left by eight bits, so 0x0001 becomes 0x0100 and the
        // test falls in the upper byte.
        if (((GetWRegLoc() & 1)) != 0) {
            m_bitMask <<= 8;
        }

        if (!pr.GetAluPtr().BitTst(m_bitMask)) {
            PIA = pr.getPC();

            pr.branchWithoutDelay(PIA + 2);

            requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType() );
        }

    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.THREE_CYCLE;
    }


}
