/*
 * Add-immediate that traps on overflow. The constructor marks the result for a register write.
 * Compute writes the ALU sum to the destination only when Add succeeds; otherwise it raises
 * exception 128 and leaves the register unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ADDI extends InstructionTypeI
{

    public ADDI(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        this.SetWriteResultToReg(true);
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        if (alu.Add()) {
            m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
            this.setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
        } else {
            // overflow
            m_processor.SetException(128);
        }
    }
}
