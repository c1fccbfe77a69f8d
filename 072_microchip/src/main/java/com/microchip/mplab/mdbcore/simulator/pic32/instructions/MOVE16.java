/*
 * Copies one core register to another. FetchInit stores the rd and rs fields as destination and
 * source, and the decoded flag keeps that decode to the first execute.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVE16 extends InstructionMIPS32 {

    public MOVE16(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {
        long rd = getOperand(InstrutionField.rd);
        long rs = getOperand(InstrutionField.rs);
        SetDestRDIdx(rd);
        SetSrcRSIdx(rs);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    public void execute(long instWord) {
        if(!decoded){
            FetchInit(instWord);
            decoded = true;
        }
        // The source is read before the write so the traced value is the one copied, even when rd
        // equals rs.
        long source = m_processor.readCoreReg(m_srcRSIdx);
        m_processor.writeCoreReg(m_destRDIdx, source);
        // Two trace entries: the read of the source register, then the write of the destination,
        // both keyed with 0xffff0000.
        setTraceData(m_srcRSIdx | 0xffff0000L, source, -1, -1);
        setTraceData(m_destRDIdx | 0xffff0000L, source);
        setCompleted(true);
    }
}
