/*
 * Signed register add that traps on overflow: Compute takes the ALU sum and writes rd and trace
 * data only when Add reports success.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ADD extends InstructionTypeR
{

    public ADD(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.Register3;  //Overwrite base class definition
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        if (alu.Add()) {
            m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
            // The trace key ORs a 0xFFFF0000 tag with the destination index, so rd 5 gives
            // 0xFFFF0005.
            this.setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
        } else {
            // overflow
            m_processor.SetException(128);
        }
    }
}
