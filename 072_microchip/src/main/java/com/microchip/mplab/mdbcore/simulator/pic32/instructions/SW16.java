/*
 * Simulates the compact word store. FetchInit remaps the short register fields and scales the
 * offset before they are stored for StoreMem.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SW16 extends StoreMem {

    public SW16(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        addressMask = 0x3;
    }

    @Override
    protected void FetchInit(long instWord) {
        long base = getOperand(InstrutionField.base);
        long rt = getOperand(InstrutionField.rt);
        long offset = getOperand(InstrutionField.offset);

        base = XlatM0_16(base);
        rt = XlatM0_0(rt);
        // The offset counts words, so encoded offset 3 becomes a 12-byte literal.
        Set6bitLiteralSE(offset << 2);
        SetSrcRSIdx(base);
        // rt, the register being stored, is kept in the RD index slot.
        SetDestRDIdx(rt);
    }

    @Override
    protected void storeMem(long address, long value) {
        m_processor.storeRamWord(address, value);
    }
}
