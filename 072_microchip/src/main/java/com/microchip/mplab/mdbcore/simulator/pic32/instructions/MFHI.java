/*
 * Copies the MDU's HI register into a general register. FetchInit picks the destination by ISA
 * mode, and execute decodes only once, then writes HI, logs the write and marks the instruction
 * complete.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class MFHI extends InstructionTypeR {

    public MFHI(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {
        // In MIPS32 mode the rd field is a full register number; in MIPS16e the 3-bit rx field
        // goes through Xlat to reach a core register.
        if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) {
            m_destRDIdx = getOperand(InstrutionField.rd);
        } else { // MIPS16e
            long rx = getOperand(InstrutionField.rx);
            m_destRDIdx = Xlat(rx);
        }
    }

    @Override
    public void execute(long instWord) {
        MDU mdu = m_processor.getMDU();
        long hi = mdu.getHI();
        // The decoded flag caches m_destRDIdx, so later runs skip decoding; HI is read before
        // decoding, which does not depend on it.
        if (!decoded) {
            FetchInit(instWord);
            decoded = true;
        }
        m_processor.writeCoreReg(m_destRDIdx, hi);
        setTraceData(m_destRDIdx | 0xffff0000L, hi);
        setCompleted(true);
    }
}
