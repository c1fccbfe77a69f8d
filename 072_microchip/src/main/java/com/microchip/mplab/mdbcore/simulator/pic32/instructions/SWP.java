/*
 * Simulates storing a register pair. FetchInit saves the first register number in rs1 and sets a
 * word-scaled offset, and getReglist returns rs1 followed by rs1 + 1.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SWP extends StoreMemM {

    int rs1;

    public SWP(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        addressMask = 0x3;
    }

    @Override
    protected void FetchInit(long instWord) {
        long base = getOperand(InstrutionField.base);
        rs1 = getOperand(InstrutionField.rs1);
        long offset = getOperand(InstrutionField.offset);

        // An encoded offset of 5 becomes 20 bytes from base.
        Set6bitLiteralSE(offset << 2);
        SetSrcRSIdx(base);
    }

    @Override
    protected int[] getReglist() {
        int[] reglist = new int[2];
        reglist[0] = rs1;      // rs1
        reglist[1] = rs1 + 1;  // rs1+1
        return reglist;
    }
}
