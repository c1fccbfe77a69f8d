package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * MIPS32 R2 Supplement DSP Instruction
 *
 * 	Write Control Register
 * Op1: Reg(rs)
 * Op2: mask
 *
 * The DSP control bits selected by mask are written from Reg(rs).
 */
public class WRDSP extends InstructionMIPS32 {
    /**
     * Selects which DSP control fields the value of rs may change; bits outside the mask stay
     * untouched.
     */
    int mask;

    public WRDSP(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    /**
     * Decode only records the source register index and the mask; the register is read later in
     * Compute.
     */
    @Override
    protected void FetchInit(long instWord) {
        long rs = getOperand(InstrutionField.rs);
        mask = getOperand(InstrutionField.mask);

        SetSrcRSIdx(rs);

    }

    @Override
    protected void Compute() {
        DSP dsp = m_processor.getDSP();

        // The 32-bit value of rs is cut to an int before the masked write into DSP control.
        int writeValue = (int)m_processor.readCoreReg(m_srcRSIdx);
        // Write is restricted by mask
        dsp.GetDSPControlbitfieldmask(mask);

        dsp.setDSPControlbits(mask,writeValue);

    }


}
