/*
 * Simulates a DSP instruction that pairs one general register with one accumulator. FetchInit
 * records the register index (rs) and the accumulator index (ac). Compute later reads that
 * register and passes its value, with the accumulator index, to the processor's DSP unit, then
 * marks the instruction as completed.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class MTHLIP extends InstructionMIPS32 {

    public MTHLIP(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    protected void FetchInit(long instWord) {
        int ac = getOperand(InstrutionField.ac);
        long rs = getOperand(InstrutionField.rs);

        SetSrcRSIdx(rs);
        SetDestACIdx(ac);
    }

    @Override
    protected void Compute() {
        DSP m_dsp = m_processor.getDSP();
        // The register is read as a long and cast to int, so only its low 32 bits reach the DSP
        // call.
        int rs = (int) m_processor.readCoreReg(m_srcRSIdx);
        m_dsp.mthlip(rs, m_destACIdx);
        setCompleted(true);
    }
}
