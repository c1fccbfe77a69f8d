package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

/**
 * Opcode: MTHI16 (MIPS16)
 * Instruction name: Move to HI
 * Instruction description: The contents of GPR rd are placed into the HI register.
 * Typical Use:  MTHI16 rd
 * MIPS16 compliance: MIPS16
 * Condition tested: 
 * Operation:   HI← GPR[rd]
 * 
 */

public class MTHI16 extends InstructionTypeR {
    public MTHI16(SimulatorDataStore.InstDesc desc) {
        super(desc);
    }

    @Override
    public void execute(long instWord) {
        int rd = getOperand(InstrutionField.rd);
        long value = m_processor.readCoreReg(rd);

        MDU mdu = m_processor.getMDU();
        // HI is written only when the MDU is idle; while it is busy the instruction reports
        // incomplete and changes nothing, so it runs again later.
        if (mdu.IsBusy()) {
            setCompleted(false);
        }
        else {
            mdu.setHI(value);
            // The source here is the rd field; the trace records that GPR, not HI.
            setTraceData(rd | 0xFFFF0000L, value, -1, -1);
            setCompleted(true);
        }
    }
}
