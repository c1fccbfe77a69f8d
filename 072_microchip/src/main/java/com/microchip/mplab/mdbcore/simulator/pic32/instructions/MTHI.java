package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

/**
 * Opcode: MTHI
 * Instruction name: Move to HI
 * Instruction description: The contents of GPR rs are placed into the HI register.
 * Typical Use:  MTHI rs
 * MIPS32 compliance: MIPS32
 * Condition tested: 
 * Operation:   HI← GPR[rs]
 * 
 */

public class MTHI extends InstructionTypeR {
    public MTHI(SimulatorDataStore.InstDesc desc) {
        super(desc);
    }

    @Override
    public void execute(long instWord) {
        int rs = getOperand(InstrutionField.rs);
        long value = m_processor.readCoreReg(rs);

        MDU mdu = m_processor.getMDU();
        // HI is written only when the MDU is idle; while it is busy the instruction reports
        // incomplete and changes nothing, so it runs again later.
        if (mdu.IsBusy()) {
            setCompleted(false);
        }
        else {
            mdu.setHI(value);
            // The trace records the source GPR that was read, not HI.
            setTraceData(rs | 0xFFFF0000L, value, -1, -1);
            setCompleted(true);
        }
    }
}
