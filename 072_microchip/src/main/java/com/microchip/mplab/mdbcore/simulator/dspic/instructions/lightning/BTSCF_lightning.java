/*
 * Executes a skip-if-clear bit test on a file register: a bit mask is decoded, the register is
 * loaded into the ALU and ANDed with the mask. A zero result moves the PC to PC + 2 and requests
 * read-modify-write cycles. ClearRAW runs on both outcomes.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSCF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSCF_lightning extends BTSCF {
    public BTSCF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        long PIA;

        m_bitMask = DecodeFileBitOps(encoding[0]);

        pr.LoadALUR(this);

        pr.GetAluPtr().BitAnd(m_bitMask);

        // A zero result after the AND means the tested bit is clear, and only in that case are the
        // PC and timing changed.
        if (pr.GetAluPtr().IsALUZero()) {
            PIA = pr.getPC();

            pr.branchWithoutDelay(PIA + 2);

            requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
           
            
        }

        pr.ClearRAW();
    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }


}
