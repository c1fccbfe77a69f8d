/*
 * Simulates a 16-bit compare that XORs two registers and writes the result to register 24, so
 * register 24 is zero exactly when the two registers hold equal values.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class CMP extends InstructionTypeR
{
    public CMP(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rx = getOperand(InstrutionField.rx);
        long ry = getOperand(InstrutionField.ry);
        // rx and ry are short register fields; each passes through Xlat to get the core register
        // index stored as a source.
        long rs = Xlat(rx);
        long rt = Xlat(ry);
        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        // Both operands are loaded unsigned, which does not affect an XOR result.
        m_processor.LoadAlu_RS_RT_Unsigned(this);
        return true;
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        // Example: 7 XOR 7 gives 0 and 7 XOR 5 gives 2, so any nonzero result means the registers
        // differ.
        alu.Xor();
        // the comparison result always goes to register 24
        m_processor.writeCoreReg(24, alu.GetValue());
        setTraceData(0xffff0000L | 24, alu.GetValue());
    }
}
