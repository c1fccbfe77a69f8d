/*
 * Counts the leading one bits of the operand loaded by CLOOrZ and writes the count to the register
 * stored as the RT index, then records it in the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class CLO extends CLOOrZ
{
    public CLO(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        // Example: 0xF0000000 has four leading ones, so 4 is written.
        alu.CntL1s();
        m_processor.writeCoreReg(m_srcRTIdx, alu.GetValue());
        setTraceData(0xffff0000L | m_srcRTIdx,
                alu.GetValue());
    }
}
