package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SWM16 extends StoreMemM {

    public SWM16(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        addressMask = 0x3;
    }

    @Override
    protected void FetchInit(long instWord) {
        // The base is fixed at register 29 and is not read from the instruction.
        long base = 29; // base is always register 29 (sp)
        reglist_index = getOperand(InstrutionField.reglist);
        long offset = getOperand(InstrutionField.offset);

        SetSrcRSIdx(base);
        // The offset counts 4-byte words, so encoded offset 2 gives 8 bytes from sp.
        SetbitLiteral(offset << 2);
    }

    @Override
    protected int[] getReglist() {
        return getReglist16(reglist_index);
    }
}
