/*
 * Simulates a bit-field extract: once field positions are decoded, RS is loaded into the ALU
 * unsigned, the ALU extracts from the decoded LSB, and the value goes to RD and the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class EXT extends InstructionTypeR
{
    public EXT(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        if_bit11to15 = "msbd";
    }

    @Override
    public void execute(long instWord)
    {
        DecodeBitFieldLocs32(instWord);
        m_processor.LoadAlu_RS_Unsigned(this);
        Alu alu = m_processor.getAlu();
        alu.Extract((int)GetLSB(),GetSrcRTIdx());
        m_processor.writeCoreReg(GetDestRDIdx(), alu.GetValue());
        // The trace key is the RD index with the upper 16 bits set.
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
        setCompleted(true);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }


}
