/*
 * Counts the leading zero bits of the operand loaded by CLOOrZ and writes the count to the
 * register stored as the RT index, recording it in the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class CLZ extends CLOOrZ
{
    public CLZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();

        // Example: 0x00FF0000 has eight leading zeros, so 8 is written.
        m_processor.getAlu().CntL0s();
        m_processor.writeCoreReg(m_srcRTIdx, alu.GetValue());
        setTraceData(0xffff0000L | m_srcRTIdx,
                alu.GetValue());
    }
}
