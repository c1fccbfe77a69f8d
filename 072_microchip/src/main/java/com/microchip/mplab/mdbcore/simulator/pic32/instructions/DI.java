package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;

public class DI extends InstructionMIPS32
{
    public DI(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rt = getOperand(InstrutionField.rt);

        SetSrcRTIdx(rt);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        boolean ret = true;

        return ret;
    }

    @Override
    public void execute(long instWord)
    {
        // Decodes only once, so a repeated execute call reuses the register index already stored.
        if (!decoded)
        {
            FetchInit(instWord);
            decoded = true;
        }

        // clear the IE bit of the Status register (CP0 register 12, select 0)
        CoProcessor0 coProc0 = m_processor.getCoProcessor0();
        // The previous Status value is kept because it is the value returned in rt, not the
        // cleared one.
        long previousStatus = coProc0.readControlReg(12, 0);
        // Clears bit 0 only. For example, a Status of 0x00000003 becomes 0x00000002.
        long status = previousStatus & (~1);
        coProc0.writeControlReg(12, 0, status);

        // rt gets the Status value from before the clear, and the trace records that same value.
        m_processor.writeCoreReg(m_srcRTIdx, previousStatus);
        setTraceData(0xffff0000L | m_srcRTIdx,
                previousStatus);
        setCompleted(true);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
