/*
 * Copies HI into a general register, always taking the destination from the rd field regardless of
 * ISA mode, and decoding it only on the first execute.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class MFHI16 extends InstructionTypeR {

    public MFHI16(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {
        m_destRDIdx = getOperand(InstrutionField.rd);
    }

    @Override
    public void execute(long instWord) {
        MDU mdu = m_processor.getMDU();
        long hi = mdu.getHI();
        if (!decoded) {
            FetchInit(instWord);
            decoded = true;
        }
        // The trace key ORs 0xffff0000 into the register index to mark a register write.
        m_processor.writeCoreReg(m_destRDIdx, hi);
        setTraceData(m_destRDIdx | 0xffff0000L, hi);
        setCompleted(true);

    }
}
