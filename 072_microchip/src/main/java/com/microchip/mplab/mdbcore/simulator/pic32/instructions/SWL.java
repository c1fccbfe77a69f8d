/*
 * Simulates a partial store. Compute adds the literal offset to the base register and shifts rt
 * right by 16. It stores that value as a halfword one byte below the computed address.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SWL extends InstructionTypeI {

    public SWL(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        if_bit0to16 = InstrutionField.offset;
        if_bit21to25 = InstrutionField.base;
    }

    @Override
    protected void Compute() {
        long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());

        long addr = baseAddress + GetLiteral();
        long value = m_processor.readCoreReg(GetDestRDIdx());
        // For rt = 0x12345678 this leaves 0x1234, the upper halfword.
        value >>= 16;

        m_processor.storeRamHalfWord(addr - 1, value);
        setTraceData(addr, value);
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
