/*
 * Simulates a 16-bit AND whose result overwrites its rt source. FetchInit maps both compact
 * register fields through XlatM0_16 and sets no destination index. execute decodes once, guarded
 * by the decoded flag. It then reads both registers, stores the AND in m_ulLiteral, writes it to
 * rt, traces it and marks the instruction completed.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class AND16 extends InstructionMIPS32
{

    public AND16(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected void FetchInit(long instWord)
    {

        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);

        rs = XlatM0_16(rs);
        rt = XlatM0_16(rt);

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
        // The decoded flag keeps FetchInit from running again on later executions of the same
        // instruction object.
        if(decoded == false)
        {
            FetchInit(instWord);
            decoded = true;
        }

        // The AND of both source registers is computed.
        m_ulLiteral = m_processor.readCoreReg(m_srcRSIdx) & m_processor.readCoreReg(m_srcRTIdx);

        // The result goes back to rt, which is also the second source.
        m_processor.writeCoreReg(m_srcRTIdx, m_ulLiteral);
        setTraceData(0xffff0000L|m_srcRTIdx, m_ulLiteral);
        setCompleted(true);

    }

}
