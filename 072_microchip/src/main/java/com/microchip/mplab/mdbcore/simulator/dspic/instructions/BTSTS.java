/*
 * Tests one bit, reports it in Z or C, then sets that bit and writes the operand back with any
 * post increment or decrement.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTSTS extends Instruction30xxxx {
    protected short m_bitMask;
    protected int[] m_bitNo = {0};
    protected boolean m_bZeroFlag;

    public BTSTS(SimulatorDataStore ds) {
        super(ds);
    }

    public void execute(DisAsm.Instruction instruction) {

        m_bitMask = DecodeBitOp(encoding[0], m_bitNo);
        // Encoding bit 11 picks Z (complement of the bit) over C (the bit itself).
        if (((encoding[0] >> 11) & (0x01)) != 0)
            m_bZeroFlag = true;
        else
            m_bZeroFlag = false;

        // A zero returned mask ends execution: no flag change, no write-back, no post increment or
        // decrement.
        short bitMask = pr.LoadAluW1GenB(this, m_bitNo[0], m_bitMask);
        if (bitMask == 0)
            return;

        if (!pr.GetAluPtr().BitTst(bitMask)) {
            if (m_bZeroFlag)
                pr.GetStatusPtr().SetZero();
            else
                pr.GetStatusPtr().ClearCarry();
        } else {
            if (m_bZeroFlag)
                pr.GetStatusPtr().ClearZero();
            else
                pr.GetStatusPtr().SetCarry();
        }
        // The OR follows the flag update, so flags show the bit before it was set.
        pr.GetAluPtr().BitIor(bitMask);
        pr.UnLoadAlu(this);
        pr.ProcessPostDecInc(this);
    }
}
