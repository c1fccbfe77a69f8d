/*
 * Simulates the 32-bit-encoded word store. FetchInit passes base and rt to the index setters
 * unchanged and keeps the offset in bytes, unscaled, unlike SW16.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SW32 extends StoreMem {

    public SW32(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        addressMask = 0x3;
    }

    @Override
    protected void FetchInit(long instWord) {
        long base = getOperand(InstrutionField.base);
        long rt = getOperand(InstrutionField.rt);
        long offset = getOperand(InstrutionField.offset);

        SetSrcRSIdx(base);
        // rt, the register to store, is held in the RD index slot.
        SetDestRDIdx(rt);
        Set16bitLiteralSE(offset);
    }

    @Override
    protected void storeMem(long address, long value) {
        m_processor.storeRamWord(address, value);
    }
}
