/*
 * Sets one bit of the operand: the decoded mask is OR-ed into the value loaded into the ALU, the
 * value is written back, and any post increment or decrement is applied.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BSET extends Instruction30xxxx {
    protected short m_bitMask;
    /**
     * One-element array handed to DecodeBitOpBW; execute never reads it afterward.
     */
    int[] m_bitNo = {0};

    public BSET(SimulatorDataStore ds) {
        super(ds);
    }

    public void execute(DisAsm.Instruction instruction) {

        m_bitMask = DecodeBitOpBW(encoding[0], m_bitNo);

        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
        pr.LoadAluW1Gen(this);
        pr.GetAluPtr().BitIor(m_bitMask);
        pr.UnLoadAlu(this);
        pr.ProcessPostDecInc(this);

    }
}
