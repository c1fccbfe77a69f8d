package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

/**
 * Opcode: MTLO
 * Instruction name: Move to LO 	
 * Instruction description: 	The contents of GPR rs are placed into the LO register. 
 * Typical Use:  MTLO rs
 * MIPS32 compliance: MIPS32
 * Condition tested: 
 * Operation:   LO← GPR[rs]
 * 
 * 
 */

public class MTLO extends InstructionTypeR {
    public MTLO(SimulatorDataStore.InstDesc desc) {
        super(desc);
    }

    @Override
    public void execute(long instWord) {
        int rs = getOperand(InstrutionField.rs);
        long value = m_processor.readCoreReg(rs);

        MDU mdu = m_processor.getMDU();
        // LO is written only when the MDU is idle; while it is busy the instruction reports
        // incomplete and changes nothing, so it runs again later.
        if (mdu.IsBusy()) {
            setCompleted(false);
        }
        else {
            mdu.setLO(value);
            // The trace records the source GPR that was read, not LO.
            setTraceData(rs | 0xFFFF0000L, value, -1, -1);
            setCompleted(true);
        }
    }
}
