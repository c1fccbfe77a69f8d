/*
 * Copies two source registers into a pair of destination registers chosen by an encoded field.
 * FetchInit stores the rs and rt indices and the pair code, decoding only on the first execute.
 * The rs value goes to the first register of the pair, then the rt value goes to the second.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MOVEP extends InstructionMIPS32 {

    // encoded destination register pair, an index into enc_dest_fields
    int enc_dest;

    public MOVEP(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {
        long rt = getOperand(InstrutionField.enc_rt);
        long rs = getOperand(InstrutionField.enc_rs);
        enc_dest = getOperand(InstrutionField.enc_dest);
        SetSrcRTIdx(rt);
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
        // enc_dest selects a row, e.g. 3 gives registers 4 and 21; the table has eight rows, so
        // any value above 7 throws ArrayIndexOutOfBoundsException.
        int[] enc_dest_field = enc_dest_fields[enc_dest];
        long source = m_processor.readCoreReg(m_srcRSIdx);
        m_processor.writeCoreReg(enc_dest_field[0], source);

        // The source variable is reused, so from here on it holds the rt value.
        source = m_processor.readCoreReg(m_srcRTIdx);
        m_processor.writeCoreReg(enc_dest_field[1], source);

        setTraceData(m_srcRSIdx | 0xffff0000L, source, -1, -1);
        setTraceData(m_destRDIdx | 0xffff0000L, source);
        setCompleted(true);
    }

    /**
     * Each row lists the first and second destination registers for one pair code.
     */
    int[][] enc_dest_fields = {
        {5,6},
        {5,7},
        {6,7},
        {4,21},
        {4,22},
        {4,5},
        {4,6},
        {4,7}
    };

}
