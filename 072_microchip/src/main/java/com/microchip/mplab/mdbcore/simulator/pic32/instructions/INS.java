/*
 * Simulates a bit-field insert: decodes field positions, loads RS and the current RD into the ALU
 * unsigned, has the ALU insert from the decoded LSB, and writes its value to RD and the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class INS extends InstructionTypeR
{


    public INS(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        if_bit11to15 = "msb";

    }



    @Override
    public void execute(long instWord)
    {
        DecodeBitFieldLocs32(instWord);
        // RD is loaded along with RS before Insert, so Insert works with the destination's current
        // value.
        m_processor.LoadAlu_RS_RD_Unsigned(this);
        Alu alu = m_processor.getAlu();
        alu.Insert((int) GetLSB(), GetSrcRTIdx());
        m_processor.writeCoreReg(GetDestRDIdx(), alu.GetValue());
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
        setCompleted(true);

    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
