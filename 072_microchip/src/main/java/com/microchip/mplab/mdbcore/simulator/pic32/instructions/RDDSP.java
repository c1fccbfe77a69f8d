/*
 * Simulates a one-cycle DSP instruction that copies selected DSP control bits into register rd.
 * FetchInit records rd and the instruction's mask field. Compute then asks the DSP unit to turn
 * that mask into a bitfield mask and to return the matching control bits.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class RDDSP extends InstructionMIPS32 {

    /**
     * Holds the raw mask operand from the last FetchInit; getDSPControlField reads it, so
     * FetchInit must run before Compute.
     */
    int mask;

    public RDDSP(SimulatorDataStore.InstDesc instDesc) {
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
        long rd = getOperand(InstrutionField.rd);
        mask = getOperand(InstrutionField.mask);
        SetDestRDIdx(rd);

    }

    @Override
    protected void Compute() {
        // The returned word contains only the control bits that the mask selected.
        int rdvalue = getDSPControlField();
        m_processor.writeCoreReg(m_destRDIdx, rdvalue);
    }

    int getDSPControlField () {
        // Starts at zero, so the result holds only the bits that getDSPControlbits returns.
        int ret = 0;
        DSP dsp = m_processor.getDSP();
        int bitfieldmask = dsp.GetDSPControlbitfieldmask(mask);
        // The second argument, 0, is passed to the DSP unit unchanged.
        ret |= dsp.getDSPControlbits(bitfieldmask, 0);

        return ret;
    }
}
