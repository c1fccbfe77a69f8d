/*
 * Simulates a multi-register store from a base register. FetchInit keeps the register-list field,
 * which getReglist later turns into registers. It also sets the base index and an unscaled 16-bit
 * offset literal.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SWM32 extends StoreMemM {

    public SWM32(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        addressMask = 0x3;
    }

    @Override
    protected void FetchInit(long instWord) {
        long base = getOperand(InstrutionField.base);
        reglist_index = getOperand(InstrutionField.reglist);
        long offset = getOperand(InstrutionField.offset);

        SetSrcRSIdx(base);
        Set16bitLiteralSE(offset);
    }

    @Override
    protected int[] getReglist() {
        return getReglist16(reglist_index);
    }
}
