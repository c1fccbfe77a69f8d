/*
 * Simulates shifting rt left by the sa field and filling the vacated low bits from rs. FetchInit
 * stores sa in m_ulLiteral and sets rs and rt as sources. Compute works in 32-bit int and writes
 * the result back to rt.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class APPEND extends InstructionMIPS32
{

    public APPEND(SimulatorDataStore.InstDesc id)
    {

        super(id);
        SetWriteResultToReg(true);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    protected void FetchInit(long instWord)
    {

        m_ulLiteral = getOperand(InstrutionField.sa);

        long rs = getOperand(InstrutionField.rs); // the rs value
        long rt = getOperand(InstrutionField.rt);

        SetSrcRSIdx(rs);
        SetSrcRTIdx(rt);

    }

    @Override
    protected void Compute()
    {

        // rt = (rt << sa) | low sa bits of rs

        int rsMask = -1;

        int rt = (int)m_processor.readCoreReg(m_srcRTIdx);
        int rs = (int)m_processor.readCoreReg(m_srcRSIdx);

        // sa 0 is skipped because the mask shift would be 32, which Java reduces to 0, leaving the
        // mask at -1 so that all of rs would be ORed in. Example: sa 4, rt 0x12345678 and rs
        // 0xABCDEF0F give rt 0x23456780 and mask 0xF, so the result is 0x2345678F.
        if(m_ulLiteral != 0)
        {
            rt <<= (int)m_ulLiteral;
            rsMask >>>= (int)(32 - m_ulLiteral);
            rt |= rs & rsMask;
        }

        m_processor.writeCoreReg(m_srcRTIdx, rt);
    }

}
