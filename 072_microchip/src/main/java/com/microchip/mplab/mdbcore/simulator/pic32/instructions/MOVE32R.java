/*
 * Copies a core register into another, reading the source from the rz field through Xlat and the
 * destination straight from the r32 field.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVE32R extends InstructionMIPS32 {

    public MOVE32R(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {
        long rz = getOperand(InstrutionField.rz);
        m_srcRSIdx = Xlat(rz);
        m_destRDIdx = getOperand(InstrutionField.r32);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    public void execute(long instWord) {
        // There is no decoded flag here, so the fields are decoded again on every execute.
        FetchInit(instWord);
        long source = m_processor.readCoreReg(m_srcRSIdx);
        m_processor.writeCoreReg(m_destRDIdx, source);
        // Logs the source read and then the destination write, each register index ORed with
        // 0xffff0000.
        setTraceData(m_srcRSIdx | 0xffff0000L, source, -1, -1);
        setTraceData(m_destRDIdx | 0xffff0000L, source);
        setCompleted(true);
    }
}
