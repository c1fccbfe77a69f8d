/*
 * Simulates a one-cycle DSP instruction that reads one source register (rs), passes its value to
 * the DSP unit's RADDU_W_QB method and writes the returned word to rd. FetchInit records the two
 * register indices from the decoded operand fields, and Compute then uses those stored indices.
 * The constructor enables SetWriteResultToReg for the rd write.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class RADDU_W_QB extends InstructionMIPS32 {

    public RADDU_W_QB(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected boolean LoadAluOrMDU() {
       // Returns true without loading anything, because Compute reads the source register itself.
       return true;
    }

     @Override
    protected void FetchInit(long instWord) {
        // Only the rs and rd fields are decoded; any rt field in the instruction word is never
        // read.
        long rd = getOperand(InstrutionField.rd);
        long rs = getOperand(InstrutionField.rs);
        SetSrcRSIdx(rs);
        SetDestRDIdx(rd);
    }

    @Override
    protected void Compute() {
        DSP dsp = m_processor.getDSP();
        // The core register value is narrowed to int, so only its low 32 bits reach the DSP unit.
        int rsValue = (int)m_processor.readCoreReg(m_srcRSIdx);
        int rdvalue = dsp.RADDU_W_QB(rsValue);
        // The write goes straight to the core register file, using the index FetchInit stored.
        m_processor.writeCoreReg(m_destRDIdx, rdvalue);      
    }
}
