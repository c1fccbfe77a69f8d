/*
 * Copies LO into the general register named by the rd field, decoding it on every execute, then
 * logs the write and completes.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class MFLO16 extends InstructionTypeR {

    public MFLO16(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {
        m_destRDIdx = getOperand(InstrutionField.rd);
    }

    @Override
    public void execute(long instWord) {
        MDU mdu = m_processor.getMDU();
        long lo = mdu.getLO();
        FetchInit(instWord);
        m_processor.writeCoreReg(m_destRDIdx, lo);
        setTraceData(m_destRDIdx | 0xffff0000L, lo);
        setCompleted(true);

    }

}
