package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class CLOOrZ extends InstructionTypeI
{
    public CLOOrZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long encoding)
    {
        IncRefCount();
        int rt;
        int rs;

        // MIPS32 takes the result register from rd and microMIPS takes it from rt; the source
        // always comes from rs.
        if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
        {
            rt = getOperand(InstrutionField.rd);
            rs = getOperand(InstrutionField.rs);
        }
        else
        {
            rt = getOperand(InstrutionField.rt);
            rs = getOperand(InstrutionField.rs);
        }

        // The result register index is stored as the RT index, and subclasses write their result there.
        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        boolean ret = true;

        // The source is loaded unsigned, so a set top bit is counted as a bit and not treated as a
        // sign.
        m_processor.LoadAlu_RS_Unsigned(this);
        return ret;
    }

    @Override
    protected void Compute()
    {
        // Only counts into the ALU; the subclasses replace this method and also write the result
        // to the register.
        m_processor.getAlu().CntL1s();
    }

    /**
     * Left empty because the subclasses write the result register during Compute.
     */
    @Override
    protected void Write()
    {
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
