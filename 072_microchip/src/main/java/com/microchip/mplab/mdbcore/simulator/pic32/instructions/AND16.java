package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Its execute method is written out here and does not go through Compute.
 */
public class AND16 extends InstructionMIPS32
{

    public AND16(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected void FetchInit(long instWord)
    {

        // The rd field gives the first source index, and both indexes are translated by XlatM0_0.
        long rs = getOperand(InstrutionField.rd);
        long rt = getOperand(InstrutionField.rt);

        rs = XlatM0_0(rs);
        rt = XlatM0_0(rt);

        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);

    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    public void execute(long instWord)
    {
        if(decoded == false)
        {
            FetchInit(instWord);
            decoded = true;
        }

        // These reads only touch the registers; their values are discarded.
        m_processor.readCoreReg(m_srcRSIdx);
        m_processor.readCoreReg(m_srcRTIdx);

        // m_ulLiteral is written, and FetchInit never sets it or the destination index.
        m_processor.writeCoreReg(m_destRDIdx, m_ulLiteral);
        setTraceData(0xffff0000L|m_destRDIdx, m_ulLiteral);
        setCompleted(true);

    }

}
